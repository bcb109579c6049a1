/*
 * Driver confirmation record filled by direct field assignment, since only the default constructor
 * exists.
 */
package com.quatatra.jti.app.DataBase;

public class ConfirmationAprove  {

    public String ConfirmationId;

    public int ConfirmationDriverId;

    public String  ConfirmationDriverName;

    public String ConfirmationDriverConfirmedDate;

    public int ConfirmationSupervisorId;

    /**
     * The text includes the id, driver id, confirmed date and supervisor id, but not
     * ConfirmationDriverName.
     */
    @Override
    public String toString() {
        return "ConfirmationAprove{" +
                "ConfirmationId='" + ConfirmationId + '\'' +
                ", ConfirmationDriverId=" + ConfirmationDriverId +
                ", ConfirmationDriverConfirmedDate=" + ConfirmationDriverConfirmedDate +
                ", ConfirmationSupervisorId=" + ConfirmationSupervisorId +
                '}';
    }
}
