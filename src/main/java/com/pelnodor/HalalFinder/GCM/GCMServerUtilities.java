/*
 * Sends a device registration token to the app's server. register puts the token in a parameter
 * map and calls post up to MAX_ATTEMPTS times, sleeping between attempts with a growing delay.
 * post adds version, platform and device id parameters to the URL query and form-encodes the map
 * into the body. It then sends the body with POST and returns the first line of the reply. post
 * throws IOException for any status other than 200, and register treats that as a failure to
 * retry.
 */
package com.pelnodor.HalalFinder.GCM;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelnodor.HalalFinder.util.Settings;
import com.pelnodor.HalalFinder.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class GCMServerUtilities {

    /**
     * Number of retry attemps
     */
    private static final int MAX_ATTEMPTS = 2;

    /**
     * Base delay in milliseconds before a retry; a random amount is added to it in register.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;

    private static final Random random = new Random();

    /**
     * Register this account/device pair within the server.
     *
     * @return whether the registration succeeded or not.
     */
    public static boolean register(final Context context, final String regId) {

        String serverUrl = Settings.URL_GCM_REGISTER;
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", regId);

        // The first delay is 2000 ms plus 0 to 999 ms, for example 2500 ms, and it doubles after
        // each retry. With MAX_ATTEMPTS at 2, at most one sleep happens.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Once GCM returns a registration id, we need to register it in the
        // server. As the server might be down, we will retry it a couple
        // times.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {

            // Only IOException causes a retry. An IllegalArgumentException for a malformed URL
            // propagates out of register.
            try {
                post(serverUrl, params, context);
                return true;
            } catch (IOException e) {
                // Retries on any error
                if (i == MAX_ATTEMPTS) {
                    // After the last attempt the loop exits without sleeping and the method
                    // returns false.
                    break;
                }
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Sets the interrupt flag again so code higher up can see the interruption,
                    // then stops retrying.
                    Thread.currentThread().interrupt();
                    break;
                }
                backoff *= 2;
            }
        }

        return false;
    }

    public static String post(String endpoint, Map<String, String> params, Context context)
            throws IOException {
        try {
            // Chooses the separator so the extra parameters fit either URL shape. For example,
            // ".../register" becomes ".../register?v=..." and ".../register?a=1" becomes
            // ".../register?a=1&v=...". If the package lookup throws, the empty catch leaves only
            // the separator appended.
            endpoint += endpoint.indexOf('?') == -1 ? "?" : "&";
            final PackageManager packageManager = context.getApplicationContext()
                    .getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context
                    .getApplicationContext().getPackageName(), 0);

            endpoint += "v=" + packageInfo.versionName;
            endpoint += "&platform=" + Settings.PLATFORM_NAME;
            endpoint += "&appid=" + Utils.getDeviceId(context);

        } catch (PackageManager.NameNotFoundException e) {

        }

        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // Converted to an unchecked exception, so register does not retry it.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys and values are appended as they are. For example, {token=abc} gives the body
            // "token=abc". Entries follow the map's iteration order, with '&' placed only between
            // entries.
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming sends the body without buffering it, so exactly bytes.length
            // bytes must be written.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int responseCode = conn.getResponseCode();
            // Every code other than 200, including other 2xx codes, becomes an IOException.
            if (responseCode != 200) {
                throw new IOException("Post failed with error code " + responseCode);
            }
            InputStream is = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            // Returns only the first line of the reply, or null if the body is empty.
            return br.readLine();
        } finally {
            // Releases the connection on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
