/*
 * One static call opens a connection to url plus query, picks the normal or the error stream by
 * status code, and copies that stream into memory in 8 KB chunks before decoding it.
 */
package com.quatatra.jti.app.Handler;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the server's JSON answers. GET returns the raw body text, or "" when the request
 * fails, so callers parse it without a null test.
 */
public class JsonHandler {

    public JsonHandler() {
    }

    /**
     * query is appended to url with nothing between them, so any separator and encoding must
     * already be part of it.
     */
    static String GET(String url, String query) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url + query).openConnection();
            // Waits at most 20 s to connect and 60 s on a read; a timeout goes to the catch and
            // yields "".
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            // From status 400 up, the error stream is read instead, so an error page's body comes
            // back as text just like a success; getErrorStream can be null, hence the check below.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null)
                return "";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.w("JsonHandler:GET", url + ": " + e);
            return "";
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
