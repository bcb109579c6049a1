/*
 * Holds one companies volume row as an int id and a name; getId returns the id and toString
 * returns the name, or null when unset.
 */
package com.quatatra.jti.app.census.models.datebase.phase2;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbCompaniesVolume implements IdentifierInterface {
    public int CompaniesVolumeId;
    public String CompaniesVolumeName;

    @Override
    public String toString() {
        return this.CompaniesVolumeName;
    }

    @Override
    public int getId() {
        return this.CompaniesVolumeId;
    }
}
