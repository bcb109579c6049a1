/*
 * Posts the stored Firebase token to the server for the driver in the local database, on the
 * IntentService worker thread queued by start(context). sendTokenAsync reads the driver id, and
 * stops when it is negative or when the token is missing or already flagged as sent. Otherwise it
 * stamps the token with the driver id and role 1, sets GlobalOptionsHandler.PublicIP from the
 * ServerAddress table, and posts through VolleyHelper, whose two callbacks both save the token
 * back to preferences.
 */
package com.quatatra.jti.app.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.Util.SharedPreferenceUtils;
import com.Util.VolleyHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;

public class SendingOCIntentService extends IntentService {

    public static final String TAG = SendingOCIntentService.class.getSimpleName();

    public SendingOCIntentService() {
        super(SendingOCIntentService.class.getSimpleName());
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, SendingOCIntentService.class);
        context.startService(starter);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendTokenAsync();
    }

    private void sendTokenAsync() {

        final int driverID = getDriverID();

        if (driverID >= 0) {

            final SharedPreferenceUtils preferenceUtils = SharedPreferenceUtils.getINSTANCE(this);

            final Token token = preferenceUtils.getFireBaseToken();

            if (token != null && !token.isSent) {

                token.UserId = driverID;
                token.RoleTypeId = 1;

                DbHandler db = new DbHandler(getApplicationContext());

                if (db.open()) {
                    Cursor cursor = db.RowQuery("select * from ServerAddress;");

                    String localIP = cursor.getString(0);
                    String localPort = cursor.getString(1);
                    GlobalOptionsHandler.PublicIP = "http://" + localIP + ":" + localPort;

                    cursor.close();
                }

                // The Volley post is asynchronous, so onHandleIntent can return before either
                // callback runs.
                VolleyHelper.getInstance(this).postFireBaseToken(token, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        preferenceUtils.saveFireBaseToken(token);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        preferenceUtils.saveFireBaseToken(token);
                    }
                });
            }
        }
    }

    private int getDriverID() {

        // -1 is kept when DbHandler throws, and sendTokenAsync then sends nothing.
        int driverID = -1;

        try {
            DbHandler dbHandler = new DbHandler(this);
            driverID = dbHandler.getDriverId();
        }catch (Exception e) {
        }

        return driverID;
    }
}
