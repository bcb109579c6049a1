/*
 * Local row for a POSM amount recorded against an outlet and a company. It has its own primary
 * key, separate from CompanyOutletPOSMId. It can be created empty, from five values, or copied
 * field by field from a CompanyPosm, and getId returns the local key.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;
import com.quatatra.jti.app.census.models.connection.CompanyPosm;

public class tbReviewedOutletPosm implements IdentifierInterface {
    /**
     * Marked primary key, auto-increment and not-null. No constructor sets it, so it stays 0 until
     * filled from outside.
     */
    @PrimaryKey
    @AutoIncreament
    @NotNull
    public int id;
    public int CompanyOutletPOSMId;
    /**
     * The outlet reference is a String, while the company and POSM references are ints.
     */
    public String CompanyOutletPOSMOutletId;
    public int CompanyOutletPOSMCompanyId;
    public int CompanyOutletPOSMPOSMId;
    /**
     * Plain int amount with no range check here, so negatives and 0 pass through.
     */
    public int CompanyOutletPOSMAmount;
    public tbReviewedOutletPosm() {
    }

    public tbReviewedOutletPosm(int companyOutletPOSMId, String companyOutletPOSMOutletId, int companyOutletPOSMCompanyId, int companyOutletPOSMPOSMId, int companyOutletPOSMAmount) {
        CompanyOutletPOSMId = companyOutletPOSMId;
        CompanyOutletPOSMOutletId = companyOutletPOSMOutletId;
        CompanyOutletPOSMCompanyId = companyOutletPOSMCompanyId;
        CompanyOutletPOSMPOSMId = companyOutletPOSMPOSMId;
        CompanyOutletPOSMAmount = companyOutletPOSMAmount;
    }
    /**
     * Copies the five CompanyOutletPOSM fields one by one and leaves id at 0. A null posm throws
     * NullPointerException on the first read.
     */
    public tbReviewedOutletPosm(CompanyPosm posm) {

        CompanyOutletPOSMId = posm.CompanyOutletPOSMId;
        CompanyOutletPOSMOutletId = posm.CompanyOutletPOSMOutletId;
        CompanyOutletPOSMCompanyId = posm.CompanyOutletPOSMCompanyId;
        CompanyOutletPOSMPOSMId = posm.CompanyOutletPOSMPOSMId;
        CompanyOutletPOSMAmount = posm.CompanyOutletPOSMAmount;

    }
    @Override
    public int getId() {
        return id;
    }
}
