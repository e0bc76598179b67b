package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Fiksu install-tracking SDK (obfuscated entry class n). There is no tracking host
 * here: the calls are accepted and nothing is sent.
 */
public final class n {
    private n() {
    }

    /** Starts tracking for the application. */
    public static void a(Application application) {
    }

    /** Registration event. */
    public static void a(Context context, String username) {
    }

    /** Purchase event of the given price and currency. */
    public static void a(Context context, String username, double price, String currency) {
    }
}
