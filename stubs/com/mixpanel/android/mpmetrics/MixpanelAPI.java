package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Mixpanel analytics SDK, with the obfuscated member names the callers use. There
 * is no analytics host here: one instance per token accepts the calls and sends nothing.
 */
public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();

    private final People people = new People();

    /**
     * The instance is keyed by token only and the context is ignored, while Mixpanel keys by token
     * and application context.
     */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = instances.get(token);
        if (api == null) {
            api = new MixpanelAPI();
            instances.put(token, api);
        }
        return api;
    }

    /** flush */
    public void a() {
    }

    /** identify */
    public void a(String distinctId) {
    }

    /** registerSuperProperties */
    public void a(JSONObject superProperties) {
    }

    /** track */
    public void a(String eventName, JSONObject properties) {
    }

    /** getPeople */
    public People c() {
        return people;
    }

    public static class People {
        /** identify */
        public void a(String distinctId) {
        }

        /** set */
        public void a(String name, String value) {
        }

        /** increment */
        public void a(String name, double value) {
        }

        /** append */
        public void b(String name, String value) {
        }

        /** trackCharge */
        public void a(double amount, JSONObject properties) {
        }

        /** setPushRegistrationId */
        public void b(String registrationId) {
        }
    }
}
