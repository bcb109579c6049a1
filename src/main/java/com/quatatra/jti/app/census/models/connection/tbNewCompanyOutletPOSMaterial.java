/*
 * Same fields as CompanyPosm, but package-private and not Serializable.
 */
package com.quatatra.jti.app.census.models.connection;

public class tbNewCompanyOutletPOSMaterial {
    int CompanyOutletPOSMId;
    String CompanyOutletPOSMOutletId;
    int CompanyOutletPOSMCompanyId;
    int CompanyOutletPOSMPOSMId;
    int CompanyOutletPOSMAmount;
}
