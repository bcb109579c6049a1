/*
 * Product lookup row carrying an int company number. getId returns OutletProductId and toString
 * returns the product name.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbOutletProduct implements IdentifierInterface {
    public int OutletProductId;
    public String OutletProductName;
    public int OutletProductCompanyId;

    @Override
    public String toString() {
        return OutletProductName;
    }

    @Override
    public int getId() {
        return OutletProductId;
    }
}
