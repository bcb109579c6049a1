package com.quatatra.jti.app.DataBase;

/**
 * Record of point-of-sale material added to an outlet: ids, count, date string and driver id.
 */
public class NewPOSMaterial  {

    public int NewOutletPOSMaterialId;

    public int NewOutletPOSMaterialOutlet ;

    public int NewOutletPOSMaterialPOSMaterial ;

    public  int NewOutletPOSMaterialCount;

    public String NewOutletPOSMaterialDate;

    public int NewOutletPOSMaterialDriver;

    /**
     * The first three parameters have exactly the same names as their fields.
     */
    public NewPOSMaterial(int NewOutletPOSMaterialId,int NewOutletPOSMaterialOutlet,int NewOutletPOSMaterialPOSMaterial,int newOutletPOSMaterialCount,String newOutletPOSMaterialDate,int newOutletPOSMaterialDriver ) {
        // The this. prefix is required here, because without it each assignment would write the
        // parameter to itself and leave the field at zero.
        this.NewOutletPOSMaterialId = NewOutletPOSMaterialId;
        this.NewOutletPOSMaterialOutlet = NewOutletPOSMaterialOutlet;
        this.NewOutletPOSMaterialPOSMaterial = NewOutletPOSMaterialPOSMaterial ;
        this.NewOutletPOSMaterialCount = newOutletPOSMaterialCount;
        this.NewOutletPOSMaterialDate = newOutletPOSMaterialDate;
        this.NewOutletPOSMaterialDriver = newOutletPOSMaterialDriver;
    }
}
