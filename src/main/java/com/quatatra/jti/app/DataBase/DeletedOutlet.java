/*
 * Record of an outlet removal: the outlet id, the id of the driver who removed it, and when.
 */
package com.quatatra.jti.app.DataBase;

import java.util.Date;

public class DeletedOutlet  {

    public int DeletedOutletId;

    public int DeletedOutletDriver;

    public Date DeletedOutletDate;

    public DeletedOutlet(int deletedoutletid,int deletedoutletdriver,Date deletedoutletdate) {
        DeletedOutletId = deletedoutletid;
        DeletedOutletDriver = deletedoutletdriver;
        DeletedOutletDate = deletedoutletdate;
    }
}
