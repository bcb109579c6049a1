/*
 * Holds one PurshaseSource row as an int id and a name; getId returns the id and toString returns
 * the name, or null when unset.
 */
package com.quatatra.jti.app.census.models.datebase.phase2;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbPurshaseSource implements IdentifierInterface {
    public int PurshaseSourceId;
    public String PurshaseSourceName;

    @Override
    public String toString() {
        return this.PurshaseSourceName;
    }

    @Override
    public int getId() {
        return this.PurshaseSourceId;
    }
}
