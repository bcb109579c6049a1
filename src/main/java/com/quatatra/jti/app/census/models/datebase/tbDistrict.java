package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.models.IdentifierInterface;

/**
 * District lookup row. getId returns DistrictId and toString returns DistrictName.
 */
public class tbDistrict implements IdentifierInterface{
    public int DistrictId;
    public String DistrictName;
    /**
     * Held as a String, while tbGovernorate keys on an int GovernorateId, so a match between them
     * needs a conversion.
     */
    public String GovernorateId;
    public boolean Active;
    public tbDistrict() {

    }

    @Override
    public String toString() {
        return DistrictName;
    }

    @Override
    public int getId() {
        return DistrictId;
    }
}
