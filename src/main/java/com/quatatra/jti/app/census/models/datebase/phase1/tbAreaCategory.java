/*
 * Holds one area category row as an int id and a name; getId returns the id and toString returns
 * the name, or null when unset.
 */
package com.quatatra.jti.app.census.models.datebase.phase1;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbAreaCategory implements IdentifierInterface {

    public int AreaCategoryId;
    public String AreaCategoryName;

    @Override
    public String toString() {
        return this.AreaCategoryName;
    }

    @Override
    public int getId() {
        return this.AreaCategoryId;
    }
}
