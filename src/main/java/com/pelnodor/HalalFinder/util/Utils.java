/*
 * Helpers that the screens share. getDeviceId fills AppData.deviceID once, and formatURL appends
 * it to each server URL it is given, together with the version name, the platform and the last
 * location. The other methods check the network, show short toasts, and send screen and event hits
 * to the app's tracker as string maps.
 */
package com.pelnodor.HalalFinder.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings.Secure;
import android.widget.Toast;

import com.pelnodor.HalalFinder.AppData;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * - General helpers shared by the screens: device and app identity, the query parameters every
 *   request carries, connectivity, toasts and usage tracking.
 */
public class Utils {

    /**
     * The device's ANDROID_ID, or a random id for this run when it is missing or a known bad one.
     */
    public static String getDeviceId(Context context) {
        // The id is computed once per process and cached in AppData, so a random fallback stays
        // the same only until the process ends.
        if (AppData.deviceID == null) {
            String id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
            if (id == null || AppData.invalidDevIds.contains(id))
                id = UUID.randomUUID().toString();
            AppData.deviceID = id;
        }
        return AppData.deviceID;
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failure here surfaces to the caller as an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Appends the parameters the server reads with every request: app version, platform, device
     * id and the last known location.
     */
    public static String formatURL(String url, Context context) {
        // If the version name cannot be read, v is sent empty and the URL is still built.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // This picks ? or & depending on whether the URL already has a query; for example,
        // list?page=2 becomes list?page=2&v=….
        url += url.indexOf('?') == -1 ? "?" : "&";
        url += "v=" + URLEncoder.encode(version);
        url += "&platform=" + Settings.PLATFORM_NAME;
        url += "&appid=" + URLEncoder.encode(getDeviceId(context));
        // URLEncoder.encode throws on null, so AppData's latitude and longitude must hold strings
        // even before a location is known.
        url += "&latitude=" + URLEncoder.encode(AppData.latitute);
        url += "&longitude=" + URLEncoder.encode(AppData.longitude);
        return url;
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void trackScreens(Context context, String screenName) {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "screenview");
        hit.put("screen", screenName);
        AppData.getDefaultTracker(context).send(hit);
    }

    public static void trackEvents(Context context, String category, String action, String label, Long value) {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "event");
        hit.put("category", category);
        hit.put("action", action);
        // label and value are optional and are left out of the hit when null; value is sent as its
        // decimal string.
        if (label != null)
            hit.put("label", label);
        if (value != null)
            hit.put("value", String.valueOf(value));
        AppData.getDefaultTracker(context).send(hit);
    }
}
