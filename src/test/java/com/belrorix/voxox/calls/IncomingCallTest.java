/*
 * Covers calls arriving on the call screen from the SIP service (Calls.incoming), from a push
 * intent (Calls.pushedCall) and from the server (Calls.ring). Each test builds InCallActivity from
 * the resulting intent and presses answer, decline, eavesdrop, ignore or a text reply. It then
 * checks the views, the session the binder reports, or the PushCallService actions gathered by
 * pushActions. Child 0 of the answer controls answers and child 1 declines, and every test depends
 * on that child order.
 */
package com.belrorix.voxox.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.belrorix.voxox.Fixtures;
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

import org.junit.After;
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
        sip = Calls.start(Calls.sip(app));
        binder = Calls.binder(sip);
    }

    /** The answer tasks of a pushed call the server does not know retry for seconds: they end here. */
    @After
    public void endTasks() throws Exception {
        Fixtures.awaitTasks();
    }

    /**
     * Drains Robolectric's started-service queue in order. Each call empties it, so a later call
     * sees only services started since the previous one, and an empty list means nothing was
     * started.
     */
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
        // The incoming call starts the call screen itself, and that popped intent is what the
        // activity is built from.
        Intent screen = shadowOf(app).getNextStartedActivity();
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, screen).setup().get();
        Fixtures.idle();
        View answerControls = activity.findViewById(R.id.inCallAnswerControls);
        assertEquals(View.VISIBLE, answerControls.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.incomingcall_media_controls).getVisibility());

        ((android.view.ViewGroup) answerControls).getChildAt(0).performClick();
        // After child 0 is clicked, c() must read 5 and the answer row must be hidden.
        Fixtures.idle();
        assertEquals(5, Calls.onlyCall(binder).c());
        assertEquals(View.GONE, answerControls.getVisibility());
    }

    @Test
    public void pushedCallIsAnsweredThroughTheSipService() throws Exception {
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, Calls.pushedCall()).setup().get();
        Fixtures.idle();
        // Opening the screen for a pushed call starts PushCallService with pushStartRing before
        // any button is pressed.
        assertTrue(pushActions().contains("com.belrorix.voxox.services.PushCallService.pushStartRing"));
        ((android.view.ViewGroup) activity.findViewById(R.id.inCallAnswerControls)).getChildAt(0).performClick();
        Fixtures.advance(3500);
        SipCallSession call = Calls.onlyCall(binder);
        // The answered push shows up on the binder under the push URI's user and host prefixed
        // with pushcall, and PushCallService then receives userTakeCall.
        assertEquals("pushcall15557654321@sip.service.example", call.e());
        assertEquals(5, call.c());
        assertTrue(pushActions().contains("com.belrorix.voxox.services.PushCallService.userTakeCall"));
    }

    @Test
    public void declineClearsThePushedCall() {
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, Calls.pushedCall()).setup().get();
        Fixtures.idle();
        // The result is discarded only to empty the queue, so the check below sees just the
        // services started by the decline.
        pushActions();
        ((android.view.ViewGroup) activity.findViewById(R.id.inCallAnswerControls)).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(pushActions().contains("com.belrorix.voxox.services.PushCallService.userClearCall"));
    }

    @Test
    public void listenFirstShowsTheJoinBar() throws Exception {
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, Calls.pushedCall()).setup().get();
        Fixtures.idle();
        // Listening first still brings c() to 5, but it shows the join bar and the
        // voicemail-screen controls instead of the usual in-call ones.
        activity.findViewById(R.id.InCall_calling_eavesdrop).performClick();
        Fixtures.advance(3500);
        assertEquals(5, Calls.onlyCall(binder).c());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voicemail_screen_join_call_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voicemailscreen_media_controls).getVisibility());
    }

    @Test
    public void pushedCallDuringACallCanBeIgnored() throws Exception {
        assertTrue(com.belrorix.voxox.protocols.sip.SipManager.INSTANCE.placeCall2(binder, "+15551234567"));
        // The controller is kept, not just the activity, because newIntent below must reach this
        // same screen.
        org.robolectric.android.controller.ActivityController<InCallActivity> screen =
                Robolectric.buildActivity(InCallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        InCallActivity activity = screen.get();
        Fixtures.advance(3500);
        // Delivering the pushed call as a new intent to the running screen, while a call is
        // already up, is what brings up the ignore option.
        screen.newIntent(Calls.pushedCall());
        Fixtures.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.InCall_calling_ignore_layout).getVisibility());
        // Ignoring must leave the first call connected and still the only session on the binder.
        activity.findViewById(R.id.InCall_calling_ignore).performClick();
        Fixtures.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.incall_media_controls).getVisibility());
        assertEquals("the first call goes on", 5, Calls.onlyCall(binder).c());
    }

    @Test
    public void replyWithATextDeclines() {
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, Calls.pushedCall()).setup().get();
        Fixtures.idle();
        activity.findViewById(R.id.InCall_message_response).performClick();
        Dialog replies = ShadowDialog.getLatestDialog();
        // Picking the busy reply declines the call, so the screen must be finishing.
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
        ServiceController<com.belrorix.voxox.services.XmppService> xmpp = Fixtures.startXmpp();
        // The XMPP service must report a login before any server call is rung.
        Fixtures.await(() -> xmpp.get().getXmppManager().isLoggedIn());

        // The five rings each use their own caller number, 15557000001 to 15557000005. Each screen
        // is paused, stopped and destroyed before the next ring, so no screen outlives its call.
        ActivityController<InCallActivity> screen = Calls.ring(app, sip, user, "15557000001");
        ((android.view.ViewGroup) screen.get().findViewById(R.id.inCallAnswerControls)).getChildAt(0).performClick();
        Fixtures.awaitTasks();
        // The answer goes through awaitTasks first, and only after a further 1500 is the SIP leg
        // expected at c() == 5.
        Fixtures.advance(1500);
        assertEquals("the SIP leg joins the answered call", 5, Calls.onlyCall(binder).c());
        screen.get().findViewById(R.id.InCall_endButton).performClick();
        screen.pause().stop().destroy();

        screen = Calls.ring(app, sip, user, "15557000002");
        ((android.view.ViewGroup) screen.get().findViewById(R.id.inCallAnswerControls)).getChildAt(1).performClick();
        Fixtures.awaitTasks();
        screen.pause().stop().destroy();

        screen = Calls.ring(app, sip, user, "15557000003");
        screen.get().findViewById(R.id.InCall_calling_eavesdrop).performClick();
        Fixtures.awaitTasks();
        Fixtures.advance(1500);
        // The join button takes over the call that until now was only being heard.
        screen.get().findViewById(R.id.InCall_joinButton).performClick();
        Fixtures.awaitTasks();
        screen.get().findViewById(R.id.InCall_endButton).performClick();
        screen.pause().stop().destroy();

        screen = Calls.ring(app, sip, user, "15557000004");
        screen.get().findViewById(R.id.InCall_calling_eavesdrop).performClick();
        Fixtures.awaitTasks();
        Fixtures.advance(1500);
        screen.get().findViewById(R.id.InCall_endButton).performClick();
        // Here the heard call is ended and the server side is hung up by its listener id; this is
        // the call behind the one VOICEMAIL message counted at the end.
        Fixtures.admin("hangup", "{\"httpListenerId\": \"" + listenerId(screen.get()) + "\"}");
        screen.pause().stop().destroy();

        screen = Calls.ring(app, sip, user, "15557000005");
        // The fifth call gets no action on the screen; after the server hangup, advancing 30000 is
        // what the assertion below treats as the ring time running out.
        Fixtures.admin("hangup", "{\"httpListenerId\": \"" + listenerId(screen.get()) + "\"}");
        Fixtures.advance(30000);
        Calls.runStarts(app, sip);
        assertTrue("the ring time ran out", screen.get().isFinishing());

        // Both history services run once, so the database and the calls tab reflect all five
        // server calls.
        Robolectric.buildIntentService(GetCallHistoryIntentService.class, new Intent()).create().handleIntent();
        Robolectric.buildIntentService(GetMessagesHistoryIntentService.class, new Intent()).create().handleIntent();
        assertEquals("the message left", 1, DatabaseManager.INSTANCE.getMessagesByType(Message2.MessageType.VOICEMAIL).getCount());
        VoxoxTabsActivity tabs = Calls.callsTab(app);
        // The default list must show all five calls, and selecting spinner position 1 must then
        // leave three.
        Calls.list(tabs, 5);
        ((android.widget.Spinner) tabs.findViewById(R.id.recent_calls_all)).setSelection(1);
        Calls.list(tabs, 3);
    }

    private static String listenerId(InCallActivity screen) {
        // Reads the listener id from the extra the screen's intent carried, which Fixtures.admin
        // needs to name the server call to hang up.
        return screen.getIntent().getStringExtra("com.belrorix.voxox.services.GcmIntentService.pushCallHttpListenerId");
    }
}
