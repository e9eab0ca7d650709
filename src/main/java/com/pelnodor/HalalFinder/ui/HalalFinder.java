/*
 * Application class that keeps the signed-in user's name and id in static fields, loaded from the
 * default shared preferences. A user counts as signed in only when both entries are stored.
 * Signing out records a UI event and deletes only those two entries.
 */
package com.pelnodor.HalalFinder.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelnodor.HalalFinder.util.Utils;

public class HalalFinder extends Application {
    public static String USER_NAME = "";
    public static String USER_ID = "";
	public static final String HALAL_NAME_PREFERENCE = "halal_pref_name";
	public static final String HALAL_USERID_PREFERENCE = "halal_pref_userid";
	public static final String HALAL_EMAIL_PREFERENCE = "halal_pref_email";

	/**
	 * Refreshes USER_NAME and USER_ID as a side effect, so either field becomes null when its
	 * preference entry is missing.
	 */
	public static boolean hasValidCredentials(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		USER_NAME = settings.getString(HALAL_NAME_PREFERENCE, null);
		USER_ID = settings.getString(HALAL_USERID_PREFERENCE, null);
		return (USER_NAME != null && USER_ID != null);
	}
	
	public static boolean isSignedIn(Context context) {
		return hasValidCredentials(context);
	}
	
	public static void SignOut(Context context) {
		Utils.trackEvents(context, "UI-Event", "Sign Out", null, null);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.remove(HalalFinder.HALAL_NAME_PREFERENCE);
        prefEditor.remove(HalalFinder.HALAL_USERID_PREFERENCE);
        // commit writes synchronously, so a later isSignedIn call already sees both entries gone.
        prefEditor.commit();
	}
}
