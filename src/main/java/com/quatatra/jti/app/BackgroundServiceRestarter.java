package com.quatatra.jti.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "YouWillNeverKillMe" broadcast that BackgroundService sends when it is destroyed,
 * and starts the service again.
 */
public class BackgroundServiceRestarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BackgroundService.start(context);
    }
}
