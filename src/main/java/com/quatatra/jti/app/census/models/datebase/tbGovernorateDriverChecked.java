package com.quatatra.jti.app.census.models.datebase;

/**
 * Pairs an int driver id with an int governorate id under its own Id. toString prints all three
 * numbers inside braces.
 */
public class tbGovernorateDriverChecked {

    public int Id;
    public int DriverId;
    public int GovernorateId;

    @Override
    public String toString() {
        return "tbGovernorateDriverChecked{" +
                "Id=" + Id +
                ", DriverId=" + DriverId +
                ", GovernorateId=" + GovernorateId +
                '}';
    }
}
