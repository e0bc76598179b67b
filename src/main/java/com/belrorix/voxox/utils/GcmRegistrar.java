/*
 * Wraps one GoogleCloudMessaging instance per context. register asks for an id with the sender id
 * from resources, and isRegistered checks the id that the instance reports.
 */
package com.belrorix.voxox.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.voicepass.R;

import java.io.IOException;

/**
 * Registers this device for push messages with Google Cloud Messaging. register() blocks, so it
 * is called off the main thread.
 */
public class GcmRegistrar {

    private final Context context;
    private final GoogleCloudMessaging gcm;

    public GcmRegistrar(Context context) {
        this.context = context;
        // getInstance is called once here, and every method reuses the result.
        this.gcm = GoogleCloudMessaging.getInstance(context);
    }

    /**
     * GCM needs Android 2.2 or later.
     */
    public boolean isDeviceSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public boolean isRegistered() {
        return !TextUtils.isEmpty(getRegistrationId());
    }

    /**
     * Returns whether a registration id was obtained.
     */
    public boolean register() {
        try {
            // Network failure is reported as false, not thrown; the returned id itself is not kept
            // here.
            return !TextUtils.isEmpty(gcm.register(context.getString(R.string.gcm_sender_id)));
        } catch (IOException e) {
            return false;
        }
    }

    public String getRegistrationId() {
        return gcm.getRegistrationId();
    }
}
