package com.pelnodor.HalalFinder.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * - Tells whether Google Play services, which push registration needs, is on the device.
 */
public class PlayServicesUtils {

    public static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static boolean checkGooglePlaySevices(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
