/*
 * Saves and restores three spinner positions (governorate, district, city) as ints in one private
 * preferences file. Callers usually reach it through the lazily created shared instance; each save
 * writes straight to storage and each getter reads it back, falling back to 0.
 */
package com.quatatra.jti.app.census.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

    public static final String MY_PREFS_NAME = "com.quatatra.jti.app.census.all";

    public static final  String KEY_GOVERNATE_SPINNER_POSITION = "KEY_GOVERNATE_SPINNER_POSITION";
    public static final  String KEY_DISTRICT_SPINNER_POSITION = "KEY_DISTRICT_SPINNER_POSITION";
    public static final  String KEY_CITY_SPINNER_POSITION = "KEY_CITY_SPINNER_POSITION";

    private final Context mContext;
    /**
     * Stays null until the first getINSTANCE call creates it.
     */
    private static SharedPreferenceUtils INSTANCE;
    public SharedPreferenceUtils(Context context) {
        this.mContext = context;
    }

    public static SharedPreferenceUtils getINSTANCE(Context context) {

        // Only the first call's context is kept; contexts passed on later calls are ignored.
        if (INSTANCE == null){
            INSTANCE = new SharedPreferenceUtils(context);
        }
        return INSTANCE;
    }

    /**
     * get Shared preferences
     */
    private SharedPreferences getShared() {
        // Every read and write opens this same named file, so all instances see the same stored
        // values.
        return mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getShared().edit();
    }

    public void saveGovernate(int position)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(KEY_GOVERNATE_SPINNER_POSITION, position);
        // commit writes synchronously before returning; its boolean result is not checked.
        editor.commit();
    }

    public int getGovernate()
    {
        // Returns 0, the first spinner item, when no position has been saved yet.
        return getShared().getInt(KEY_GOVERNATE_SPINNER_POSITION, 0);
    }

    public void saveDistrict(int position)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(KEY_DISTRICT_SPINNER_POSITION, position);
        editor.commit();
    }

    public int getDistrict()
    {
        return getShared().getInt(KEY_DISTRICT_SPINNER_POSITION, 0);
    }

    public void saveCity(int position)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(KEY_CITY_SPINNER_POSITION, position);
        editor.commit();
    }

    public int getCity()
    {
        return getShared().getInt(KEY_CITY_SPINNER_POSITION, 0);
    }

}
