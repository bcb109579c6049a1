package com.quatatra.jti.app.DataBase;

/**
 * Holds how many of one POS material an outlet has.
 */
public class OutletPOSMaterial {

    public int OutletPOSMaterialId;

    public int OutletPOSMaterialOutlet;

    public int OutletPOSMaterialPOSMaterial;

    public int OutletPOSMaterialCount;
}
