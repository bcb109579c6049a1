/*
 * Holds one year row as an id, a year string and an order number; getId returns YearId, toString
 * returns Year, and neither method reads YearOrder.
 */
package com.quatatra.jti.app.census.models.datebase.phase1;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbEstablishementYear implements IdentifierInterface {

    public int YearId;
    public String Year;
    public int YearOrder;

    @Override
    public String toString() {
        return this.Year;
    }

    @Override
    public int getId() {
        return this.YearId;
    }
}
