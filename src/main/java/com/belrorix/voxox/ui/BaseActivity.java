/*
 * Gives every plain screen the same three asset fonts and a way to dismiss the soft keyboard. The
 * fonts are kept in static fields, so all activities in the process share one Typeface each.
 */
package com.belrorix.voxox.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Base of the app's plain (non-tab) screens: an action-bar activity that hands out the app fonts
 * from the assets, loaded once per process.
 */
public class BaseActivity extends SherlockActivity {
    /**
     * Static so a font loaded by one screen is reused by the next, instead of being read from the
     * assets again.
     */
    private static Typeface regularTypeface;
    private static Typeface boldTypeface;
    private static Typeface lightTypeface;

    public Typeface getRegularTypeface() {
        if (regularTypeface == null) {
            // Loaded lazily on first use; later calls from any activity return the cached object.
            regularTypeface = Typeface.createFromAsset(getAssets(), "PNR.ttf");
        }
        return regularTypeface;
    }

    public Typeface getBoldTypeface() {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(getAssets(), "PNSB.ttf");
        }
        return boldTypeface;
    }

    public Typeface getLightTypeface() {
        if (lightTypeface == null) {
            lightTypeface = Typeface.createFromAsset(getAssets(), "PNL.ttf");
        }
        return lightTypeface;
    }

    /**
     * Hides the soft keyboard from the focused view, if any.
     */
    public void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard without restricting how it was shown.
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
