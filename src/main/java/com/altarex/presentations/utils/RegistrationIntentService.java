package com.altarex.presentations.utils;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this device's push token and saves it as "deviceToken", which MainActivity sends with the
 * login. Either way it then broadcasts REGISTRATION_COMPLETE, and SENT_TOKEN_TO_SERVER tells the
 * receiver whether a token was saved.
 */
public class RegistrationIntentService extends IntentService {

    private static final String LOG_TAG = RegistrationIntentService.class.getSimpleName();

    /**
     * The push sender the token is issued for.
     */
    private static final String SENDER_ID = "AltaRexPresentations";

    public RegistrationIntentService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        try {
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            sharedPref.edit().putString("deviceToken", token).apply();
            sharedPref.edit().putBoolean(AltaRexPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (IOException e) {
            Log.d(LOG_TAG, "IO Exception: " + e);
            sharedPref.edit().putBoolean(AltaRexPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AltaRexPreferences.REGISTRATION_COMPLETE));
    }
}
