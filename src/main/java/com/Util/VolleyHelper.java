/*
 * Posts JSON objects to the app's web API through a Volley request queue and waits for the reply
 * on the calling thread. getBaseUrl builds the server address from GlobalOptionsHandler, and
 * getInstance sets up the shared queue. postFireBaseToken sends a token through postRequest, which
 * reports the outcome to the given listeners.
 */
package com.Util;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.Services.Token;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class VolleyHelper {

    private static final String HTTP = "http://";
    private static final String POST_DEVICE_TOKEN = "PostDeviceToken";
    private static final String KEY = "YOUR_API_KEY";
    private static final String API_KEY_QUESTION = "?apiKey=" + KEY;
    private static final String API_KEY_AND = "&apiKey=" + KEY;
    private static VolleyHelper INSTANCE;
    private static RequestQueue mQueue;
    private static String TAG = VolleyHelper.class.getSimpleName();

    public static String getBaseUrl() {
        String con = GlobalOptionsHandler.PublicIP;
        con += GlobalOptionsHandler.API_SUB_URL;
        // The scheme is added only when missing, so an address that already starts with it is left
        // alone.
        if (!con.startsWith(HTTP))
            con = HTTP + con;
        return con;
    }

    private VolleyHelper() {
    }

    public static VolleyHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new VolleyHelper();
        }
        // Runs on every call and replaces the static queue with a new one even when the instance
        // already exists; postRequest needs this to have run at least once.
        mQueue = Volley.newRequestQueue(context);

        return INSTANCE;
    }

    public void postFireBaseToken(final Token token, final Response.Listener responseListener, final Response.ErrorListener errorListener) {
        String urlStr = getBaseUrl() + POST_DEVICE_TOKEN;
        postRequest(responseListener, errorListener, urlStr, token);
    }

    private void postRequest(Response.Listener responseListener, Response.ErrorListener errorListener, String urlStr, Object postObject) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // Dates in the posted object are serialized with the API pattern, MM/dd/yyyy.
        final Gson gson = new GsonBuilder().setDateFormat(DateUtils.DATE_PATTERN_API).create();
        final String st = gson.toJson(postObject);
        String secureUrl = urlStr + API_KEY_QUESTION;
        Request request = new MyRequest(Request.Method.POST, secureUrl, st, future, future);
        Log.i(TAG, "postRequest: " + urlStr);
        mQueue.add(request);
        try {
            // Blocks the caller for up to 60 seconds; the listeners are then called on this same
            // thread, not on the queue's delivery thread.
            Object data = future.get(60, TimeUnit.SECONDS);
            // Only a reply whose text is true, ignoring case, counts as success; false, an object
            // or null all go to the error listener. For example, a body of false yields an
            // UnknownError naming the URL.
            Boolean result = Boolean.valueOf(String.valueOf(data));
            if (result) {
                responseListener.onResponse(data);
            } else {
                errorListener.onErrorResponse(new VolleyError(new UnknownError(urlStr + " returned " + data)));
            }
        } catch (InterruptedException e) {
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (ExecutionException e) {
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (TimeoutException e) {
            errorListener.onErrorResponse(new VolleyError(e));
        }
    }
}
