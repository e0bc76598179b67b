/*
 * Checks which SessionManager state survives a logout, and what the boot and upgrade receivers do
 * with a saved session. startedServices is shared with PushTest. It drains Robolectric's queue of
 * started services and names each one by its component class or, when the intent has none, by its
 * action.
 */
package com.belrorix.voxox.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.receivers.BootCompletedBroadcastReceiver;
import com.belrorix.voxox.receivers.UpgradeBroadcastReceiver;
import com.belrorix.voxox.services.XmppService;
import com.belrorix.voxox.ui.VoxoxTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Logout wipes the session and restarts at the tabs (which route to the chooser); boot and
 * upgrade log a saved session in again and schedule the heartbeat.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * The queue is emptied as it is read, so a second call returns only the services started in
     * between, and an empty list means nothing was started.
     */
    static List<String> startedServices(Application app) {
        List<String> names = new ArrayList<String>();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            names.add(started.getComponent() != null ? started.getComponent().getClassName() : started.getAction());
        }
        return names;
    }

    @Test
    public void logoutWipesSessionAndReturnsToStart() {
        Application app = RuntimeEnvironment.getApplication();
        Fixtures.logIn(app);
        SessionManager.INSTANCE.saveSessionKey(app, "registration-id", 7);
        assertTrue(SessionManager.INSTANCE.isLoggedIn(app));

        SessionManager2.INSTANCE.logout();

        assertFalse(SessionManager.INSTANCE.isLoggedIn(app));
        assertEquals("N/A", SessionManager.INSTANCE.getAccountName(app));
        assertNull(SessionManager.INSTANCE.getPhoneNumber(app));
        // The session key outlives the logout, while the account name falls back to "N/A" and the
        // phone number to null.
        assertEquals("registration-id", SessionManager.INSTANCE.getSessionKey(app));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(VoxoxTabsActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so no screen from the old session stays under the tabs; the
        // XMPP service is stopped as well.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(XmppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootAndUpgradeLogInAgain() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        new BootCompletedBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Without a session, boot schedules no alarm and starts no service.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(startedServices(app).isEmpty());

        Fixtures.logIn(app);
        new BootCompletedBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With a session, boot schedules an alarm and starts XmppService.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(startedServices(app).contains(XmppService.class.getName()));

        new UpgradeBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED));
        // A package-replaced broadcast also starts XmppService; the alarm queue is not checked
        // again here.
        assertTrue(startedServices(app).contains(XmppService.class.getName()));
    }
}
