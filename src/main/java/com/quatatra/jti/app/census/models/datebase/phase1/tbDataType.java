/*
 * Holds one data type row as an id and a name; getId returns the id and toString returns the name,
 * or null when unset.
 */
package com.quatatra.jti.app.census.models.datebase.phase1;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbDataType implements IdentifierInterface {

    public int DataTypeId;
    public String DataTypeName;

    @Override
    public String toString() {
        return this.DataTypeName;
    }

    @Override
    public int getId() {
        return this.DataTypeId;
    }
}
