/*
 * Sends the platform's outgoing-call broadcast as an ordered broadcast and reads what the app's
 * receivers left as result data. A null result means the call was cancelled.
 */
package com.belrorix.voxox.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrorix.voxox.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A native outgoing call is taken over once: the first broadcast is cancelled and the number
 * dialled again through ACTION_CALL, whose own broadcast then goes through untouched.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    /**
     * The number goes in as the initial result data. The final receiver runs after every other
     * receiver and records the result data they left; idle drains the looper so that has happened
     * before the value is returned.
     */
    private static String dial(Application app, String number) {
        final String[] result = new String[1];
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, 0, number, null);
        Fixtures.idle();
        return result[0];
    }

    @Test
    public void takesOverANativeCallOnce() {
        Application app = RuntimeEnvironment.getApplication();

        assertNull(dial(app, "5551234567"));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.fromParts("tel", "5551234567", null), call.getData());

        // The second dial, which stands for the app's own ACTION_CALL, keeps its number and starts
        // nothing.
        assertEquals("5551234567", dial(app, "5551234567"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
