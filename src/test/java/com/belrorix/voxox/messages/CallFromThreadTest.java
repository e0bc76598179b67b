/*
 * Drives a call placed from an open conversation through to the SIP service. The test logs in,
 * starts the messaging service, opens a thread for one number and picks the call menu item. It
 * then lets the queued service starts run and inspects the single call session the SIP service
 * holds.
 */
package com.belrorix.voxox.messages;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.TestApp;
import com.belrorix.voxox.calls.Calls;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;
import com.voicepass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Calling the contact from the conversation goes through the SIP service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CallFromThreadTest {

    @Test
    public void callTheContactFromTheConversation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calls.logIn(app);
        Fixtures.xmppService(app);
        // The controller is kept so the service's binder can be read after the call is placed.
        ServiceController<SipService> sip = Calls.sip(app);
        UniversalMessagingActivity thread = Robolectric.buildActivity(UniversalMessagingActivity.class,
                new Intent(app, UniversalMessagingActivity.class).putExtra("ContactPhoneNumber", "5145550123")).setup().get();
        // The menu callback is called directly with an item carrying the call id, so no options
        // menu has to be shown.
        thread.onOptionsItemSelected(Fixtures.menuItem(R.id.universalMessages_call));

        // The app starts the SIP service, which answers with SIP_START_COMPLETE.
        Calls.runStarts(app, sip);
        SipCallSession call = Calls.onlyCall(Calls.binder(sip));
        // Checked with contains, so whatever the SIP layer adds around the dialled digits still
        // passes; on failure the message shows the actual contact.
        assertTrue(call.getRemoteContact(), call.getRemoteContact().contains("5145550123"));
    }
}
