package com.belrorix.voxox.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.services.GetCallHistoryIntentService;
import com.belrorix.voxox.services.GetMessagesHistoryIntentService;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.calls.InCallActivity;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * An incoming call on the call screen: answer, decline, listen first, ignore, or reply with a text.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private Application app;
    private ServiceController<SipService> sip;
    private ISipService binder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Calls.logIn(app);
        sip = Calls.sip(app);
        sip.get().onStartCommand(new Intent("com.csipsimple.service.SipService"), 0, 1);
        binder = Calls.binder(sip);
    }

    /** The call screen as PushCallService opens it for a pushed call. */
    private static Intent pushedCall(String listenerId) {
        SipCallSession call = new SipCallSession();
        call.callState = 2;
        call.incoming = true;
        call.remoteContact = "sip:15557654321@sip.service.example";
        call.callId = 0;
        call.listenerId = listenerId;
        Intent intent = new Intent("com.csipsimple.phone.action.INCALL");
        intent.putExtra("call_info", call);
        intent.putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallNotificationReceived", true);
        intent.putExtra("call_target", "pushcall15557654321@sip.service.example");
        intent.putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallHttpListenerId", listenerId);
        return intent;
    }

    private List<String> pushActions() {
        List<String> actions = new ArrayList<String>();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            actions.add(started.getAction());
        }
        return actions;
    }

    @Test
    public void sipCallArrivesAndIsAnswered() throws Exception {
        Calls.incoming(app, sip, "sip:15557654321@sip.service.example");
        Intent screen = shadowOf(app).getNextStartedActivity();
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, screen).setup().get();
        Calls.idle();
        View answerControls = activity.findViewById(R.id.inCallAnswerControls);
        assertEquals(View.VISIBLE, answerControls.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.incomingcall_media_controls).getVisibility());

        ((android.view.ViewGroup) answerControls).getChildAt(0).performClick();
        Calls.idle();
        assertEquals(5, Calls.onlyCall(binder).c());
        assertEquals(View.GONE, answerControls.getVisibility());
    }

    @Test
    public void pushedCallIsAnsweredThroughTheSipService() throws Exception {
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, pushedCall("listener-9")).setup().get();
        Calls.idle();
        assertTrue(pushActions().contains("com.belrorix.voxox.services.PushCallService.pushStartRing"));
        ((android.view.ViewGroup) activity.findViewById(R.id.inCallAnswerControls)).getChildAt(0).performClick();
        Calls.advance(3500);
        SipCallSession call = Calls.onlyCall(binder);
        assertEquals("pushcall15557654321@sip.service.example", call.e());
        assertEquals(5, call.c());
        assertTrue(pushActions().contains("com.belrorix.voxox.services.PushCallService.userTakeCall"));
    }

    @Test
    public void declineClearsThePushedCall() {
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, pushedCall("listener-9")).setup().get();
        Calls.idle();
        pushActions();
        ((android.view.ViewGroup) activity.findViewById(R.id.inCallAnswerControls)).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(pushActions().contains("com.belrorix.voxox.services.PushCallService.userClearCall"));
    }

    @Test
    public void listenFirstShowsTheJoinBar() throws Exception {
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, pushedCall("listener-9")).setup().get();
        Calls.idle();
        activity.findViewById(R.id.InCall_calling_eavesdrop).performClick();
        Calls.advance(3500);
        assertEquals(5, Calls.onlyCall(binder).c());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voicemail_screen_join_call_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voicemailscreen_media_controls).getVisibility());
    }

    @Test
    public void pushedCallDuringACallCanBeIgnored() throws Exception {
        assertTrue(com.belrorix.voxox.protocols.sip.SipManager.INSTANCE.placeCall2(binder, "+15551234567"));
        org.robolectric.android.controller.ActivityController<InCallActivity> screen =
                Robolectric.buildActivity(InCallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        InCallActivity activity = screen.get();
        Calls.advance(3500);
        screen.newIntent(pushedCall("listener-9"));
        Calls.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.InCall_calling_ignore_layout).getVisibility());
        activity.findViewById(R.id.InCall_calling_ignore).performClick();
        Calls.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.incall_media_controls).getVisibility());
        assertEquals("the first call goes on", 5, Calls.onlyCall(binder).c());
    }

    @Test
    public void replyWithATextDeclines() {
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, pushedCall("listener-9")).setup().get();
        Calls.idle();
        activity.findViewById(R.id.InCall_message_response).performClick();
        Dialog replies = ShadowDialog.getLatestDialog();
        replies.findViewById(R.id.InCallControls_message_response_busy).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Calls the server places (stubs/servers.sh start): answered through the router and the SIP
     * leg, declined, heard first then joined, heard then left to voicemail, and missed; the call
     * history then holds them all, the missed ones under Missed.
     */
    @Test
    public void serverCallsAreAnsweredDeclinedHeardOrMissed() throws Exception {
        String user = Calls.serverLogIn(app, sip);
        Calls.xmpp(app);

        ActivityController<InCallActivity> screen = Calls.ring(app, sip, user, "15557000001");
        ((android.view.ViewGroup) screen.get().findViewById(R.id.inCallAnswerControls)).getChildAt(0).performClick();
        Calls.awaitTasks();
        Calls.advance(1500);
        assertEquals("the SIP leg joins the answered call", 5, Calls.onlyCall(binder).c());
        screen.get().findViewById(R.id.InCall_endButton).performClick();
        screen.pause().stop().destroy();

        screen = Calls.ring(app, sip, user, "15557000002");
        ((android.view.ViewGroup) screen.get().findViewById(R.id.inCallAnswerControls)).getChildAt(1).performClick();
        Calls.awaitTasks();
        screen.pause().stop().destroy();

        screen = Calls.ring(app, sip, user, "15557000003");
        screen.get().findViewById(R.id.InCall_calling_eavesdrop).performClick();
        Calls.awaitTasks();
        Calls.advance(1500);
        screen.get().findViewById(R.id.InCall_joinButton).performClick();
        Calls.awaitTasks();
        screen.get().findViewById(R.id.InCall_endButton).performClick();
        screen.pause().stop().destroy();

        screen = Calls.ring(app, sip, user, "15557000004");
        screen.get().findViewById(R.id.InCall_calling_eavesdrop).performClick();
        Calls.awaitTasks();
        Calls.advance(1500);
        screen.get().findViewById(R.id.InCall_endButton).performClick();
        Calls.admin("hangup", "{\"httpListenerId\": \"" + listenerId(screen.get()) + "\"}");
        screen.pause().stop().destroy();

        screen = Calls.ring(app, sip, user, "15557000005");
        Calls.admin("hangup", "{\"httpListenerId\": \"" + listenerId(screen.get()) + "\"}");
        Calls.advance(30000);
        Calls.runStarts(app, sip);
        assertTrue("the ring time ran out", screen.get().isFinishing());

        Robolectric.buildIntentService(GetCallHistoryIntentService.class, new Intent()).create().handleIntent();
        Robolectric.buildIntentService(GetMessagesHistoryIntentService.class, new Intent()).create().handleIntent();
        assertEquals("the message left", 1, DatabaseManager.INSTANCE.getMessagesByType(Message2.MessageType.VOICEMAIL).getCount());
        VoxoxTabsActivity tabs = Robolectric.buildActivity(VoxoxTabsActivity.class,
                new Intent(app, VoxoxTabsActivity.class).putExtra("startTab", R.id.recent_calls_all)).setup().get();
        Calls.await("all five calls", () -> rows(tabs) == 5);
        ((android.widget.Spinner) tabs.findViewById(R.id.recent_calls_all)).setSelection(1);
        Calls.await("declined, left to voicemail and missed", () -> rows(tabs) == 3);
    }

    private static String listenerId(InCallActivity screen) {
        return screen.getIntent().getStringExtra("com.belrorix.voxox.services.GcmIntentService.pushCallHttpListenerId");
    }

    private static int rows(VoxoxTabsActivity tabs) {
        android.widget.ListView list = (android.widget.ListView) tabs.findViewById(android.R.id.list);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }
}
