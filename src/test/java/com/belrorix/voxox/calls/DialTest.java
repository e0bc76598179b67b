/*
 * Drives a dialed call from the keypad to a connected call screen. A logged-in app hosts
 * DialerFragment, and ten key clicks plus the call button go to the SIP service. The call is then
 * read back through the service binder, and the in-call screen is built from the intent the app
 * started. The screen intent must be popped before InCallActivity is built, because that intent is
 * what the activity is created with.
 */
package com.belrorix.voxox.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.ui.calls.DialerFragment;
import com.belrorix.voxox.ui.calls.InCallActivity;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;
import com.voicepass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The keypad: digits typed on the dialpad are called through the SIP service, and the call screen
 * is opened for the call and shows it connected.
 */
@RunWith(RobolectricTestRunner.class)
public class DialTest {

    @Test
    public void dialingFromTheKeypadPlacesTheCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calls.logIn(app);
        ServiceController<SipService> sip = Calls.sip(app);
        android.app.Activity host = Fixtures.show(new DialerFragment()).getActivity();

        // Every digit key once: each adds its own digit.
        int[] keys = {R.id.button2, R.id.button1, R.id.button0, R.id.button9, R.id.button8, R.id.button7,
                R.id.button6, R.id.button5, R.id.button4, R.id.button3};
        // The order of the keys array fixes the number: 2,1,0,9,8,7,6,5,4,3 types 2109876543, and
        // the service is expected to receive it as +12109876543.
        for (int key : keys) {
            host.findViewById(key).performClick();
        }
        host.findViewById(R.id.DialFragment_action_call).performClick();
        Calls.runStarts(app, sip);

        ISipService binder = Calls.binder(sip);
        SipCallSession call = Calls.onlyCall(binder);
        // The value itself is passed as the failure message, so a mismatch prints exactly what was
        // dialed.
        assertTrue(call.e(), call.e().contains("+12109876543@sip.service.example"));
        assertEquals(1, call.c());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("com.csipsimple.phone.action.INCALL", screen.getAction());

        InCallActivity inCall = Robolectric.buildActivity(InCallActivity.class, screen).setup().get();
        Fixtures.advance(3500);
        assertEquals(5, Calls.onlyCall(binder).c());
        assertEquals(View.VISIBLE, inCall.findViewById(R.id.incall_media_controls).getVisibility());
        assertEquals(View.VISIBLE, inCall.findViewById(R.id.elapsedTime).getVisibility());
        assertEquals(View.GONE, inCall.findViewById(R.id.inCallAnswerControls).getVisibility());
        // Non-digits are stripped and the first remaining digit dropped: a display of 1 followed
        // by 2109876543, in any formatting, leaves exactly the ten dialed digits.
        assertEquals("2109876543", ((TextView) inCall.findViewById(R.id.InCall_contact_name_display_name)).getText()
                .toString().replaceAll("[^0-9]", "").substring(1));
    }
}
