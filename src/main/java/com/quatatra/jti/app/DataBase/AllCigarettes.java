/*
 * Plain record of one cigarette product: numeric id, name, code, image string and a numeric
 * company id. All of them are set by the constructor and kept in public fields.
 */
package com.quatatra.jti.app.DataBase;

public class AllCigarettes  {

    public int CigarettesId;

    public String CigarettesName;

    public String CigarettesCode;

    public String CigarettesImage;

    /**
     * Company is stored as an int id, not as an object.
     */
    public int CigarettesCompany;

    public AllCigarettes(int cigarettesId, String cigarettesName, String cigarettesCode, String cigarettesImage, int cigarettesCompany) {
        CigarettesId = cigarettesId;
        CigarettesName = cigarettesName;
        CigarettesCode = cigarettesCode;
        CigarettesImage = cigarettesImage;
        CigarettesCompany = cigarettesCompany;
    }
}
