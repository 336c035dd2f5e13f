/*
 * Requests a push token for the sender in gcm_defaultSenderId on the IntentService worker thread,
 * then commits the token and the current version code together. On IOException nothing is written,
 * so any earlier values stay and the failure is only logged.
 */
package com.ixlefen.meeting.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.utils.DeviceUtils;

import java.io.IOException;

/**
 * Gets a push token and stores it with the app's version code in the "GCM" preferences, which
 * MainActivity.registerGcm reads to decide whether to register again.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getToken blocks on the network, which onHandleIntent allows because it runs off the
            // main thread.
            String token = InstanceID.getInstance(this)
                    .getToken(getString(R.string.gcm_defaultSenderId), "GCM");

            getSharedPreferences("GCM", MODE_PRIVATE).edit()
                    .putString("gcm_token", token)
                    .putInt("version_code", DeviceUtils.getVersionCode(this))
                    .commit();
        } catch (IOException e) {
            Log.i("RegistrationService", "Failed to get a token", e);
        }
    }
}
