/*
 * Robolectric tests for the recent-calls tab. Before each test, setUp logs in through Calls, keeps
 * a SipService controller and writes two calls into the call log through SipManager.updateCallLog.
 * The tests open the tab and check rows through Calls.list, the count of new missed calls in the
 * call log, the services the app starts, the dialogs it shows and the log file of the test API
 * server. The last test logs in on that server, has it leave a voicemail, and follows the
 * voicemail through download, playback and the read status.
 */
package com.belrorix.voxox.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.ChatMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.services.GetMessagesHistoryIntentService;
import com.belrorix.voxox.services.UpdateCallStatusIntentService;
import com.belrorix.voxox.services.UpdateMessageStatusIntentService;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.calls.CallDetailsDialogFragment;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.f;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The recent-calls tab: the call log written from the server's history, its filters and search,
 * missed calls marked seen, calling back, call details, and voicemails played from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentCallsTest {

    private Application app;
    /**
     * The rowAndDetailsCallBack test uses this controller to hand started intents to the SIP
     * service and to get its binder.
     */
    private ServiceController<SipService> sip;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Calls.logIn(app);
        sip = Calls.sip(app);
        // the call history as GetCallHistoryIntentService writes it
        SipManager.INSTANCE.updateCallLog(app, call("uid-1", "15551112222", false, false, 1000));
        // Only this call is incoming, missed and unseen, so it is the one row that newMissedCalls
        // counts and the one whose seen status goes to the server.
        SipManager.INSTANCE.updateCallLog(app, call("uid-2", "15553334444", true, true, 2000));
    }

    /**
     * For an incoming call the title is the user's own number and the subtitle is the other party;
     * an outgoing call has them the other way round. Seen is the inverse of missed, and updatedAt
     * carries a duration (the parsing test maps duration 61 to getUpdatedAt), here 65 for an
     * outgoing call and 0 for an incoming one.
     */
    private static SimpleCall call(String uid, String number, boolean incoming, boolean missed, long timestamp) {
        return new SimpleCall.Builder().setTitle(incoming ? "15550001111" : number).setSubtitle(incoming ? number : "15550001111")
                .setUid(uid).setIncoming(incoming).setMissed(missed).setSeen(!missed)
                .setCreatedAt(timestamp).setUpdatedAt(incoming ? 0 : 65).setLevel(2).build();
    }

    private static int newMissedCalls(Application app) {
        // Counts the rows the query returns with type 3 (CallLog.Calls.MISSED_TYPE) and NEW equal
        // to 1.
        Cursor c = app.getContentResolver().query(f.a, null, CallLog.Calls.TYPE + " = 3 AND " + CallLog.Calls.NEW + " = 1", null, null);
        try {
            return c.getCount();
        } finally {
            // The cursor is closed in finally so that it is released even if getCount throws.
            c.close();
        }
    }

    @Test
    public void listFiltersAndSearches() throws Exception {
        VoxoxTabsActivity tabs = Calls.callsTab(app);
        // The count 2 matches the two calls written in setUp.
        Calls.list(tabs, 2);
        ((Spinner) tabs.findViewById(R.id.recent_calls_all)).setSelection(1);
        // Selection 1 of the spinner leaves one of the two calls in the list.
        Fixtures.idle();
        Calls.list(tabs, 1);

        ((Spinner) tabs.findViewById(R.id.recent_calls_all)).setSelection(0);
        Fixtures.idle();
        // Moving the spinner back to position 0 brings back both calls.
        Calls.list(tabs, 2);
        ((TextView) tabs.findViewById(R.id.search_calls_searchbox_text)).setText("");
        tabs.findViewById(R.id.search_calls_searchbox_layout).setVisibility(View.VISIBLE);
        // the search box reloads the list on every keystroke once the search is open
        ((com.belrorix.voxox.ui.calls.RecentCallsFragment) tabs.getSupportFragmentManager().findFragmentByTag("tab1"))
                .onOptionsItemSelected(Fixtures.menuItem(R.id.menuitem_search));
        ((TextView) tabs.findViewById(R.id.search_calls_searchbox_text)).setText("3334");
        // The text "3334" appears only in 15553334444, so one row remains.
        Fixtures.idle();
        Calls.list(tabs, 1);
    }

    /** Fault: the spinner's first selection put the list a voicemail notification opens back on All. */
    @Test
    public void voicemailNotificationOpensTheVoicemailList() throws Exception {
        VoxoxTabsActivity tabs = Robolectric.buildActivity(VoxoxTabsActivity.class,
                new Intent(app, VoxoxTabsActivity.class).putExtra("startTab", R.id.recent_calls_voicemail)).setup().get();
        // No voicemail is saved in this test, so the list is expected to be empty.
        Calls.list(tabs, 0);
        // Idling runs the spinner's deferred first selection, and the two checks below run after
        // it.
        Fixtures.idle();
        assertTrue(tabs.findViewById(R.id.recent_calls_voicemail).isSelected());
        assertEquals(0, Calls.list(tabs, 0).getAdapter().getCount());
    }

    @Test
    public void missedCallsAreMarkedSeenOnTheServer() throws Exception {
        // Before the tab opens, only uid-2 counts as new and missed.
        assertEquals(1, newMissedCalls(app));
        VoxoxTabsActivity tabs = Calls.callsTab(app);
        Calls.list(tabs, 2);
        // Only showing the list, with no click, clears the NEW flag.
        assertEquals(0, newMissedCalls(app));
        Intent update;
        boolean told = false;
        // The loop drains every started service and checks each UpdateCallStatusIntentService
        // intent it finds, while told makes sure at least one such intent was started.
        while ((update = shadowOf(app).getNextStartedService()) != null) {
            // The component check skips started intents that have no component set.
            if (update.getComponent() != null && UpdateCallStatusIntentService.class.getName().equals(update.getComponent().getClassName())) {
                assertEquals("uid-2", update.getStringExtra("updateCallUid"));
                assertTrue("seen goes to the server as true", update.getBooleanExtra("updateCallSeen", false));
                told = true;
            }
        }
        assertTrue(told);
    }

    @Test
    public void rowAndDetailsCallBack() throws Exception {
        VoxoxTabsActivity tabs = Calls.callsTab(app);
        ListView list = Calls.list(tabs, 2);
        // Clearing the started services first means runStarts below sees only what the click
        // started.
        shadowOf(app).clearStartedServices();
        // Row 1 is the call to 15551112222, as the dialed address checked below shows.
        View row = list.getAdapter().getView(1, null, list);
        row.performClick();
        Calls.runStarts(app, sip);
        ISipService binder = Calls.binder(sip);
        // The assertion message is the same string that is tested, so a failure prints the address
        // that was dialed.
        assertTrue(Calls.onlyCall(binder).e(), Calls.onlyCall(binder).e().contains("5551112222@"));

        row.findViewById(R.id.RecentCalls_list_item_info).performClick();
        // Idling lets the fragment transaction that shows the details dialog run.
        Fixtures.idle();
        android.app.Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, details.findViewById(R.id.CallDetail_blocklayout).getVisibility());
        // For this call the details offer blocking and hide deleting.
        assertEquals(View.GONE, details.findViewById(R.id.CallDetail_deleteLayout).getVisibility());
    }

    /** Fault: the details dialog could not be restored, so turning the phone while it showed crashed. */
    @Test
    public void detailsShownWhenThePhoneTurnsCloseInstead() throws Exception {
        ActivityController<VoxoxTabsActivity> controller = Robolectric.buildActivity(VoxoxTabsActivity.class,
                new Intent(app, VoxoxTabsActivity.class).putExtra("startTab", R.id.recent_calls_all)).setup();
        ListView list = Calls.list(controller.get(), 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.RecentCalls_list_item_info).performClick();
        Fixtures.idle();
        // recreate() mimics a rotation, and afterwards the details fragment must be gone rather
        // than restored.
        controller.recreate();
        Fixtures.idle();
        assertNull(Fixtures.fragment(controller.get(), CallDetailsDialogFragment.class));
    }

    @Test
    public void voicemailIsPlayedAndMarkedRead() throws Exception {
        // Mounting external storage lets MediaStorageUtils supply the voicemail folder.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Timestamp 5000 is the value getMessage(5000) uses at the end of the test to find this
        // voicemail again.
        ChatMessage voicemail = new ChatMessage.Builder().setFileName("vm-1.mp3").setAttempts(4).setType(Message2.MessageType.VOICEMAIL)
                .setDirection(Message2.Direction.INBOUND).setSender("15557654321").setRecipient("15550001111")
                .setBody("Call me back").setThread("vm-1").setTimestamp(5000).setStatus(Message2.MessageStatus.NEW).build();
        DatabaseManager.INSTANCE.saveMessage(voicemail);
        File file = new File(MediaStorageUtils.getFolderDir(app, Message2.MessageType.VOICEMAIL), "vm-1.mp3");
        // An empty file is enough here, because the ShadowMediaPlayer entry below gives its path a
        // duration of 4000 ms so that playback can prepare.
        new FileOutputStream(file).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));

        VoxoxTabsActivity tabs = Calls.callsTab(app);
        Calls.list(tabs, 2);
        // The Voicemail filter leaves only the saved voicemail, hence the count of 1.
        tabs.findViewById(R.id.recent_calls_voicemail).performClick();
        ListView list = Calls.list(tabs, 1);
        list.getAdapter().getView(0, null, list).performClick();
        Fixtures.idle();
        android.app.Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Call me back", ((TextView) details.findViewById(R.id.CallDetails_voicemail_transcript_message)).getText().toString());
        // This click moves the voicemail's status from NEW to READ.
        details.findViewById(R.id.voicemailViewStatus).performClick();
        Fixtures.idle();
        assertEquals(Message2.MessageStatus.READ, MessagesManager.INSTANCE.getMessage(5000).getStatus());
    }

    /**
     * A voicemail left on the API stand-in comes in with the message history, is downloaded and
     * played from the Voicemail list, and is marked read on the server.
     */
    @Test
    public void serverVoicemailIsDownloadedPlayedAndMarkedRead() throws Exception {
        // The returned user is the address that the server's voicemail is sent to.
        String user = Calls.serverLogIn(app, sip);
        Fixtures.admin("voicemail", "{\"to\": \"" + user + "\", \"from\": \"15557000009\", \"seconds\": 2}");
        // The history service runs synchronously here, so the voicemail is in the database before
        // the tab opens.
        Robolectric.buildIntentService(GetMessagesHistoryIntentService.class, new Intent()).create().handleIntent();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Every data source gets a 2000 ms duration, whatever file path the download ends up
        // using.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

        VoxoxTabsActivity tabs = Calls.callsTab(app);
        tabs.findViewById(R.id.recent_calls_voicemail).performClick();
        ListView list = Calls.list(tabs, 1);
        list.getAdapter().getView(0, null, list).performClick();
        Fixtures.idle();
        android.app.Dialog details = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.voicemailViewStatus).performClick();
        // Waiting for background tasks lets the download finish before the folder is listed.
        Fixtures.awaitTasks();
        File[] files = MediaStorageUtils.getFolderDir(app, Message2.MessageType.VOICEMAIL).listFiles();
        assertEquals(1, files.length);
        assertTrue("the recording came down", files[0].length() > 44);
        // The play button showing the pause drawable means playback started.
        assertEquals(R.drawable.message_voicemail_pause, shadowOf(((android.widget.ImageView)
                details.findViewById(R.id.UniversalMessaging_voicemail_play)).getDrawable()).getCreatedFromResId());

        Intent read;
        // The loop skips other started services until it reaches UpdateMessageStatusIntentService;
        // if none is queued, getNextStartedService returns null and the call on it throws, so the
        // test fails instead of spinning.
        while (!UpdateMessageStatusIntentService.class.getName().equals((read = shadowOf(app).getNextStartedService()).getComponent().getClassName())) {
        }
        Robolectric.buildIntentService(UpdateMessageStatusIntentService.class, read).create().handleIntent();
        // the account's id on the server, as the app keeps it
        assertTrue("marked read on the server", apiLogHas("updateMessageStatus account " + SessionManager.INSTANCE.getSipServer(app) + " ok"));
    }

    private static boolean apiLogHas(String line) throws java.io.IOException {
        // The log path is relative to the working directory that the tests run in.
        for (String logged : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("target/stubs/api.log"))) {
            // Matching only the end of each line ignores whatever the server writes before an
            // entry.
            if (logged.endsWith(line)) {
                return true;
            }
        }
        return false;
    }
}
