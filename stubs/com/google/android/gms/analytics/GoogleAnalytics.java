package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service, which can't be had here: it hands out trackers that record
 * and log each hit on this device instead of sending it.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * @param configResId the tracker's configuration (res/xml), which the stand-in does not need
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
