/*
 * Start-up screen that initializes Firebase, logs whether a stored Firebase token exists, and then
 * starts MainActivity. Failures in either step are swallowed, so start-up continues. It also holds
 * a helper that requests fine-location and external-storage permission together, and a result
 * handler that closes the screen with a toast when a required permission is refused.
 */
package com.quatatra.jti.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.Util.SharedPreferenceUtils;
import com.google.firebase.FirebaseApp;

public class SplashActivity extends AppCompatActivity {
    /**
     * Log tag for the token message.
     */
    private final String KEY_TMR_TOKEN = "TMR_TOKEN";

    /**
     * Request codes echoed back to onRequestPermissionsResult so it can tell the requests apart.
     */
    public static final int MY_PERMISSIONS_REQUEST_GPS = 326;
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 6262;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        try {
            FirebaseApp.initializeApp(this);
            String NewToken = SharedPreferenceUtils.getINSTANCE(getApplicationContext()).getFireBaseToken().NewToken;
            // Only whether a token is present is logged, never its value.
            Log.i(KEY_TMR_TOKEN, "onCreate: " + (NewToken != null ? "token present" : "no token"));
        }catch (Exception ex){}
        try{
            // MainActivity is started without finishing this activity, so the splash stays below
            // it on the back stack.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }catch (Exception ex){}
    }
    /**
     * When either permission is missing, both are requested in one call under the GPS request
     * code. Nothing is requested when both are already granted.
     */
    private void GrantPermissions() {
        Log.d("TMR", "Checking for GPS Permission..");
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            Log.d("TMR", "GPS Permission is already granted..");
        } else {
            Log.d("TMR", "Permissions is not granted, requesting permission..");
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {


            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_GPS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Both permissions arrive under this code, but only the first result, fine location,
            // decides. A denial, or a cancelled request with empty results, shows a toast and
            // closes the screen.
            case MY_PERMISSIONS_REQUEST_GPS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "Location permission is required for some processes, " +
                            "please make sure it is granted!", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
            // The storage code follows the same rule: an empty or denied first result shows a
            // toast and finishes.
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "Storage permission is highly required, " +
                            "please make sure it is granted!", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
        }
    }



}
