/*
 * Record of point-of-sale material removed from an outlet: material id, outlet id, amount, date
 * string and driver id.
 */
package com.quatatra.jti.app.DataBase;

public class DeletedPOSMaterial  {

    public int DeletedPOSMaterialId;

    public int DeletedPOSMaterialPOSMaterial;

    public int DeletedPOSMaterialOutlet;

    public int DeletedPOSMaterialAmount;

    public String DeletedPOSMaterialDate;

    public int DeletedPOSMaterialDriver;

    /**
     * The arguments run in field order, id, material, outlet, amount, date, driver. Swapping two
     * of the ints would compile without error.
     */
    public DeletedPOSMaterial(int deletedposmaterialid, int deletedposmaterialposmaterial,int deletedposmaterialoutlet,int deletedposmaterialamount,String deletedposmaterialdate,int deletedposmaterialdriver) {
        DeletedPOSMaterialId = deletedposmaterialid;
        DeletedPOSMaterialPOSMaterial = deletedposmaterialposmaterial;
        DeletedPOSMaterialOutlet = deletedposmaterialoutlet;
        DeletedPOSMaterialAmount = deletedposmaterialamount;
        DeletedPOSMaterialDate = deletedposmaterialdate;
        DeletedPOSMaterialDriver = deletedposmaterialdriver;
    }

}
