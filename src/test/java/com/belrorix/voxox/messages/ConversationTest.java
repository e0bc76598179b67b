/*
 * Drives UniversalMessagingActivity for one number through its inputs: the text box and send
 * button, activity results from the map and the contact picker, the location button, the delete
 * menu and incoming messages fed through MessagesManager. setUp logs in, starts the messaging
 * service, mounts external storage and captures the local SEND_SMS_MESSAGE broadcasts. Each test
 * can then check both the stored message, through Fixtures.lastMessage or threadCount, and what
 * the screen shows. The last test logs in as a fresh account instead, then lets background
 * services and the server deliver messages.
 */
package com.belrorix.voxox.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.TestApp;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import java.io.File;
import java.util.List;

/**
 * A conversation with one number: open it, send a text, a location and a contact card, delete it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ConversationTest {
    /**
     * Kept without a country code; incoming senders written as +1 followed by it still land in
     * this thread.
     */
    private static final String BOB = "5145550123";

    private Application app;
    /**
     * Collects each SEND_SMS_MESSAGE local broadcast sent after setUp, one per text handed off for
     * sending.
     */
    private List<Intent> smsToSend;

    @Before
    public void setUp() throws Exception {
        // Mounted so files such as the contact card can be written to the public media folder.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn(app);
        Fixtures.xmppService(app);
        smsToSend = Fixtures.localBroadcasts("com.belrorix.voxox.internal.MessagesManager.SEND_SMS_MESSAGE");
    }

    /**
     * Returns 0 while the adapter is not yet set, so it can be polled from the moment the thread
     * opens.
     */
    private static int rows(final UniversalMessagingActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void textToANumberGoesOutAsSmsAndShowsInTheThread() throws Exception {
        final UniversalMessagingActivity activity = Fixtures.openThread(BOB).get();
        assertEquals(0, rows(activity));

        ((EditText) activity.findViewById(R.id.UniversalMessaging_message_input)).setText("  Hello Bob ");
        activity.findViewById(R.id.UniversalMessaging_send_message).performClick();
        Fixtures.idle();

        Message2 sent = Fixtures.lastMessage(BOB);
        assertEquals(Message2.MessageType.SMS, sent.getType());
        // The surrounding spaces typed above are trimmed before the body is stored.
        assertEquals("Hello Bob", sent.getBody());
        assertEquals(Message2.Direction.OUTBOUND, sent.getDirection());
        // The input box is cleared after a send.
        assertEquals("", ((EditText) activity.findViewById(R.id.UniversalMessaging_message_input)).getText().toString());
        assertEquals(1, smsToSend.size());
        // The broadcast names the message by its timestamp, the key the store reads messages by.
        assertEquals(sent.getTimestamp(), smsToSend.get(0).getLongExtra("VoxoxInternalMessageKey", 0));
        // Rows appear asynchronously, hence the wait rather than a direct check.
        Fixtures.await(() -> rows(activity) == 1);
    }

    @Test
    public void blankTextIsNotSent() {
        UniversalMessagingActivity activity = Fixtures.openThread(BOB).get();
        ((EditText) activity.findViewById(R.id.UniversalMessaging_message_input)).setText("   ");
        activity.findViewById(R.id.UniversalMessaging_send_message).performClick();
        // A whitespace-only text stores nothing in the thread.
        assertEquals(0, Fixtures.threadCount(BOB));
    }

    @Test
    public void locationFromTheMapIsSentAsALocationMessage() {
        UniversalMessagingActivity activity = Fixtures.openThread(BOB).get();
        Intent fix = new Intent();
        fix.putExtra("myLocationLatitude", 45.5);
        fix.putExtra("myLocationLongitude", -73.6);
        fix.putExtra("myLocationAddress", "1 Main St\n");
        // Request code 500 with RESULT_OK is taken as the map's answer, and its latitude and
        // longitude extras become a location attachment.
        activity.onActivityResult(500, Activity.RESULT_OK, fix);

        RichMessageData location = Fixtures.lastMessage(BOB).getAttachment();
        assertEquals(RichMessageData.RichMessageType.LOCATION, location.getType());
        // Doubles are compared within 1e-9.
        assertEquals(45.5, location.getLatitude(), 1e-9);
        assertEquals(-73.6, location.getLongitude(), 1e-9);
    }

    @Test
    public void locationOffLeadsToTheSettings() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and network providers are switched off so the location button finds no
        // source.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        UniversalMessagingActivity activity = Fixtures.openThread(BOB).get();
        activity.findViewById(R.id.UniversalMessaging_rich_message_location).performClick();
        Fixtures.idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Confirming the dialog starts the system location settings screen.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void contactCardIsSentAsAVcard() throws Exception {
        UniversalMessagingActivity activity = Fixtures.openThread(BOB).get();
        // What the contact picker hands back.
        VCard picked = new VCard();
        picked.setFirstName("Carol");
        picked.setPhoneHome("TEL", "5145550999");
        picked.setPhoneHome("Voxox", "5145550998");
        Intent card = new Intent();
        // The card is handed over as the VCard's XML text under the VCARD extra, with request code
        // 900.
        card.putExtra("VCARD", picked.toXML().toString());
        activity.onActivityResult(900, Activity.RESULT_OK, card);

        Message2 sent = Fixtures.lastMessage(BOB);
        assertEquals(RichMessageData.RichMessageType.CONTACT, sent.getAttachment().getType());
        // The card ends up as a file in the public media folder for contact attachments; the last
        // listed file is read back as UTF-8.
        File[] cards = MediaStorageUtils.getPublicMediaDir(RichMessageData.RichMessageType.CONTACT).listFiles();
        String vcf = new String(java.nio.file.Files.readAllBytes(cards[cards.length - 1].toPath()), "UTF-8");
        assertTrue(vcf, vcf.contains("FN:Carol"));
        // Each label passed to setPhoneHome, custom ones included, becomes the TYPE of its TEL
        // line.
        assertTrue(vcf, vcf.contains("TEL;TYPE=TEL:5145550999"));
        assertTrue(vcf, vcf.contains("TEL;TYPE=Voxox:5145550998"));
    }

    @Test
    public void deletingTheThreadRemovesItsMessages() throws Exception {
        final UniversalMessagingActivity activity = Fixtures.openThread(BOB).get();
        ((EditText) activity.findViewById(R.id.UniversalMessaging_message_input)).setText("one");
        activity.findViewById(R.id.UniversalMessaging_send_message).performClick();
        Fixtures.await(() -> rows(activity) == 1);
        // The delete item is handled by the messages fragment in the container, so the fragment is
        // looked up and called directly.
        UniversalMessagingActivity.MessagesFragment fragment = (UniversalMessagingActivity.MessagesFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.UniversalMessaging_fragment_container);
        fragment.onOptionsItemSelected(Fixtures.menuItem(R.id.universalMessages_delete_messages));
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.idle();

        assertEquals(0, Fixtures.threadCount(BOB));
        // With its messages gone the conversation screen closes.
        assertTrue(activity.isFinishing());
    }

    /**
     * Unlike the helper in ConversationListTest, this goes through MessagesManager.processMessage,
     * so the open-thread display and notification handling run.
     */
    private static void receive(String from, String body, long when) {
        MessagesManager.INSTANCE.processMessage(new com.belrorix.voxox.internal.datatypes.SmsMessage.SmsMessageBuilder()
                .setDirection(Message2.Direction.INBOUND).setSender(from).setRecipient(Fixtures.MY_NUMBER)
                .setBody(body).setThread("srv-" + when).setTimestamp(when).setExpiry(when)
                .setStatus(Message2.MessageStatus.NEW).build2(), 1, true);
    }

    /** A text in the open thread just shows there; one from someone else is notified. */
    @Test
    public void incomingTextShowsInTheOpenThreadOrIsNotified() throws Exception {
        final UniversalMessagingActivity activity = Fixtures.openThread(BOB).get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Sender +1 plus BOB matches the thread opened under the bare number, so it shows there
        // and posts no notification.
        receive("+1" + BOB, "Are you there?", 7000L);
        Fixtures.await(() -> rows(activity) == 1);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // A different number is notified instead of being added to the open thread.
        receive("+15145550888", "Carol here", 8000L);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        android.app.Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Tapping the notification opens that sender's thread.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UniversalMessagingActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getStringExtra("ContactPhoneNumber").endsWith("5145550888"));
        // The open thread still holds only its own message.
        assertEquals(1, rows(activity));
    }

    @Test
    public void typingShowsWhileTheContactComposes() {
        UniversalMessagingActivity activity = Fixtures.openThread(BOB).get();
        android.view.View typing = activity.findViewById(R.id.UniversalMessaging_incoming_message_typing_indication_layout);
        // A typing status shows the indicator; the active chat status below hides it again.
        activity.showRemoteTyping("(Typing)");
        Fixtures.idle();
        assertEquals(android.view.View.VISIBLE, typing.getVisibility());
        activity.showRemoteTyping(com.belrorix.voxox.utils.chat.xmpp.ChatStatus.STATUS_CHAT_ACTIVE);
        Fixtures.idle();
        assertEquals(android.view.View.GONE, typing.getVisibility());
    }

    /**
     * Through the API replacement: a text to another user's number goes out in the background
     * and is SENT; the answer the service receives comes into the thread with the history sync.
     */
    @Test
    public void smsRoundTripsThroughTheApi() throws Exception {
        // The new account's user id is used as the recipient number, and a second account plays
        // the other party.
        String bobNumber = Fixtures.logInAs(app, Fixtures.newAccount(app)).getUserId();
        String alice = Fixtures.newAccount(app);
        ActivityController<UniversalMessagingActivity> thread = Fixtures.openThread(bobNumber);
        final UniversalMessagingActivity activity = thread.get();
        ((EditText) activity.findViewById(R.id.UniversalMessaging_message_input)).setText("Hi Bob");
        activity.findViewById(R.id.UniversalMessaging_send_message).performClick();
        Fixtures.idle();
        // Runs the queued background services that send the text; afterwards it is SENT and has an
        // expiry set.
        Fixtures.runServices(app);
        Message2 sent = Fixtures.lastMessage(bobNumber);
        assertEquals(Message2.MessageStatus.SENT, sent.getStatus());
        assertTrue(sent.getExpiry() > 0);

        // Out of the thread, each text that comes in is notified, the second while the first is unread
        thread.pause();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Fixtures.serverSms(app, alice, bobNumber, "Hi Alice");
        Fixtures.await(() -> Fixtures.threadCount(bobNumber) == 2);
        // Each incoming text posts the notification with id 11.
        assertNotNull(shadowOf(notifications).getNotification(11));
        assertTrue("the next sync starts after it", com.belrorix.voxox.internal.SessionManager.INSTANCE.getLatestTimestamp(app) > 0);
        // Cleared so the next check only passes if the second text posts a fresh notification
        // while the first is still unread.
        notifications.cancelAll();
        Fixtures.serverSms(app, alice, bobNumber, "Still there?");
        Fixtures.await(() -> Fixtures.threadCount(bobNumber) == 3);
        assertNotNull(shadowOf(notifications).getNotification(11));

        // On resume the thread reloads and shows all three messages.
        thread.resume();
        Fixtures.await(() -> rows(activity) == 3);
        assertEquals("Still there?", Fixtures.lastMessage(bobNumber).getBody());
    }
}
