/*
 * Robolectric tests that drive SipManager against the app's SipService, bound in-process through
 * Calls, and open the tabs screen with the paid feature off. The first test walks through each
 * refusal in order on one service, clearing SipManager's throttle before every attempt that must
 * reach a later check. The second shows the recorded-calls button hidden and a direct tap on it
 * producing the upgrade toast without selecting it.
 */
package com.belrorix.voxox.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.ui.calls.RecentCallsFragment;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipProfile;
import com.csipsimple.service.SipService;
import com.voicepass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Calls that must not go out, and paid features that must stay closed.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFaultsTest {

    @Test
    public void callsAreRefusedWhenTheyMustNotGoOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calls.logIn(app);
        ServiceController<SipService> sip = Calls.sip(app);
        ISipService binder = Calls.binder(sip);

        // Calls.start has not run yet, so no registration exists; the call is refused and no call
        // session is created.
        assertFalse("the account is not registered yet", SipManager.INSTANCE.placeCall2(binder, "+15551234567"));
        assertEquals(0, binder.getCalls().length);

        Calls.start(sip);
        // Clears the 2.5 s throttle so this attempt is judged on registration alone.
        Calls.allowNextCall();
        assertTrue(SipManager.INSTANCE.placeCall2(binder, "+15551234567"));
        // No allowNextCall before this attempt, so the throttle from the call just placed refuses
        // it.
        assertFalse("a second tap within 2.5 s", SipManager.INSTANCE.placeCall2(binder, "+15551234567"));
        Calls.allowNextCall();
        // With the throttle cleared, the refusal now comes from the call still up, shown as the
        // ongoing-call toast.
        assertFalse("a call is already up", SipManager.INSTANCE.placeCall2(binder, "+15557654321"));
        assertEquals(app.getString(R.string.error_placecall_ongoing_call_exists), Fixtures.lastToast());
        Calls.allowNextCall();
        assertFalse("only the country code", SipManager.INSTANCE.placeCallOrRetry(binder, "+1", true));
        // Still only the single call placed above; none of the refused attempts added a session.
        assertEquals(1, binder.getCalls().length);

        app.getContentResolver().delete(SipProfile.a, null, null);
        Calls.allowNextCall();
        // After the delete above, the call is refused and the account-not-found toast is shown.
        assertFalse("no account", SipManager.INSTANCE.placeCallOrRetry(binder, "+15557654321", true));
        assertEquals(app.getString(R.string.error_user_account_not_found), Fixtures.lastToast());
    }

    @Test
    public void recordedCallsStayBehindTheirPaidFeatureGate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calls.logIn(app);
        // The flag is set before the screen is built.
        SessionManager.INSTANCE.setFeatureStatusTwo("FEATURE_DISABLED", app);
        VoxoxTabsActivity tabs = Calls.callsTab(app);
        assertEquals(android.view.View.INVISIBLE, tabs.findViewById(R.id.recent_calls_recorded).getVisibility());
        // The recent calls fragment is found under the tag "tab1".
        RecentCallsFragment calls = (RecentCallsFragment) tabs.getSupportFragmentManager().findFragmentByTag("tab1");
        // onClick is called directly with the button view, reaching the gate even while the button
        // is invisible.
        calls.onClick(tabs.findViewById(R.id.recent_calls_recorded));
        assertEquals(SessionManager.INSTANCE.getUpgradeMessageTwo(app), Fixtures.lastToast());
        assertFalse(tabs.findViewById(R.id.recent_calls_recorded).isSelected());
    }
}
