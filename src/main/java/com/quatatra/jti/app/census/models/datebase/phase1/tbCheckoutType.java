/*
 * Holds one checkout type row as an id and a name; getId returns the id and toString returns the
 * name, or null when unset.
 */
package com.quatatra.jti.app.census.models.datebase.phase1;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbCheckoutType implements IdentifierInterface {

    public int CheckoutTypeId;
    public String CheckoutTypeName;

    @Override
    public String toString() {
        return this.CheckoutTypeName;
    }

    @Override
    public int getId() {
        return this.CheckoutTypeId;
    }
}
