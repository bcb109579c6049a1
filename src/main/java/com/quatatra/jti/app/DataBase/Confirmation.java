/*
 * Supervisor confirmation record with no explicit constructor. Java supplies the no-argument one,
 * so each field starts at zero or null and gets filled by assignment.
 */
package com.quatatra.jti.app.DataBase;

import java.util.Date;

public class Confirmation  {

    public String ConfirmationId;

    public int  SupervisorId;

    public String  SupervisorName;

    public Date SupervisorVisitDate;

    public String SupervisorVisitTime;

    public String SupervisorVisitRecommendations;

    public String SupervisorVisitAverage;

    public int SupervisorVisitTypeId;

    public int SupervisorVisitConfirmed;


    /**
     * Most values are wrapped in single quotes, but the date and time print bare. An unset date
     * prints as null, and ints print as numbers inside the quotes, for example SupervisorId='7'.
     */
    @Override
    public String toString() {
        return "Confirmation{" +
                "ConfirmationId='" + ConfirmationId + '\'' +
                ", SupervisorId='" + SupervisorId + '\'' +
                ", SupervisorName='" + SupervisorName + '\'' +
                ", SupervisorVisitDate=" + SupervisorVisitDate +
                ", SupervisorVisitTime=" + SupervisorVisitTime +
                ", SupervisorVisitRecommendations='" + SupervisorVisitRecommendations + '\'' +
                ", SupervisorVisitAverage='" + SupervisorVisitAverage + '\'' +
                ", SupervisorVisitTypeId='" + SupervisorVisitTypeId + '\'' +
                ", SupervisorVisitConfirmed='" + SupervisorVisitConfirmed + '\'' +
                '}';
    }
}
