/*
 * Keeps the latest GPS fix in one field. onStart seeds it with the last known location and
 * registers this listener, each update overwrites it, and onStop unregisters the listener. Calls
 * are meant to come in onStart and onStop pairs so the listener is not left registered. Without
 * permission or a GPS provider, onStart logs the failure and the field keeps whatever it held.
 */
package com.quatatra.jti.app.census;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Follows the GPS position while its screen is started. getLocation is null until a fix exists.
 */
class GpsManager implements LocationListener {

    private final LocationManager mLocationManager;
    private Location mLocation;

    GpsManager(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    void onStart() {
        try {
            // Seeding from the last known fix lets getLocation answer before the first update
            // arrives.
            Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null)
                mLocation = last;
            // Asks for updates about every 1000 ms with a minimum distance of 0, so fixes keep
            // coming even when the phone does not move.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w("GpsManager", "no GPS updates: " + e);
        }
    }

    void onStop() {
        mLocationManager.removeUpdates(this);
    }

    Location getLocation() {
        return mLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
