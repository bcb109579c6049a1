/*
 * Checks network and server reachability, and shows a waiting dialog and an error toast.
 * isNetworkAvailable asks the system for an active, connected network. The two probes build on it
 * and then make an HTTP request to a configured server, where only status 200 counts as success.
 * The UI methods post Runnables to the supplied Handler, so they need the two-argument
 * constructor. A close posted after a show runs after it, because one Handler runs its posts in
 * order.
 */
package com.quatatra.jti.app.Handler;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionHandler
{

    private static final String LOG_TAG = "ConnectionHandler";
    Context context;
    Handler handler;
    ProgressDialog waitingDialog;
    /**
     * Public and starts true; once a recheck sets it false, isConnectionFlagTrueThenReCheck
     * returns false without probing until some caller sets it true again.
     */
    public boolean connectionFlag = true;

    public ConnectionHandler(Context c)
    {
        this.context = c;
    }

    public ConnectionHandler(Context c, Handler h)
    {
        this.context = c;
        this.handler = h;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                this.context.getSystemService(this.context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case yields false
        // rather than throwing.
        return netInfo != null && netInfo.isConnected();
    }

    public boolean hasActiveInternetConnection() {
        // Stays false when there is no network, on any IOException, and on any status other than
        // 200, e.g. a 404 or a 500.
        boolean result = false;
        if (isNetworkAvailable()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection)
                        (new URL(GlobalOptionsHandler.PublicIP).openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // Bounds only the connect phase, at 20000 ms; a failed or timed-out connect
                // surfaces as an IOException and gives false.
                urlc.setConnectTimeout(20000);
                urlc.connect();
                result = (urlc.getResponseCode() == 200);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error checking internet connection");
            }
        } else {
            Log.e(LOG_TAG, "No network available!");
        }
        return result;
    }

    /**
     * Same probe as hasActiveInternetConnection, but against GlobalOptionsHandler.AdminServer
     * instead of PublicIP.
     */
    public boolean isAdminsServerRunning() {
        boolean result = false;
        if (isNetworkAvailable()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection)
                        (new URL(GlobalOptionsHandler.AdminServer).openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(20000);
                urlc.connect();
                result = (urlc.getResponseCode() == 200);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error checking internet connection");
            }
        } else {
            Log.d(LOG_TAG, "No network available!");
        }
        return result;
    }

    /**
     * Blocks for the probe. The waiting dialog is posted first and stays open on both outcomes, so
     * callers close it with closeWaitingDialog; on failure the error toast is posted as well.
     */
    public boolean checkConnectionAndHandleDialog(){
        boolean result;
        showWaitingDialog();
        if(this.hasActiveInternetConnection())
            result = true;
        else{
            showErrorMessage();
            result = false;
        }

        return result;
    }

    public void showWaitingDialog(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                waitingDialog = ProgressDialog.show(context, "Connecting To The Server", "Please wait...", true);
            }
        });
    }

    public void showWaitingDialog(final String title){
        handler.post(new Runnable() {
            @Override
            public void run() {
                waitingDialog = ProgressDialog.show(context, title, "Please wait...", true);
            }
        });
    }


    public void closeWaitingDialog(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // waitingDialog is set only inside the show Runnable, so this relies on a show
                // having been posted earlier on the same handler.
                waitingDialog.dismiss();
            }
        });
    }

    public boolean isConnectionFlagTrueThenReCheck()
    {
        if(this.connectionFlag)
        {
            // Example: the flag is true and the probe fails, so the flag becomes false and every
            // later call returns false at once.
            this.connectionFlag = this.hasActiveInternetConnection();
        }
        return this.connectionFlag;
    }

    public void showErrorMessage(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "There's No Connection With The Server", Toast.LENGTH_LONG).show();
            }
        });
    }
}
