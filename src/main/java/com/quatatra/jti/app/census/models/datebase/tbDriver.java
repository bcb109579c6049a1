package com.quatatra.jti.app.census.models.datebase;

import java.io.Serializable;

/**
 * Serializable driver record with id, name, username and password fields and no behavior.
 */
public class tbDriver implements Serializable {

    public int DriverId;
    public String DriverName;
    public String DriverUsername;
    public String DriverPassword;
}
