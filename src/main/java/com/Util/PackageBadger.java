/*
 * Shows a count on the app's launcher icon by broadcasting badge-update intents that some
 * launchers listen for, and keeps the last count in its own shared preferences. increaseBadgeCount
 * reads the stored count, adds the step and passes the sum to setBadge. setBadge finds this app's
 * launcher activity, sends two broadcasts in different formats, then saves the count. clearBadge
 * takes the same path with zero.
 */
package com.Util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class PackageBadger {
    private static final String KEY_PREF_BADGE = "__badge_info";
    private static final String KEY_PREF_BADGE_COUNT = "__badge_count";
    private static final String INTENT_BADGE_COUNT = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String KEY_BADGE_COUNT = "badge_count";
    private static final String KEY_INTENT_BADGE_COUNT_PACKAGE = "badge_count_package_name";
    private static final String KEY_INTENT_BADGE_COUNT_CLASS = "badge_count_class_name";

    private static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        // Without a launcher activity nothing is broadcast and the count is not saved, so later
        // increments start again from the last saved value.
        if (launcherClassName == null) {
            return;
        }
        try {
            Intent intent = new Intent(INTENT_BADGE_COUNT);
            intent.putExtra(KEY_BADGE_COUNT, count);
            intent.putExtra(KEY_INTENT_BADGE_COUNT_PACKAGE, context.getPackageName());
            intent.putExtra(KEY_INTENT_BADGE_COUNT_CLASS, launcherClassName);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.d("badge_count", "Setting Badge Failed!, " + e.getMessage());
        }
        // Each broadcast has its own try, so a failure sending the first still lets the second,
        // vendor-specific format go out.
        try {
            Intent intent = new Intent();
            intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
                    context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            Log.d("badge_count", "Setting Badge Failed!, " + ex.getMessage());
        }
        // Runs even when both broadcasts failed, because their exceptions are caught and logged
        // above.
        saveBadgeCount(context, count);
    }

    private static int getBadgeCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(KEY_PREF_BADGE, Context.MODE_PRIVATE);
        return pref.getInt(KEY_PREF_BADGE_COUNT, 0);
    }

    private static void saveBadgeCount(Context context, int current) {
        // commit writes synchronously, so the saved count is on disk before setBadge returns.
        context.getSharedPreferences(KEY_PREF_BADGE, Context.MODE_PRIVATE).edit().putInt(KEY_PREF_BADGE_COUNT, current).commit();
    }

    private static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            // Matches this app's package case-insensitively among all launcher activities; the
            // first match wins, and null means none was found.
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * Increase Application icon badge by @step if badge not exist add new one
     *
     * @param context
     * @param step increment value
     */
    public static void increaseBadgeCount(Context context, int step) {
        // A negative step lowers the count; nothing clamps it at zero.
        int current = getBadgeCount(context);
        current += step;
        setBadge(context, current);
    }

    public static void increaseBadgeCount(Context context) {
        increaseBadgeCount(context, 1);
    }

    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }
}
