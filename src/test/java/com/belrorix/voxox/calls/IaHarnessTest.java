package com.belrorix.voxox.calls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belrorix.voxox.external.ia.activities.IACallActivity;
import com.belrorix.voxox.ui.calls.InCallActivity;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipCallSession;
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
    private final List<String> reported = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Calls.logIn(app);
        sip = Calls.sip(app);
        sip.get().onStartCommand(new Intent("com.csipsimple.service.SipService"), 0, 1);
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
        app.sendBroadcast(new Intent("com.belrorix.voxox.external.ia.ACTION_PLACE_CALL")
                .putExtra("INTENT_EXTRA_PHONE_NUMBER", "+15551234567").putExtra("INTENT_EXTRA_DURATION", 60000L));
        Calls.idle();
        Intent command = shadowOf(app).getNextStartedActivity();
        assertEquals(IACallActivity.class.getName(), command.getComponent().getClassName());
        Robolectric.buildActivity(IACallActivity.class, command).setup();
        Calls.advance(3000);
        Calls.advance(3500);
        assertEquals(5, Calls.onlyCall(binder).c());
        assertEquals(Arrays.asList("IDLE", "Calling", "Calling_Offhook"), reported);
    }

    @Test
    public void answerCallCommandTakesThePushedCall() throws Exception {
        app.sendBroadcast(new Intent("com.belrorix.voxox.external.ia.ACTION_ANSWER_CALL")
                .putExtra("INTENT_EXTRA_DURATION", 60000L).putExtra("INTENT_EXTRA_WAIT_TIME", 1000L)
                .putExtra("INTENT_EXTRA_PHONE_NUMBER", "+15557654321").putExtra("INTENT_EXTRA_NUMBER_MATCH", true)
                .putExtra("INTENT_EXTRA_LAST_10_DIGIT_MATCH", true));
        Calls.idle();
        Robolectric.buildActivity(IACallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Calls.advance(3000);

        SipCallSession pushed = new SipCallSession();
        pushed.callId = 0;
        pushed.callState = 2;
        pushed.incoming = true;
        pushed.remoteContact = "sip:15557654321@sip.service.example";
        Intent screen = new Intent("com.csipsimple.phone.action.INCALL").putExtra("call_info", pushed)
                .putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallNotificationReceived", true)
                .putExtra("call_target", "pushcall15557654321@sip.service.example")
                .putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallHttpListenerId", "listener-9");
        Robolectric.buildActivity(InCallActivity.class, screen).setup();
        Calls.idle();
        Calls.advance(1000);
        Calls.advance(3500);
        assertEquals("pushcall15557654321@sip.service.example", Calls.onlyCall(binder).e());
        assertEquals(Arrays.asList("IDLE", "Ringing", "Ringing_Offhook"), reported);
    }
}
