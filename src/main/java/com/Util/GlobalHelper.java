/*
 * Keeps the logged-in driver's id in private shared preferences and turns it back into a Driver
 * through the database, with -1 meaning nobody is logged in. It also shows toasts from any thread.
 */
package com.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.Handler.DbHandler;

public class GlobalHelper {
    private static final String LOGIN_DRIVER_ID_KEY = "__login_driver_id";
    private final static String SHARED_PREF_KEY = "com.quatatra.jti.TMR";

    public static void saveLoginInfo(Context context, Driver driver)
    {
        final SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        // A null driver stores -1, the same marker deleteLoginInfo writes, so both read back as
        // logged out.
        int driverId = (driver != null ? driver.DriverId : -1);
        editor.putInt(LOGIN_DRIVER_ID_KEY, driverId);
        // apply writes to disk in the background, but the new value is visible to the next read at
        // once.
        editor.apply();
    }

    public static Driver loadLoggedInDriver(Context context)
    {
        final SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        final int driverId = pref.getInt(LOGIN_DRIVER_ID_KEY, -1);
        Driver result = null;
        // A stored id of -1 or below means no login, and a failed open also leaves the result
        // null.
        if (driverId > -1) {
            final DbHandler myDb = new DbHandler(context);
            if (myDb.open()) {
                result = myDb.getDriverById(driverId);
            }
        }
        return result;
    }

    public static void deleteLoginInfo(Context context)
    {
        final SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt(LOGIN_DRIVER_ID_KEY, -1);
        editor.apply();
    }

    public static void displayToastOnActivityThread(final Activity activity, final String txt, final int duration)
    {
        // Posting through runOnUiThread lets background threads call this; the Runnable uses the
        // captured final parameters.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getBaseContext(), txt, duration).show();
            }
        });
    }

    public static void displayToastOnActivityThread(Activity activity, String txt) {
        displayToastOnActivityThread(activity, txt, Toast.LENGTH_SHORT);
    }
}
