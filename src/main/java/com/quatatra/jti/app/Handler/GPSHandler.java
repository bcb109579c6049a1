package com.quatatra.jti.app.Handler;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the position from the GPS provider of the given LocationManager.
 */
public class GPSHandler {

    private final LocationManager locationManager;

    public GPSHandler(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public boolean IsEnable() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The last fix of the GPS provider, or null when there is none or GPS may not be read.
     */
    @SuppressLint("MissingPermission")
    public Location GetLocation() {
        try {
            return IsEnable() ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
