/*
 * Groups one Outlet, its company POSM amounts and a rating string as one unit of data.
 */
package com.quatatra.jti.app.census.models.connection;

import java.util.ArrayList;
import java.util.List;

public class SentData {

    public Outlet outlet;
    public List<CompanyPosm> CompanyPOSMs;
    public String Rating;

    /**
     * Starts with a non-null outlet, an empty list and Rating "0", so callers can fill them in
     * without null checks.
     */
    public SentData() {
        outlet = new Outlet();
        CompanyPOSMs = new ArrayList<>();
        Rating = "0";
    }
}
