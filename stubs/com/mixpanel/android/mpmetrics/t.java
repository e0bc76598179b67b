package com.mixpanel.android.mpmetrics;

import android.content.Context;

/**
 * Stand-in for the Mixpanel SDK's obfuscated instance factory: a(context, token) hands back the
 * same instance as MixpanelAPI.getInstance.
 */
public final class t {
    private t() {
    }

    public static MixpanelAPI a(Context context, String token) {
        return MixpanelAPI.getInstance(context, token);
    }
}
