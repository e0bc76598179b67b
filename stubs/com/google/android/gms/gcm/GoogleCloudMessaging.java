package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging. There is no push host here: register
 * makes a registration id locally and keeps it for this app, getRegistrationId returns it, and
 * getMessageType reads the intent as GCM does. Pushes arrive as the broadcast
 * com.google.android.c2dm.intent.RECEIVE with the push fields as string extras. Upstream sends have
 * no host to reach and are dropped.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Each call builds a new object here, unlike Play services, which hands back one shared
     * instance; the id still matches across objects because it lives in shared preferences.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Play services gets the id from Google's servers and can throw IOException; here it is made
     * locally, never throws IOException, and stays the same on later calls.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String id = getRegistrationId();
        if (id.length() == 0) {
            id = "APA91" + UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }

    /** The id made by register, or "" before it. */
    public String getRegistrationId() {
        return prefs().getString(KEY_REGISTRATION_ID, "");
    }

    /** Message type of a received push: its message_type extra, or a plain message without one. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    public void send(String to, String msgId, long timeToLive, Bundle data) throws IOException {
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
