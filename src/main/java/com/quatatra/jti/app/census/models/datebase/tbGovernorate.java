/*
 * Governorate lookup row with a name, a code and an active flag. getId returns GovernorateId and
 * toString returns GovernorateName, which is null until assigned. Active starts false.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.models.IdentifierInterface;

/**
 *  Class for Governorate database
 */

public class tbGovernorate implements IdentifierInterface {
    public int GovernorateId;
    public String GovernorateName;
    public String GovernorateCode;
    public boolean Active;
    public tbGovernorate() {

    }

    @Override
    public String toString() {
        return GovernorateName;
    }

    @Override
    public int getId() {
        return GovernorateId;
    }
}
