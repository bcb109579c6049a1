/*
 * Full driver profile kept in public fields: identity, login, zone and car ids, contact data,
 * dates as strings, an active flag, and clothing sizes as ints.
 */
package com.quatatra.jti.app.DataBase;

public class Driver  {

    /**
     * Leaves every int at zero, every boolean false and every String null, so callers can fill
     * fields one at a time.
     */
    public Driver() {

    }

    public int DriverId;

    public String DriverName;

    public String DriverFatherName;

    public String DriverMotherName;

    public String DriverUsername;

    public String DriverPassword;

    /**
     * Zone and car hold numeric ids, not objects.
     */
    public int DriverZone;

    public int DriverCar;

    public String DriverLicenseNumber;

    public String DriverPhone;

    public String DriverCellPhone;

    public String DriverAddress;

    public String DriverBlood;

    /**
     * Birth date and end date stay as unparsed strings.
     */
    public String DriverBirthDate;

    public boolean DriverIsActive;

    public String DriverEndDate;

    public String DriverGender;

    public String DriverEducation;

    public int DriverShirtSize;

    public int DriverPantSize;

    public int DriverOvercoatsize;

    public int DriverShoeSize;

    /**
     * The 22 parameters follow the field order. Many neighbours share a type, so a misordered
     * String or int argument compiles silently; parameters such as driverFathername map to
     * DriverFatherName.
     */
    public Driver(int driverId, String driverName, String driverFathername, String driverMothername, String driverUsername, String driverPassword,
                  int driverZone, int driverCar,String driverLicenseNumber, String driverPhone, String driverCellPhone, String driverAddress,
                  String driverBlood, String driverBirthDate, boolean driverIsActive, String driverEndDate, String driverGender, String driverEducation,
                  int driverShirtSize, int driverPantSize, int driverOvercoatsize, int driverShoeSize)
    {
        DriverId = driverId;
        DriverName = driverName;
        DriverFatherName = driverFathername;
        DriverMotherName = driverMothername;
        DriverUsername = driverUsername;
        DriverPassword = driverPassword;
        DriverZone = driverZone;
        DriverCar = driverCar;
        DriverLicenseNumber = driverLicenseNumber;
        DriverPhone = driverPhone;
        DriverCellPhone = driverCellPhone;
        DriverAddress = driverAddress;
        DriverBlood = driverBlood;
        DriverBirthDate = driverBirthDate;
        DriverIsActive = driverIsActive;
        DriverEndDate = driverEndDate;
        DriverGender = driverGender;
        DriverEducation = driverEducation;
        DriverShirtSize = driverShirtSize;
        DriverPantSize = driverPantSize;
        DriverOvercoatsize = driverOvercoatsize;
        DriverShoeSize  = driverShoeSize;
    }
}
