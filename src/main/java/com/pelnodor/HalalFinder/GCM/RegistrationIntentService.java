/*
 * A background IntentService that gets a GCM token from InstanceID and registers it with the
 * server through GCMServerUtilities.register. The result is recorded in the default
 * SharedPreferences. On success the sent flag is set to true and the current app version is saved;
 * any exception sets the flag to false.
 */
package com.pelnodor.HalalFinder.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;
import com.pelnodor.HalalFinder.util.Settings;
import com.pelnodor.HalalFinder.util.Utils;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // The TAG passed to the superclass names the service's worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(Settings.GCM_SENDER_ID, "GCM", null);

            // Turns a false result into an exception, so one catch block records every failure.
            if (!GCMServerUtilities.register(RegistrationIntentService.this, token))
                throw new IOException("Registration failed");

            sharedPreferences.edit().putBoolean(Settings.SENT_TOKEN_TO_SERVER, true).apply();

            sharedPreferences.edit().putInt(Settings.PROPERTY_APP_VERSION, Utils.getAppVersion(RegistrationIntentService.this)).apply();
        } catch (Exception e) {
            sharedPreferences.edit().putBoolean(Settings.SENT_TOKEN_TO_SERVER, false).apply();
        }

    }

}
