/*
 * Exercises the broadcast command interface. setUp logs in, starts the SIP service and registers a
 * receiver that keeps every ACTION_RECEIVE_DATA report. Each test then sends a place or answer
 * command, builds the IACallActivity the command starts, and compares the full list of reports.
 * The list is compared with equals, so any extra, missing or reordered state report fails the
 * test.
 */
package com.belrorix.voxox.calls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.external.ia.activities.IACallActivity;
import com.belrorix.voxox.services.PushCallService;
import com.csipsimple.api.ISipService;
import com.csipsimple.service.SipService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The external test harness places or answers a call on its broadcasts and reports the call's
 * states back with ACTION_RECEIVE_DATA.
 */
@RunWith(RobolectricTestRunner.class)
public class IaHarnessTest {

    private Application app;
    private ServiceController<SipService> sip;
    private ISipService binder;
    /**
     * JUnit builds a fresh instance for each test, so this list starts empty every time; the
     * receiver appends reports in delivery order.
     */
    private final List<String> reported = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Calls.logIn(app);
        sip = Calls.start(Calls.sip(app));
        binder = Calls.binder(sip);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported.add(intent.getStringExtra("INTENT_EXTRA_DATA_RECEIVED"));
            }
        }, new IntentFilter("com.belrorix.voxox.external.ia.ACTION_RECEIVE_DATA"));
    }

    @Test
    public void placeCallCommandDialsAndReportsTheStates() throws Exception {
        // The duration is put as a long literal, 60000L; putExtra with an int literal would store
        // an Integer extra, which a long read does not return.
        app.sendBroadcast(new Intent("com.belrorix.voxox.external.ia.ACTION_PLACE_CALL")
                .putExtra("INTENT_EXTRA_PHONE_NUMBER", "+15551234567").putExtra("INTENT_EXTRA_DURATION", 60000L));
        Fixtures.idle();
        // Popping the next started activity both checks and consumes the command's launch, and the
        // popped intent is then used to build the activity itself.
        Intent command = shadowOf(app).getNextStartedActivity();
        assertEquals(IACallActivity.class.getName(), command.getComponent().getClassName());
        Robolectric.buildActivity(IACallActivity.class, command).setup();
        Fixtures.advance(3000);
        Fixtures.advance(3500);
        assertEquals(5, Calls.onlyCall(binder).c());
        // The three reports must arrive in exactly this order: IDLE first, then Calling, then
        // Calling_Offhook once the call is up.
        assertEquals(Arrays.asList("IDLE", "Calling", "Calling_Offhook"), reported);
    }

    @Test
    public void answerCallCommandTakesThePushedCall() throws Exception {
        app.sendBroadcast(new Intent("com.belrorix.voxox.external.ia.ACTION_ANSWER_CALL")
                .putExtra("INTENT_EXTRA_DURATION", 60000L).putExtra("INTENT_EXTRA_WAIT_TIME", 1000L)
                .putExtra("INTENT_EXTRA_PHONE_NUMBER", "+15557654321").putExtra("INTENT_EXTRA_NUMBER_MATCH", true)
                .putExtra("INTENT_EXTRA_LAST_10_DIGIT_MATCH", true));
        Fixtures.idle();
        Robolectric.buildActivity(IACallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Fixtures.advance(3000);

        Intent push = new Intent("com.belrorix.voxox.services.PushCallService.sipCallNotificationReceived")
                .putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallUri", "sip:15557654321@sip.service.example")
                .putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallHttpListenerId", "listener-9");
        // startCommand(0, 1) passes no flags and start id 1, delivering the push intent as if the
        // service had been started with it.
        Robolectric.buildService(PushCallService.class, push).create().startCommand(0, 1);
        Fixtures.idle();
        // This 1000 equals the INTENT_EXTRA_WAIT_TIME sent with the command, and the 3500 after it
        // is the same wait that precedes every c() == 5 check in these tests.
        Fixtures.advance(1000);
        Fixtures.advance(3500);
        assertEquals("pushcall15557654321@sip.service.example", Calls.onlyCall(binder).e());
        // The answered push is reported as Ringing states, not Calling ones, and again the whole
        // sequence must match in order.
        assertEquals(Arrays.asList("IDLE", "Ringing", "Ringing_Offhook"), reported);
    }
}
