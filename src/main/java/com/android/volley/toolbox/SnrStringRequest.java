/*
 * A Volley GET or POST request that decodes the response body as text and, for an HTTP 200 reply,
 * passes that text to a parse listener before it is delivered. If the parse listener throws a
 * VolleyError, the request fails with that error instead of succeeding. The GET constructor sets a
 * fixed retry policy. The POST constructor keeps the base policy and sends its map through
 * getParams.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A canned request for getting a response body as a string.
 */
public class SnrStringRequest extends StringRequest {

    private static final int URL_MAX_RETRIES = 1;

    private static final int URL_TIMEOUT_MS = 20 * 1000;

    private static final float URL_BACKOFF_MULT = 1f;
    private final Response.ParseListener<String> mParseListener;
    private Map<String, String> params;

    public SnrStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Response.ParseListener<String> parseListener) {

        super(Method.GET, url, listener, errorListener);
        // Uses a 20 second timeout and allows at most one retry.
        setRetryPolicy(new DefaultRetryPolicy(URL_TIMEOUT_MS, URL_MAX_RETRIES, URL_BACKOFF_MULT));
        this.mParseListener = parseListener;
    }

    public SnrStringRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener, Response.ParseListener<String> parseListener) {

        super(Method.POST, url, listener, errorListener);
        this.mParseListener = parseListener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returns null for requests built with the GET constructor, because that constructor never
        // assigns params.
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If the header charset is unknown, the body is decoded with the platform default
            // charset.
            parsed = new String(response.data);
        }

        // Only status 200 runs the parse listener; the text for any other status is returned
        // unchanged.
        if (response.statusCode == 200) {
            try {
                mParseListener.onParse(parsed);
            } catch (VolleyError e) {
                // Returning an error response sends the listener's failure to the error listener
                // instead of the success listener.
                return Response.error(e);
            }
        }

        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
