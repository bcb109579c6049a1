/*
 * Holds one StoreloactionB row as an int id and a name; getId returns the id and toString returns
 * the name, or null when unset.
 */
package com.quatatra.jti.app.census.models.datebase.phase2;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbStoreloactionB implements IdentifierInterface{
    public int StoreloactionBId;
    public String StoreloactionBName;

    @Override
    public String toString() {
        return this.StoreloactionBName;
    }

    @Override
    public int getId() {
        return this.StoreloactionBId;
    }
}
