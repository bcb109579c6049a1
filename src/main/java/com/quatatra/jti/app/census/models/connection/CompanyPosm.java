/*
 * Serializable record of one company's POSM amount at one outlet; SentData sends these in a list.
 */
package com.quatatra.jti.app.census.models.connection;

import java.io.Serializable;

public class CompanyPosm implements Serializable {
	public int CompanyOutletPOSMId;
	public String CompanyOutletPOSMOutletId;
	public int CompanyOutletPOSMCompanyId;
	public int CompanyOutletPOSMPOSMId;
	public int CompanyOutletPOSMAmount;

}
