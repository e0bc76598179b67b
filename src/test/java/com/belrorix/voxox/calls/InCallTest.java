/*
 * Covers the in-call screen of an outgoing call. setUp logs in and starts the SIP service.
 * callScreen places a call through SipManager and builds InCallActivity from the intent that
 * followed, and addCall adds a second call through the contact search result. Each test presses
 * controls and then checks the AudioManager, the views, the last toast or what the binder reports.
 * The last three tests also log in through Calls.serverLogIn and change the account through
 * Fixtures.admin before using the screen.
 */
package com.belrorix.voxox.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.services.GetCallHistoryIntentService;
import com.belrorix.voxox.services.GetMessagesHistoryIntentService;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.ui.calls.EndCallCardActivity;
import com.belrorix.voxox.ui.calls.InCallActivity;
import com.belrorix.voxox.ui.calls.SearchContactsActivity;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;
import com.voicepass.R;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The call screen on an outgoing call: each in-call button does its own action on the call.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallTest {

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

    /** Places a call the way the keypad does and opens the screen the SIP service asks for. */
    private InCallActivity callScreen(String number) {
        // getNextStartedActivity takes the oldest launch not yet read, so the popped intent is the
        // call screen only if nothing else was started first; 3500 is the wait used before every
        // c() == 5 check here.
        assertTrue(SipManager.INSTANCE.placeCall2(binder, number));
        Intent screen = shadowOf(app).getNextStartedActivity();
        InCallActivity activity = Robolectric.buildActivity(InCallActivity.class, screen).setup().get();
        Fixtures.advance(3500);
        return activity;
    }

    /** The add-call button, and a number picked in the contact search it opens. */
    private void addCall(InCallActivity activity, String number) throws Exception {
        activity.findViewById(R.id.InCall_calling_add_call_button).performClick();
        // The click must start SearchContactsActivity, and its intent is kept so the result below
        // answers that exact request.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchContactsActivity.class.getName(), search.getComponent().getClassName());
        // Calls.allowNextCall runs before the result is delivered, so whatever it sets is in place
        // when the activity handles the picked number.
        Calls.allowNextCall();
        // receiveResult hands RESULT_OK and the phoneNumber extra back to the activity as the
        // search's result; this is what produces the second session the tests count.
        shadowOf(activity).receiveResult(search, android.app.Activity.RESULT_OK, new Intent().putExtra("phoneNumber", number));
    }

    @Test
    public void inCallButtonsEachDoTheirOwnAction() throws Exception {
        InCallActivity activity = callScreen("+15551234567");
        // The buttons are checked through the AudioManager: mute through the microphone flag, and
        // the speaker through the speakerphone flag.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        activity.findViewById(R.id.InCall_calling_mute_button).performClick();
        assertTrue("mute", audio.isMicrophoneMute());

        activity.findViewById(R.id.InCall_calling_keypad_button).performClick();
        // DialogFragment.show commits a fragment transaction that runs later, so the lookup by the
        // "dialog" tag waits for Fixtures.idle.
        Fixtures.idle();
        assertNotNull("keypad", activity.getSupportFragmentManager().findFragmentByTag("dialog"));

        activity.findViewById(R.id.InCall_calling_speaker_button).performClick();
        // The speaker button opens a route-choice dialog, and only the speaker entry inside that
        // dialog turns the speakerphone on.
        Dialog route = ShadowDialog.getLatestDialog();
        route.findViewById(R.id.InCallControls_speaker_button).performClick();
        Fixtures.idle();
        assertTrue("speaker", audio.isSpeakerphoneOn());

        // Without a paid plan the record click only toasts SessionManager's upgrade message two,
        // and the call goes on.
        activity.findViewById(R.id.InCall_calling_record_button).performClick();
        assertEquals("record stays behind its paid-feature gate",
                SessionManager.INSTANCE.getUpgradeMessageTwo(app), Fixtures.lastToast());

        activity.findViewById(R.id.InCall_calling_add_call_button).performClick();
        assertEquals(SearchContactsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Flip first asks for confirmation, and cancelling must bring back the normal media
        // controls.
        activity.findViewById(R.id.InCall_calling_flip_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.InCall_flip_call_confirmation_layout).getVisibility());
        activity.findViewById(R.id.flip_call_confirmation_CancelButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.incall_media_controls).getVisibility());

        assertEquals("no action hung the call up", 5, Calls.onlyCall(binder).c());
    }

    @Test
    public void dtmfKeypadSendsTheDigits() throws Exception {
        InCallActivity activity = callScreen("+15551234567");
        activity.findViewById(R.id.InCall_calling_keypad_button).performClick();
        Fixtures.idle();
        Dialog keypad = ShadowDialog.getLatestDialog();
        // The keys are pressed 1, 2, #, * in this order and must reach the service as one string,
        // 12#*, so the click order fixes the expected text.
        keypad.findViewById(R.id.button1).performClick();
        keypad.findViewById(R.id.button2).performClick();
        keypad.findViewById(R.id.buttonpound).performClick();
        keypad.findViewById(R.id.buttonstar).performClick();
        int callId = Calls.onlyCall(binder).a();
        assertTrue(binder.d(callId), binder.d(callId).contains("DTMF sent: 12#*"));
    }

    @Test
    public void volumeKeysSetTheCallVolume() throws Exception {
        InCallActivity activity = callScreen("+15551234567");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A known starting level of 3 makes the expected level after one press exactly 4;
        // onKeyDown returning true shows the activity consumed the key.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        int before = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void addedCallHoldsTheFirstAndTheWaitingBarSwapsThem() throws Exception {
        InCallActivity activity = callScreen("+15551234567");
        addCall(activity, "+15557654321");
        Fixtures.advance(3500);
        // Index 0 is the first call and index 1 the added one; the assertions depend on getCalls
        // keeping that order.
        SipCallSession[] calls = binder.getCalls();
        assertEquals(2, calls.length);
        assertTrue("first on hold", calls[0].l());
        assertEquals(5, calls[1].c());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inCallWaitingControls).getVisibility());

        // Clicking the waiting bar swaps the two calls, so the l() values of the two entries trade
        // places.
        activity.findViewById(R.id.inCallWaitingControls).performClick();
        Fixtures.idle();
        calls = binder.getCalls();
        assertFalse("first back", calls[0].l());
        assertTrue("second on hold", calls[1].l());
    }

    @Test
    public void mergeStaysBehindItsPaidFeatureGate() throws Exception {
        // The merge feature is disabled before the call screen is built; the merge button still
        // shows and only its click is gated.
        SessionManager.INSTANCE.setFeatureStatusFour("FEATURE_DISABLED", app);
        InCallActivity activity = callScreen("+15551234567");
        addCall(activity, "+15557654321");
        Fixtures.advance(3500);
        View merge = activity.findViewById(R.id.InCall_calling_merge_calls_button);
        assertEquals(View.VISIBLE, merge.getVisibility());
        merge.performClick();
        assertEquals(SessionManager.INSTANCE.getUpgradeMessageFour(app), Fixtures.lastToast());
    }

    @Test
    public void sasIsConfirmedToTheService() throws Exception {
        InCallActivity activity = callScreen("+15551234567");
        SipCallSession call = Calls.onlyCall(binder);
        // The SAS broadcast carries the session as call_info and the string to confirm as
        // EXTRA_SUBJECT. The positive button of the dialog it raises sends the confirmation to the
        // service, which is read back through d().
        activity.sendBroadcast(new Intent("com.csipsimple.service.SHOW_SAS").putExtra("call_info", call)
                .putExtra(Intent.EXTRA_SUBJECT, "ab12"));
        Fixtures.idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.idle();
        assertTrue(binder.d(call.a()).contains("SAS verified: yes"));
    }

    @Test
    public void endingTheCallShowsTheSummaryCard() throws Exception {
        InCallActivity activity = callScreen("+15551234567");
        // Ending moves c() from 5 to 6 and starts EndCallCardActivity, whose name view must show
        // the name extra of that intent.
        activity.findViewById(R.id.InCall_endButton).performClick();
        Fixtures.idle();
        assertEquals(6, Calls.onlyCall(binder).c());
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(EndCallCardActivity.class.getName(), card.getComponent().getClassName());

        ActivityController<EndCallCardActivity> summary = Robolectric.buildActivity(EndCallCardActivity.class, card).setup();
        assertEquals(card.getStringExtra("name"),
                ((android.widget.TextView) summary.get().findViewById(R.id.EndCallCard_name)).getText().toString());
        // With no further input, the card must be finishing once Fixtures.advance(3000) has run.
        Fixtures.advance(3000);
        assertTrue(summary.get().isFinishing());
    }

    /** An account of the API stand-in on the Premium plan, with its paid features fetched. */
    private void premiumAccount() throws Exception {
        // The plan is checked to be free before the upgrade, so an account that already starts on
        // Premium fails here instead of passing unnoticed.
        String user = Calls.serverLogIn(app, sip);
        assertEquals("the free plan records no calls", "FEATURE_DISABLED", SessionManager.INSTANCE.getFeatureStatusTwo(app));
        assertTrue(SessionManager.INSTANCE.getUpgradeMessageTwo(app).contains("Upgrade to Premium"));
        // The user returned by the login goes into the JSON body, so the plan change applies to
        // this test's account before Fixtures.refresh.
        Fixtures.admin("plan", "{\"user\": \"" + user + "\", \"plan\": \"Premium\"}");
        Fixtures.refresh();
    }

    @Test
    public void recordingGoesThroughTheRouterAndLandsInRecordedCalls() throws Exception {
        premiumAccount();
        InCallActivity activity = callScreen("+15551234567");
        activity.findViewById(R.id.InCall_calling_record_button).performClick();
        // Fixtures.awaitTasks lets the record request finish before t() and the recording
        // indicator are checked.
        Fixtures.awaitTasks();
        assertTrue("the SIP service records", Calls.onlyCall(binder).t());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inCallRecording).getVisibility());
        // Thread.sleep passes real wall-clock time, unlike Fixtures.advance, so the recording runs
        // for just over one second before the call ends.
        Thread.sleep(1100);
        activity.findViewById(R.id.InCall_endButton).performClick();
        // Each pass of the wait runs the messages history service again, and the wait ends once
        // exactly one RECORDCALLS message is stored.
        Fixtures.await(() -> {
            Robolectric.buildIntentService(GetMessagesHistoryIntentService.class, new Intent()).create().handleIntent();
            return DatabaseManager.INSTANCE.getMessagesByType(Message2.MessageType.RECORDCALLS).getCount() == 1;
        });
        VoxoxTabsActivity tabs = Calls.callsTab(app);
        tabs.findViewById(R.id.recent_calls_recorded).performClick();
        // The recorded-calls filter of the calls tab must then list that single recording.
        Calls.list(tabs, 1);
    }

    @Test
    public void mergedCallsBecomeAConferenceOnTheRouter() throws Exception {
        premiumAccount();
        InCallActivity activity = callScreen("+15551234567");
        addCall(activity, "+15557654321");
        Fixtures.advance(3500);
        activity.findViewById(R.id.InCall_calling_merge_calls_button).performClick();
        Fixtures.awaitTasks();
        // After the merge the header shows the conference label, yet the binder still reports two
        // separate call sessions.
        assertEquals(app.getString(R.string.info_conference_call),
                ((TextView) activity.findViewById(R.id.InCall_contact_name_display_name)).getText().toString());
        assertEquals(2, binder.getCalls().length);
    }

    @Test
    public void flipTransfersTheCallToTheReachMeNumbers() throws Exception {
        Calls.serverLogIn(app, sip);
        InCallActivity activity = callScreen("+15551234567");
        // With no reach-me numbers saved yet, the flip is refused with a toast, and cancel closes
        // the confirmation before the second try.
        activity.findViewById(R.id.InCall_calling_flip_button).performClick();
        activity.findViewById(R.id.flip_call_confirmation_OKButton).performClick();
        Fixtures.awaitTasks();
        assertEquals("You have no enabled reach-me numbers to transfer to", Fixtures.lastToast());
        activity.findViewById(R.id.flip_call_confirmation_CancelButton).performClick();

        // One enabled reach-me number is saved straight through the client API, and the request
        // must return 0 before the flip is retried.
        List<NameValuePair> reachMe = ApiRequestBuilder.saveFindMeNumbersParams(app, true, false, 0);
        ApiRequestBuilder.addReachMeNumber(reachMe, "0", true, "15559990000", "Desk");
        assertEquals(0, Fixtures.call(ServerConfig.getClientUrlNoSlash(), reachMe));
        activity.findViewById(R.id.InCall_calling_flip_button).performClick();
        activity.findViewById(R.id.flip_call_confirmation_OKButton).performClick();
        Fixtures.awaitTasks();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.incall_media_controls).getVisibility());
        Robolectric.buildIntentService(GetCallHistoryIntentService.class, new Intent()).create().handleIntent();
        // CallLog.Calls.TYPE 2 is the outgoing type, so the query counts the outgoing entries the
        // history service stored; exactly one, the flipped call, is expected, and the cursor is
        // closed after.
        Cursor log = app.getContentResolver().query(com.csipsimple.api.f.a, null, CallLog.Calls.TYPE + " = 2", null, null);
        assertEquals("the transferred call is in the history", 1, log.getCount());
        log.close();
    }
}
