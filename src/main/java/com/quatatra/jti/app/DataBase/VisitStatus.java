package com.quatatra.jti.app.DataBase;

/**
 * A visit status. VisitStatusFinish tells whether the status ends the visit.
 */
public class VisitStatus {

    public int VisitStatusId;

    public String VisitStatusName;

    public int VisitStatusFinish;

    public VisitStatus(int visitStatusId, String visitStatusName, int visitStatusFinish) {
        VisitStatusId = visitStatusId;
        VisitStatusName = visitStatusName;
        VisitStatusFinish = visitStatusFinish;
    }
}
