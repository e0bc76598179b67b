/*
 * Builds VoxoxTabsActivity in both session states, and the chooser screen, then reads the started
 * intents to see where each leads. Tab selection while logged in goes through
 * controller.newIntent, which delivers an intent to the running activity rather than building a
 * new one. getCurrentTabIndex therefore shows how each kind of intent is routed.
 */
package com.belrorix.voxox.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.login.LoginActivity;
import com.belrorix.voxox.ui.login.SignUpLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: the launcher sends a user who is not logged in to the sign-up/login chooser,
 * whose buttons open the sign-up page in the browser or the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loggedOutStartEndsAtChooser() {
        // With no login set up through Fixtures, the tabs redirect to the chooser and finish.
        VoxoxTabsActivity tabs = Robolectric.buildActivity(VoxoxTabsActivity.class).setup().get();

        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SignUpLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void loggedInStartShowsTabsChosenByIntent() {
        Fixtures.logIn(RuntimeEnvironment.getApplication());
        ActivityController<VoxoxTabsActivity> controller = Robolectric.buildActivity(VoxoxTabsActivity.class).setup();
        VoxoxTabsActivity tabs = controller.get();
        // A plain start shows the first tab.
        assertEquals(0, tabs.getCurrentTabIndex());

        Intent voicemail = new Intent(tabs, VoxoxTabsActivity.class)
                .setAction("com.belrorix.voxox.ui.calls.RecentCallsActivity.INTENT_ACTION_NEW_VOICEMAIL_NOTIFICATION")
                .putExtra("startTab", com.voicepass.R.id.recent_calls_voicemail);
        // The voicemail notification action, with a startTab extra, selects tab 1.
        controller.newIntent(voicemail);
        assertEquals(1, tabs.getCurrentTabIndex());

        // A dial intent with a tel URI selects tab 2.
        controller.newIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5551234567")));
        assertEquals(2, tabs.getCurrentTabIndex());

        // The new-messages action brings the tabs back to index 0.
        controller.newIntent(new Intent("NewMessagesNotification"));
        assertEquals(0, tabs.getCurrentTabIndex());
    }

    @Test
    public void chooserOpensSignUpPageAndLogin() {
        SignUpLoginActivity chooser = Robolectric.buildActivity(SignUpLoginActivity.class).setup().get();

        chooser.findViewById(com.voicepass.R.id.action_signup_activity_signup_login).performClick();
        // The sign-up button starts a view intent for the sign-up site instead of an in-app
        // screen.
        Intent browser = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://extranet.service.example"), browser.getData());

        chooser.findViewById(com.voicepass.R.id.action_login_activity_signup_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        // Only the login button is checked as the one that ends the chooser.
        assertTrue(chooser.isFinishing());
    }
}
