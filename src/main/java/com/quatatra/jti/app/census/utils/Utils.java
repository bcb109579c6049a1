/*
 * Static helpers for the census screens: the app's version name from the package manager, and a
 * keyboard hide that forwards to Helper.hideKeyboard.
 */
package com.quatatra.jti.app.census.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.Util.Helper;

public class Utils {

    /**
     * The versionName of the app's manifest, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package details, since only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void hideKeyboard(Activity activity) {
        Helper.hideKeyboard(activity);
    }
}
