/*
 * Wraps a tbDriver record in a Serializable object that is passed between Android components as an
 * Intent extra under EXTRA_USER.
 */
package com.quatatra.jti.app.census.models;

import android.content.Intent;

import com.quatatra.jti.app.census.models.datebase.tbDriver;

import java.io.Serializable;

public class UserSession implements Serializable {

    public static final String EXTRA_USER = "EXTRA_USER";

    private tbDriver mDriver;

    public int getDriverId() {
        // Returns -1 when no driver has been set.
        return mDriver == null ? -1 : mDriver.DriverId;
    }

    public String getDriverName() {
        // Unlike getDriverId, this needs a non-null driver set first.
        return mDriver.DriverName;
    }

    public void setDriver(tbDriver mDriver) {
        this.mDriver = mDriver;
    }

    public static UserSession getUser(Intent from) {
        // Returns null when the Intent has no such extra.
        return (UserSession) from.getSerializableExtra(EXTRA_USER);
    }

}
