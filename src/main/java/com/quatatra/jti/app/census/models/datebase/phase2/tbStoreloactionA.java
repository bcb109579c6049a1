/*
 * Holds one StoreloactionA row as an int id and a name; getId returns the id and toString returns
 * the name, or null when unset.
 */
package com.quatatra.jti.app.census.models.datebase.phase2;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbStoreloactionA implements IdentifierInterface {
    public int StoreloactionAId;
    public String StoreloactionAName;

    @Override
    public String toString() {
        return this.StoreloactionAName;
    }

    @Override
    public int getId() {
        return this.StoreloactionAId;
    }
}
