/*
 * One POSM item with its count at an outlet, identified through IdentifierInterface by the
 * annotated id field. OutletForPosmExchangeData holds these in a list.
 */
package com.quatatra.jti.app.census.models.connection;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class OutletPosmHolder implements IdentifierInterface {

    @NotNull
    @AutoIncreament
    @PrimaryKey
    public int id;

    public int PosmId;
    public String PosmDescription;
    public int Count;
    /**
     * An int here, while OutletForPosmExchangeData keeps OutletCode as a String.
     */
    public int OutletCode;

    @Override
    public int getId() {
        return id;
    }

    /**
     * Boxed from a primitive field, so this and getCount never return null.
     */
    public Integer getPosmId() {
        return PosmId;
    }

    public String getPosmDescription() {
        return PosmDescription;
    }

    public Integer getCount() {
        return Count;
    }

    public int getOutletCode() {
        return OutletCode;
    }

    @Override
    public String toString() {
        // For description "Banner" and Count 3, this gives "Banner (3)"; a null description prints
        // as "null (3)".
        return getPosmDescription() + " (" + getCount() + ")";
    }
}
