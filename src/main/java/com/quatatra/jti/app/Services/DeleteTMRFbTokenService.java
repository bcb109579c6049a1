/*
 * Resets the device's Firebase registration on the IntentService worker thread: start(context)
 * queues it, then onHandleIntent deletes the instance ID and asks for a new token. If deletion
 * throws IOException, the stack trace is printed and the token request still runs.
 */
package com.quatatra.jti.app.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class DeleteTMRFbTokenService extends IntentService {

    public static final String TAG = DeleteTMRFbTokenService.class.getSimpleName();

    public static void start(Context context) {
        Intent starter = new Intent(context, DeleteTMRFbTokenService.class);
        context.startService(starter);
    }

    public DeleteTMRFbTokenService() {
        super(DeleteTMRFbTokenService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
            Log.d(TAG, "Token deleted");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Getting new token");
        // The returned value is discarded; storing the token is left to onNewToken.
        FirebaseInstanceId.getInstance().getToken();
    }
}
