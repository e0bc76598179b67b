/*
 * Drives the location-sharing map screen under Robolectric with location permissions granted and
 * the GPS provider switched on. openMap prepares the shadow location service and builds the
 * screen. One test feeds the screen a simulated fix and checks that pressing send finishes it with
 * the coordinates. The other presses send before any fix and works both buttons of the dialog that
 * appears.
 */
package com.belrorix.voxox.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.TestApp;
import com.belrorix.voxox.ui.messages.MyLocationMapFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Share my location: the map screen takes the platform's fixes and hands the last one back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LocationTest {

    /**
     * Permissions and the enabled provider are set on the shadows before the activity is built, so
     * whatever the screen checks while setup() takes it through create, start and resume already
     * sees them; each call returns a fresh controller.
     */
    private ActivityController<MyLocationMapFragmentActivity> openMap() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyLocationMapFragmentActivity.class);
        intent.putExtra("VoxoxMyLocationMapContactDisplayTitle", "Bob");
        return Robolectric.buildActivity(MyLocationMapFragmentActivity.class, intent).setup();
    }

    @Test
    public void fixIsReturnedToTheConversation() {
        ActivityController<MyLocationMapFragmentActivity> controller = openMap();
        MyLocationMapFragmentActivity activity = controller.get();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(-73.6);
        // The fix carries the current time rather than zero, and simulateLocation pushes it
        // through the shadow LocationManager to whatever listeners are registered at that point.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        Fixtures.idle();

        // Pressing send after a fix finishes the screen with RESULT_OK and an intent holding the
        // fix; the extras are compared within 1e-9, and a missing extra would read as the default
        // 0 and fail.
        activity.sendMyLocationOnClick(null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(45.5, result.getDoubleExtra("myLocationLatitude", 0), 1e-9);
        assertEquals(-73.6, result.getDoubleExtra("myLocationLongitude", 0), 1e-9);
    }

    /** Before any fix the screen asks whether to stop; "Yes" closes it, "No" keeps waiting. */
    @Test
    public void noFixYetDialogButtons() {
        MyLocationMapFragmentActivity activity = openMap().get();
        activity.sendMyLocationOnClick(null);
        Fixtures.idle();
        // The dialog is found through the platform fragment manager under the tag dialog; its
        // negative button dismisses it and the screen stays open.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Fixtures.idle();
        assertFalse(activity.isFinishing());

        // A second press shows a new dialog, so it is looked up again rather than reusing the
        // dismissed one; its positive button then finishes the screen.
        activity.sendMyLocationOnClick(null);
        Fixtures.idle();
        dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.idle();
        assertTrue(activity.isFinishing());
    }
}
