/*
 * Round-trips each kind of record through the shared DatabaseManager and reads it back: SMS and
 * chat messages, voicemail and call recordings, imported address-book contacts matched to app
 * users, groups with their messages, find-me numbers and per-number translation settings. Each
 * test writes through a save or sync method and then checks what a getter or cursor query returns.
 * Together the assertions fix how numbers in different formats are matched, how a repeated save
 * behaves and in what order rows come back. The tests rely on starting from an empty store, which
 * freshDatabase requests before every test.
 */
package com.belrorix.voxox.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.TestApp;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursor.MessageCursor2;
import com.belrorix.voxox.internal.datatypes.ChatMessage2;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.internal.datatypes.GroupMessage;
import com.belrorix.voxox.internal.datatypes.GroupMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.Direction;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.MessageTranslationProperties;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.internal.datatypes.SmsMessage;
import com.belrorix.voxox.internal.datatypes.ChatMessage;
import com.belrorix.voxox.internal.datatypes.MemberContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DatabaseManagerTest {

    /**
     * Every test works on this same instance, so the exact counts asserted below hold only if
     * Fixtures.reset empties the store beforehand.
     */
    private final DatabaseManager db = DatabaseManager.INSTANCE;

    @Before
    public void freshDatabase() throws Exception {
        Fixtures.reset();
    }

    @Test
    public void messagesAreSavedAndReadBack() {
        SmsMessage sms = new SmsMessage.SmsMessageBuilder()
                .setDirection(Direction.INBOUND).setSender("+1 (212) 555-0123").setRecipient("3105550000")
                .setBody("hello").setThread("srv-1").setTimestamp(1000L).setExpiry(5000L)
                .setStatus(MessageStatus.NEW).build2();
        ChatMessage2 chat = new ChatMessage2.Builder()
                .setDirection(Direction.OUTBOUND).setFromJid("7@chat.example").setToJid("8@chat.example")
                .setSender("3105550000").setRecipient("2125550123").setBody("hi there").setThread("srv-2")
                .setTimestamp(2000L).setExpiry(6000L).buildChat();

        // A first save of a new server id returns true; the repeat below returns false.
        assertTrue(db.saveMessage(sms));
        assertTrue(db.saveMessage(chat));
        // The same server id again updates the row instead of adding one.
        assertTrue(!db.saveMessage(sms.withStatus(MessageStatus.READ)));

        Message2 readSms = db.getMessageByTimestamp(1000L);
        assertEquals(MessageType.SMS, readSms.getType());
        assertEquals("hello", readSms.getBody());
        assertEquals("srv-1", readSms.getThread());
        assertEquals(Direction.INBOUND, readSms.getDirection());
        // The status reads READ, not NEW, because the second save with the same thread id
        // overwrote the first row.
        assertEquals(MessageStatus.READ, readSms.getStatus());
        // The sender saved as +1 (212) 555-0123 comes back as +12125550123, so punctuation and
        // spaces do not survive the store.
        assertEquals("+12125550123", readSms.getSender());

        // The cast holds because a row saved as ChatMessage2 is read back as one, with its jid
        // fields.
        ChatMessage2 readChat = (ChatMessage2) db.getMessageByTimestamp(2000L);
        assertEquals("hi there", readChat.getBody());
        assertEquals("8@chat.example", readChat.getToJid());

        // The thread of one number holds its SMS and its chat, oldest first.
        Cursor thread = db.getMessagesForContact("2125550123", VoxoxApp.getInstance());
        try {
            // Both rows match 2125550123 although the SMS holds it as a +1 sender and the chat as
            // a bare recipient, so matching spans direction and the country prefix.
            assertEquals(2, thread.getCount());
            MessageCursor2 rows = (MessageCursor2) thread;
            rows.moveToFirst();
            // The first row is the SMS at timestamp 1000, older than the chat at 2000; the cursor
            // hands back its body decoded.
            assertEquals("hello", rows.getDecodedBody());
        } finally {
            thread.close();
        }

        // The status is changed by timestamp, the same key getMessageByTimestamp reads by.
        db.updateMessageStatus(2000L, MessageStatus.PENDING);
        List<Message2> pending = db.getMessagesByStatusAndDirection(MessageStatus.PENDING, Direction.OUTBOUND);
        // Only the chat matches: it is OUTBOUND and now PENDING, while the SMS is INBOUND and
        // READ.
        assertEquals(1, pending.size());
        assertEquals("hi there", pending.get(0).getBody());
    }

    @Test
    public void voicemailKeepsItsFileAndDuration() {
        ChatMessage vm = new ChatMessage.Builder()
                .setDirection(Direction.INBOUND).setSender("2125550123").setRecipient("3105550000")
                .setType(MessageType.VOICEMAIL).setBody("").setThread("vm-1").setTimestamp(3000L).setFileName("vm-1.wav").setAttempts(42)
                .build();
        // The empty body is accepted; what this test checks is that the file name and attempts
        // count survive the save.
        assertTrue(db.saveMessage(vm));

        ChatMessage read = (ChatMessage) db.getMessageByTimestamp(3000L);
        assertEquals(MessageType.VOICEMAIL, read.getType());
        assertEquals("vm-1.wav", read.getFileName());
        // The attempts value set on the builder comes back unchanged.
        assertEquals(42, read.getAttempts());

        assertTrue(db.saveMessage(new ChatMessage.Builder().setType(MessageType.RECORDCALLS)
                .setDirection(Direction.INBOUND).setSender("2125550123").setRecipient("3105550000")
                .setBody("").setThread("rec-1").setTimestamp(4000L).setFileName("rec-1.wav").setAttempts(7)
                .build()));
        Cursor recordings = db.getMessagesByType(MessageType.RECORDCALLS);
        try {
            // Only the recording matches, not the voicemail saved earlier in this test, so the
            // query filters on the exact type.
            assertEquals(1, recordings.getCount());
        } finally {
            recordings.close();
        }
    }

    @Test
    public void contactsAreImportedAndMatchedWithUsers() {
        // Rows shaped like the platform's phone-data query, with contact id, name, number, type
        // and label columns, as addAllContacts reads them.
        MatrixCursor phones = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME,
                Phone.NUMBER, Phone.TYPE, Phone.LABEL});
        phones.addRow(new Object[]{12, "Ann Lee", "(212) 555-0123", Phone.TYPE_MOBILE, null});
        phones.addRow(new Object[]{40, "Bob Roe", "310-555-0100", Phone.TYPE_HOME, null});
        db.addAllContacts(phones);

        // Marks 2125550123 as belonging to user ann with id 8; Bob's number is not listed, so he
        // stays a plain contact.
        db.syncPhoneNumbers(Collections.singletonList(
                new MemberContact.Builder().setDid("2125550123").setUserName("ann").setUserId(8).build()));

        // Looked up in a third format, with +1 and spaces, yet it finds the row imported as (212)
        // 555-0123 with its Android id 12.
        PhoneNumber ann = db.getContactByNumber("+1 212 555 0123", -1);
        assertEquals("Ann Lee", ann.getName());
        assertEquals(12, ann.getAndroidId());
        assertEquals(8, ann.getVoxoxUserId());
        assertTrue(ann.isVoxox());
        assertEquals("Ann Lee", ann.getLookupName(VoxoxApp.getInstance()));

        PhoneNumber bob = db.getContactByNumber("3105550100", -1);
        assertEquals("Bob Roe", bob.getName());
        assertTrue(!bob.isVoxox());
    }

    @Test
    public void groupsAndTheirMessagesAreSavedAndReadBack() {
        // Arguments are id, name, status, invite type, announce flag and one further string; the
        // reads below check all but the last.
        db.saveGroupFields("g-1", "Friends", GroupInfo.GroupStatus.ACTIVE, 2, true, "code");
        GroupInfo group = db.getGroupById("g-1");
        assertNotNull(group);
        assertEquals("g-1", group.getGroupId());
        assertEquals("Friends", group.getName());
        assertEquals(2, group.getInviteType());
        assertTrue(group.isAnnounceMembers());
        // isActive follows from the ACTIVE status passed in.
        assertTrue(group.isActive());

        // The JSON is built with a NONE attachment and parsed back, and the group id and user id 8
        // must survive that trip before the message is saved.
        String json = GroupMessage.buildJsonString("g-1", 8, "hello group",
                new RichMessageData.RichMessageDataBuilder().setType(RichMessageData.RichMessageType.NONE).build(),
                "gm-1", 1700000000000L);
        GroupMessage2 message = GroupMessage2.fromJsonWithTimestamp(json, 1700000000000L);
        assertNotNull(message);
        assertEquals("g-1", message.getGroupId());
        assertEquals(8, message.getUserId());
        assertTrue(db.saveMessage(message));

        Cursor rows = db.getMessagesForGroup("g-1", VoxoxApp.getInstance());
        try {
            // The group query returns just this group's one row.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("hello group", ((MessageCursor2) rows).getDecodedBody());
        } finally {
            rows.close();
        }
    }

    @Test
    public void findMeNumbersAreSavedAndReadBackByPriority() {
        // Saved out of priority order: office has priority 2 and is disabled, home has priority 1
        // and never sets the enabled flag.
        db.saveFindMeNumbers(Arrays.asList(
                new FindMeNumber.Builder().setOffnetNumber("2125550199").setLabel("office").setPriority(2).setTimeout(15).setEnabled(false).build(),
                new FindMeNumber.Builder().setOffnetNumber("3105550100").setLabel("home").setPriority(1).setTimeout(20).build()));

        List<FindMeNumber> numbers = db.getFindMeNumbers();
        assertEquals(2, db.countFindMeNumbers());
        // home comes first because reads are ordered by priority, lowest first.
        assertEquals("3105550100", numbers.get(0).getOffnetNumber());
        assertEquals("home", numbers.get(0).getLabel());
        // Enabled although its builder never set the flag, so an unset flag reads back as enabled.
        assertTrue(numbers.get(0).isEnabled());
        assertEquals(20, numbers.get(0).getTimeout());
        assertEquals("office", numbers.get(1).getLabel());
        assertTrue(!numbers.get(1).isEnabled());
    }

    @Test
    public void translationSettingsAreSavedAndReadBack() {
        // A number with no saved settings still yields a non-null properties object, which is
        // filled in and saved.
        MessageTranslationProperties properties = db.getTranslationProperties("2125550123", null);
        properties.setUsedTranslations(12);
        properties.setOriginalLanguage("2125550123");
        properties.setEnabled(true);
        properties.setDisplayLanguage("en");
        properties.setFallbackLanguage("fr");
        properties.setTranslationScope(Direction.INBOUND);
        assertTrue(db.saveTranslationProperties(properties));

        // Read under +1 212 555 0123, which finds the settings saved under 2125550123.
        MessageTranslationProperties read = db.getTranslationProperties("+1 212 555 0123", null);
        assertTrue(read.isEnabled());
        assertEquals("fr", read.getFallbackLanguage());
        assertEquals(Direction.INBOUND, read.getTranslationScope());
        assertEquals(12, read.getUsedTranslations());

        read.setFallbackLanguage("de");
        // Saving settings that already exist also returns true, unlike saveMessage on an existing
        // row, and the new fallback replaces the old one.
        assertTrue(db.saveTranslationProperties(read));
        assertEquals("de", db.getTranslationProperties("2125550123", null).getFallbackLanguage());
    }
}
