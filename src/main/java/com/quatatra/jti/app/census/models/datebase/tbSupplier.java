/*
 * Supplier lookup row. getId returns SupplierId and toString returns SupplierName, which is null
 * until assigned.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbSupplier implements IdentifierInterface {
    public int SupplierId;
    public String SupplierName;
    @Override
    public String toString() {
        return SupplierName;
    }

    @Override
    public int getId() {
        return SupplierId;
    }
}
