/*
 * Plain record of a point-of-sale material with numeric id, code, name and numeric company id,
 * readable and writable through public fields.
 */
package com.quatatra.jti.app.DataBase;

public class AllPOSMaterial  {

    public int POSMaterialId;

    public String POSMaterialCode;

    public String POSMaterialName;

    public int POSMaterialCompany;

    public AllPOSMaterial(int POSMaterialId, String POSMaterialCode, String POSMaterialName, int POSMaterialCompany) {
        this.POSMaterialId = POSMaterialId;
        this.POSMaterialCode = POSMaterialCode;
        this.POSMaterialName = POSMaterialName;
        this.POSMaterialCompany = POSMaterialCompany;
    }

    /**
     * With this constructor the ints stay zero and the strings stay null until they are assigned
     * one by one.
     */
    public AllPOSMaterial() {
    }
}
