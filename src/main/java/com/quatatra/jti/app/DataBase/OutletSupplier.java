package com.quatatra.jti.app.DataBase;

/**
 * Links an outlet to one supplier.
 */
public class OutletSupplier {

    public int OutletSupplierId;

    public int OutletSupplierOutlet;

    public int OutletSupplierSupplier;
}
