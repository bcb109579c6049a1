/*
 * Holds one Databy row as an id and a name; getId returns the id and toString returns the name, or
 * null when unset.
 */
package com.quatatra.jti.app.census.models.datebase.phase2;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbDataby implements IdentifierInterface {
    public int DatabyId;
    public String DatabyName;

    @Override
    public String toString() {
        return this.DatabyName;
    }

    @Override
    public int getId() {
        return this.DatabyId;
    }
}
