package com.quatatra.jti.app.DataBase;

import android.support.annotation.NonNull;

public class Cigarettes implements Comparable<Cigarettes>  {

    public int CigarettesId;

    public String CigarettesName;

    public String CigarettesCode;

    public String CigarettesImage;

    public int CigarettesCompany;

    public Cigarettes(int cigarettesId, String cigarettesName, String cigarettesCode, String cigarettesImage, int cigarettesCompany) {
        CigarettesId = cigarettesId;
        CigarettesName = cigarettesName;
        CigarettesCode = cigarettesCode;
        CigarettesImage = cigarettesImage;
        CigarettesCompany = cigarettesCompany;
    }
    //We need this function in order to make Collections.sort work.
    // we used CASE_INSENSITIVE_ORDER to make compare independent of cases (Upper of Lower cases letters)

    @Override
    public int compareTo(@NonNull Cigarettes target) {
        // Orders by name only, so two entries with the same name compare as 0. A null
        // CigarettesName throws.
        return  String.CASE_INSENSITIVE_ORDER.compare(this.CigarettesName,target.CigarettesName);
    }
}
