/*
 * Wraps the app's main private shared preferences, holding a Firebase token stored as Gson JSON
 * and a first-run flag. Access normally goes through getINSTANCE, which lazily creates one shared
 * instance.
 */
package com.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatatra.jti.app.Services.Token;
import com.google.gson.Gson;

public class SharedPreferenceUtils {

    public static final String MY_PREFS_NAME = "quatatra.jti.app";
    public static final String KEY_FIRE_BASE_TOKEN = "KEY_TMR_FIRE_BASE_TOCKEN";
    public static final String KEY_FIRST_RUN = "__firstRun";
    private static SharedPreferenceUtils INSTANCE;
    private final Context mContext;

    public SharedPreferenceUtils(Context c) {
        mContext = c;
    }

    public static SharedPreferenceUtils getINSTANCE(Context context) {
        // Only the first call's context is kept; contexts passed later are ignored.
        if (INSTANCE == null) {
            INSTANCE = new SharedPreferenceUtils(context);
        }
        return INSTANCE;
    }

    private SharedPreferences getShared() {
        return mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getShared().edit();
    }

    public void saveFireBaseToken(Token t) {
        final SharedPreferences.Editor editor = getEditor();
        final String value = new Gson().toJson(t);
        editor.putString(KEY_FIRE_BASE_TOKEN, value);
        editor.commit();
    }

    public Token getFireBaseToken() {
        final String json = getShared().getString(KEY_FIRE_BASE_TOKEN, null);
        // When nothing was saved the JSON is null, and Gson then returns null rather than
        // throwing.
        return new Gson().fromJson(json, Token.class);
    }

    public boolean isFirstRunOnInstall() {
        final boolean result = getShared().getBoolean(KEY_FIRST_RUN, true);
        // The first call flips the flag to false, so only that call on a fresh install returns
        // true and every later call returns false.
        if (result) {
            final SharedPreferences.Editor editor = getEditor();
            editor.putBoolean(KEY_FIRST_RUN, false);
            editor.commit();
        }
        return result;
    }
}
