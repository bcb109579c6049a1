/*
 * Holds one sharing way row as an id and a name; getId returns the id and toString returns the
 * name, or null when unset.
 */
package com.quatatra.jti.app.census.models.datebase.phase2;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbSharingWay implements IdentifierInterface {
    public int SharingWayId;
    public String SharingWayName;

    @Override
    public String toString() {
        return this.SharingWayName;
    }

    @Override
    public int getId() {
        return this.SharingWayId;
    }
}
