package com.quatatra.jti.app.DataBase;

import com.quatatra.jti.app.census.models.datebase.tbSupplier;

/**
 * A supplier of outlets: the census tbSupplier (id and name) with its type.
 */
public class Supplier extends tbSupplier {

    public int SupplierType;

    public Supplier(int supplierId, String supplierName, int supplierType) {
        SupplierId = supplierId;
        SupplierName = supplierName;
        SupplierType = supplierType;
    }
}
