package com.Util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Sends a JSON body and delivers the raw response body as text, so that an answer of true reads
 * as true in VolleyHelper.
 */
class MyRequest extends JsonRequest<JSONObject> {

    MyRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener,
              Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String body = new String(response.data, StandardCharsets.UTF_8).trim();
        // The caller's future only hands the delivered object on as an Object.
        return (Response<JSONObject>) (Response<?>) Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }
}
