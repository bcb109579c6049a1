/*
 * Application subclass that builds a UCEHandler with an email recipient list in onCreate, which
 * runs before any activity of the process starts.
 */
package com.quatatra.jti.app;

import android.app.Application;

import com.rohitss.uceh.UCEHandler;

public class TmrApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        UCEHandler.Builder builder = new UCEHandler.Builder(this);
        builder.addCommaSeparatedEmailAddresses("crash.reports@mail.example");

        builder.build();

    }
}
