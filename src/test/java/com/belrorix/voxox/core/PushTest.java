/*
 * Feeds push intents through GcmBroadcastReceiver to GcmIntentService the way the platform would,
 * then reads what the service started. SessionTest.startedServices drains Robolectric's
 * started-service queue, so each check sees only the services started since the previous drain.
 * Each delivery gets a new push id because a repeated id is dropped. The push call test drives
 * PushCallService with a sequence of action intents and moves the scheduler clock to reach its
 * ring timeout.
 */
package com.belrorix.voxox.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.receivers.GcmBroadcastReceiver;
import com.belrorix.voxox.services.GcmIntentService;
import com.belrorix.voxox.services.GetCallHistoryIntentService;
import com.belrorix.voxox.services.GetDataSummaryIntentService;
import com.belrorix.voxox.services.GetMessagesHistoryIntentService;
import com.belrorix.voxox.services.PushCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

/**
 * A GCM push reaches GcmIntentService through GcmBroadcastReceiver and is acted on by type; a push
 * call rings through PushCallService until the user acts, the server stops it or it is missed.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Builds a GCM receive intent. The text and data extras are added only when given, so a push
     * can carry a plain text message, a JSON event under data, or both.
     */
    private static Intent push(String id, String text, String data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("id", id);
        if (text != null) intent.putExtra("text", text);
        if (data != null) intent.putExtra("data", data);
        return intent;
    }

    /** Delivers the push as GCM does and runs the service it starts. */
    private static void deliver(Application app, Intent push) {
        // The receiver only forwards the push. The forwarded intent is taken off the queue,
        // checked, and then handled synchronously on this thread by building the intent service
        // directly.
        new GcmBroadcastReceiver().onReceive(app, push);
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), forwarded.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, forwarded).create().handleIntent();
    }

    @Test
    public void pushesAreActedOnByType() {
        Application app = RuntimeEnvironment.getApplication();

        // While logged out, a push starts nothing.
        deliver(app, push("1", "hello", null));
        assertTrue(SessionTest.startedServices(app).isEmpty());

        Fixtures.logIn(app);
        deliver(app, push("2", "hello", null));
        // A text push while logged in refreshes the data summary, the message history and the call
        // history, in that order.
        assertEquals(Arrays.asList(GetDataSummaryIntentService.class.getName(),
                GetMessagesHistoryIntentService.class.getName(),
                GetCallHistoryIntentService.class.getName()), SessionTest.startedServices(app));

        deliver(app, push("2", "hello", null));
        assertTrue("a repeated push is dropped", SessionTest.startedServices(app).isEmpty());

        // An event push names its type in the e field of its JSON data; a call history event
        // refreshes only the call history.
        deliver(app, push("3", null, "{\"e\":\"EVENT_CALL_HISTORY\"}"));
        assertEquals(Arrays.asList(GetCallHistoryIntentService.class.getName()), SessionTest.startedServices(app));

        deliver(app, push("4", null, "{\"e\":\"EVENT_STOP_RING\"}"));
        // A stop-ring event is passed on to PushCallService as its stop action instead of being
        // handled in the intent service.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(PushCallService.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.belrorix.voxox.services.PushCallService.pushStopRing", stop.getAction());
    }

    /**
     * An account change re-authenticates with the stored password against the API replacement: the
     * user stays logged in and the account is refreshed.
     */
    @Test
    public void accountChangeReauthenticatesAndKeepsTheUserIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Fixtures.reset();
        Fixtures.newAccount(app);
        // Drains the services started while setting up the account, so the assertion sees only
        // those started after the push.
        SessionTest.startedServices(app);
        deliver(app, push("5", null, "{\"e\":\"EVENT_ACCOUNT_CHANGE\"}"));
        // Waits for background tasks, including the re-authentication request, to complete.
        Fixtures.awaitTasks();
        assertTrue(SessionManager.INSTANCE.isLoggedIn(app));
        assertTrue("refreshed after the login", SessionTest.startedServices(app).contains(GetDataSummaryIntentService.class.getName()));
    }

    @Test
    public void pushCallRingsUntilMissed() {
        Application app = RuntimeEnvironment.getApplication();
        // Collects every local broadcast with the stop-ring action sent from now on, which is how
        // the ring timeout is observed.
        List<Intent> told = Fixtures.localBroadcasts("com.belrorix.voxox.services.PushCallService.pushStopRing");

        Intent incoming = new Intent("com.belrorix.voxox.services.PushCallService.sipCallNotificationReceived");
        incoming.putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallUri", "sip:15551234567@sip.service.example:443");
        incoming.putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallHttpListenerId", "listener-1");
        incoming.putExtra("com.belrorix.voxox.services.GcmIntentService.ringDuration", "20000");
        // The service starts with the incoming-call intent, which carries the SIP URI, the
        // listener id and the ring duration in milliseconds as a string.
        ServiceController<PushCallService> service = Robolectric.buildService(PushCallService.class, incoming)
                .create().startCommand(0, 1);

        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("com.csipsimple.phone.action.INCALL", screen.getAction());
        // The call target drops the sip: scheme and prefixes pushcall, so "sip:15551234567@..."
        // becomes "pushcall15551234567@...".
        assertEquals("pushcall15551234567@sip.service.example:443", screen.getStringExtra("call_target"));
        assertEquals("listener-1", screen.getStringExtra("com.belrorix.voxox.services.GcmIntentService.pushCallHttpListenerId"));
        assertTrue(screen.getBooleanExtra("com.belrorix.voxox.services.GcmIntentService.pushCallNotificationReceived", false));

        // Starting the ring arms the timeout. At 19000 ms it is still within the 20000 ms
        // duration; at 21000 ms it has passed, so exactly one stop broadcast has been sent.
        service.withIntent(new Intent("com.belrorix.voxox.services.PushCallService.pushStartRing")).startCommand(0, 2);
        Fixtures.advance(19000);
        assertTrue(told.isEmpty());
        Fixtures.advance(2000);
        assertEquals("the ring time ran out", 1, told.size());

        // After the missed-call action, the service posts one notification and stops itself.
        service.withIntent(new Intent("com.belrorix.voxox.services.PushCallService.userMissedCall")).startCommand(0, 3);
        android.app.NotificationManager notifications =
                (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
