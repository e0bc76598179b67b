/*
 * Reads and writes the app's SQLite tables for messages, contact phone numbers, find-me numbers,
 * translation settings and message groups, always through the shared DatabaseHelper.getInstance().
 * Lookups either pass a where string to helper.query or run hand-built SQL through rawQuery, and
 * results come back as raw or wrapped cursors (MessageCursor2, ContactCursor, GroupMemberCursor
 * and others) or as lists built by ContactUtils. Many writes end by sending a
 * LocalBroadcastManager intent for messages, contacts or groups, sent after the database call
 * returns, so open screens can reload. Tables store the ordinals of MessageType, Direction,
 * MessageStatus, GroupStatus and ContactKind, so reordering those enums changes the meaning of
 * rows already on disk. Phone numbers are matched in the form PhoneNumbers.getLast10Digits
 * produces, which is also what phone_number.number and message.contact_did hold.
 */
package com.belrorix.voxox.internal.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.NotificationHelper;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.cursor.ChatCursor;
import com.belrorix.voxox.internal.database.cursor.ContactCursor;
import com.belrorix.voxox.internal.database.cursor.ContactNumberCursor;
import com.belrorix.voxox.internal.database.cursor.MessageCursor2;
import com.belrorix.voxox.internal.database.cursor.GroupCursor;
import com.belrorix.voxox.internal.database.cursor.GroupMemberCursor;
import com.belrorix.voxox.internal.database.cursor.MessageCursor;
import com.belrorix.voxox.internal.database.cursor.RoutingRuleCursor;
import com.belrorix.voxox.internal.datatypes.ChatMessage;
import com.belrorix.voxox.internal.datatypes.ChatMessage2;
import com.belrorix.voxox.internal.datatypes.FaxMessage;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.internal.datatypes.GroupInfo.GroupStatus;
import com.belrorix.voxox.internal.datatypes.GroupMember;
import com.belrorix.voxox.internal.datatypes.GroupMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.Direction;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.MessageTranslationProperties;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.internal.datatypes.SyncContact;
import com.belrorix.voxox.internal.datatypes.MemberContact;
import com.belrorix.voxox.internal.datatypes.XmppContact;
import com.belrorix.voxox.services.DeleteMessagesIntentService;
import com.belrorix.voxox.ui.contacts.ContactsActivity.ContactsListFragment.ContactsFilter;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.ContactUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.query.QueryStrings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jid.util.JidUtils;

/**
 * Facilitates database operations and provides helper methods for inserting data
 * and building custom queries.
 */

public enum DatabaseManager {

    /**
     * The single enum constant is the one shared instance. The enum declares no instance fields,
     * so every method works only on the database behind DatabaseHelper and on the arguments it is
     * given.
     */
    INSTANCE;

    private final static String TAG = DatabaseManager.class.getSimpleName();

    /**
     * Removes the database file named voxox_db. When a helper instance exists it is closed first,
     * which releases its connection before the file is deleted; with no helper the file is deleted
     * directly.
     */
    public void resetDatabase(Context context) {
        final DatabaseHelper helper = DatabaseHelper.getInstance();

        if (helper == null) {
            context.deleteDatabase("voxox_db");
        } else {
            helper.close();
            context.deleteDatabase("voxox_db");
        }
    }

    /**
     * Unlike resetDatabase, there is no null check on the helper here, so
     * DatabaseHelper.getInstance() must already return an instance before createDatabase is called
     * with the given context.
     */
    public void initializeDatabase(Context context) {
        final DatabaseHelper helper = DatabaseHelper.getInstance();
        helper.createDatabase(context);
    }

    /**
     * Builds a where clause from up to three filters, skipping any whose value is ALL and joining
     * the rest with AND, then reads column 0 of the single newest row by server_timestamp.
     * Example: CHAT, INBOUND, ALL gives "type=<CHAT ordinal> AND direction = <INBOUND ordinal>".
     * With all three set to ALL the where string stays empty and the newest row of the whole
     * message table is used. Returns 0 when no row matches or the cursor is null.
     */
    public long getLatestTimestamp(MessageType messageType, Direction direction, MessageStatus status) {
        Cursor cursor = null;
        try {
            String where = "";

            if (messageType != MessageType.ALL) {
                where += ("type=" + messageType.ordinal());
            }

            if (direction != Direction.ALL) {
                // The separator is added only when an earlier filter already wrote a condition, so
                // the clause never begins with AND even when the type filter is skipped.
                if (!where.equals("")) {
                    where += " AND ";
                }

                where += ("direction = " + direction.ordinal());
            }

            if (status != MessageStatus.ALL) {
                if (!where.equals("")) {
                    where += (" AND ");
                }

                where += ("status= " + status.ordinal());
            }

            cursor = DatabaseHelper.getInstance().query(
                    "message",
                    QueryStrings.TIMESTAMP_COLUMNS, where, null, null, null, "server_timestamp DESC", "1");
            long resultValue = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    resultValue = cursor.getLong(0);
                }
            }
            return resultValue;
        } finally {
            // The cursor is closed in finally, so it is released on both the normal return and an
            // exception thrown while reading.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks a message up by its device-side timestamp column, the same key the update methods
     * below use to find rows. At most one row is read even if several rows share a timestamp, and
     * null is returned when nothing matches.
     */
    public Message2 getMessageByTimestamp(long timestamp) {
        Message2 message = null;
        Cursor cursor = DatabaseHelper.getInstance().query(
                "message",
                QueryStrings.MESSAGE_COLUMNS,
                "timestamp=" + timestamp,
                null, null, null, null, "1");
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    message = ContactUtils.createMessage(new MessageCursor(cursor));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Returns every message with exactly this status and direction, oldest first by device
     * timestamp. Unlike getLatestTimestamp, ALL is not treated as a wildcard here; its ordinal is
     * compared like any other value.
     */
    public List<Message2> getMessagesByStatusAndDirection(MessageStatus status, Direction direction) {
        List<Message2> messages = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getInstance().query(
                "message",
                QueryStrings.MESSAGE_COLUMNS,
                "status = " + status.ordinal()
                        + " AND direction = " + direction.ordinal(),
                null, null, null, "timestamp ASC", null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // moveToFirst guards the do-while, so an empty result adds nothing and the
                    // first row is read before moveToNext advances.
                    do {
                        MessageCursor messageCursor = new MessageCursor(cursor);
                        Message2 message = ContactUtils.createMessage(messageCursor);
                        messages.add(message);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Reuses CONVERSATION_LIST_QUERY by plain text replacement: its " m.<not-deleted condition>"
     * fragment is swapped for a condition selecting NEW, non-voicemail, inbound rows. The
     * replacement only works while the constant contains that exact fragment, leading space
     * included; if it does not, replace changes nothing and the full conversation list comes back.
     */
    public List<Message2> getInboundMessages() {
        List<Message2> messages = new ArrayList<>();
        String query = QueryStrings.CONVERSATION_LIST_QUERY
                // Restrict the list to new inbound messages that are not voicemails
                .replace(" m." + QueryStrings.MESSAGE_NOT_DELETED_WHERE, " m." + QueryStrings.NEW_STATUS_WHERE
                        + " AND m.type != " + MessageType.VOICEMAIL.ordinal()
                        + " AND m.direction = " + Direction.INBOUND.ordinal() + " ");
        final Cursor cursor = DatabaseHelper.getInstance().rawQuery(query, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        MessageCursor messageCursor = new MessageCursor(cursor);
                        Message2 message = ContactUtils.createMessage(messageCursor);
                        messages.add(message);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Counts inbound rows with NEW status that also pass getVisibleMessageFilter, so message types
     * hidden by the user's notification settings are left out of the count.
     */
    public int countNewInboundMessages() {

        String query = "SELECT count(*) "
                + " FROM message WHERE ( "
                + "direction = " + Direction.INBOUND.ordinal()
                + " AND status = " + MessageStatus.NEW.ordinal()
                + " AND " + getVisibleMessageFilter(VoxoxApp.getInstance())
                + " ) ";

        return DatabaseHelper.getInstance().count(query, null);
    }

    /**
     * Same count limited to the voicemail type. If the visibility filter already excludes that
     * type, the conditions contradict each other and the result is 0.
     */
    public int countNewVoicemails() {

        String query = " SELECT count(*) "
                + " FROM message WHERE ( "
                + "direction = " + Direction.INBOUND.ordinal()
                + " AND status = " + MessageStatus.NEW.ordinal()
                + " AND type = " + MessageType.VOICEMAIL.ordinal()
                + " AND " + getVisibleMessageFilter(VoxoxApp.getInstance())
                + " ) ";


        return DatabaseHelper.getInstance().count(query, null);
    }

    /**
     * Unlike the two counts above, every inbound fax row that is not DELETED is counted, whatever
     * its status, and the visibility filter is not applied.
     */
    public int countNewFaxes() {

        String query = " SELECT count(*) "
                + " FROM message WHERE ( "
                + "direction = " + Direction.INBOUND.ordinal()
                + " AND status <> " + MessageStatus.DELETED.ordinal()
                + " AND type = " + MessageType.FAX.ordinal()
                + " ) ";


        return DatabaseHelper.getInstance().count(query, null);
    }

    /**
     * Same shape as countNewFaxes for the RECORDCALLS type: any status other than DELETED counts
     * and no visibility filter is applied.
     */
    public int countNewRecordedCalls() {

        String query = " SELECT count(*) "
                + " FROM message WHERE ( "
                + "direction = " + Direction.INBOUND.ordinal()
                + " AND status <> " + MessageStatus.DELETED.ordinal()
                + " AND type = " + MessageType.RECORDCALLS.ordinal()
                + " ) ";

        return DatabaseHelper.getInstance().count(query, null);
    }

    /**
     * Matches message.contact_did, which saveMessage fills with the last ten digits of the display
     * address, so the given number is normalised the same way before querying.
     */
    public Cursor getMessagesForContact(String number, Context context) {
        String contentNumber = number;
        MessageCursor2 conversationCursor = null;

        contentNumber = PhoneNumbers.getLast10Digits(contentNumber);

        // When the normalised form is shorter than 3 characters, the raw input is used instead if
        // it is longer than 1 character; a raw input of 0 or 1 characters returns null without
        // querying.
        if (contentNumber.length() < 3) {
            if (number.length() > 1) {
                contentNumber = number;
            } else {
                return conversationCursor;
            }
        }

        // The number is bound as a parameter while the visibility filter is appended as SQL text.
        // Rows come oldest first by server time, and the returned cursor stays open for the caller
        // to close.
        String where = "contact_did = ?"
                + " AND " + getVisibleMessageFilter(context);

        Cursor cursor = DatabaseHelper.getInstance().query("message",
                QueryStrings.MESSAGE_COLUMNS, where, new String[]{contentNumber}, null, null, "server_timestamp ASC", null);

        if (cursor != null) {
            conversationCursor = new MessageCursor2(cursor);
        }

        return conversationCursor;
    }


    /**
     * Starts from the not-deleted condition and appends one "AND type != n" for each notification
     * setting that SessionManager reports as disabled, so between zero and three message types are
     * removed. The columns carry no table prefix, so the result fits single-table queries on
     * message; joined queries use getVisibleMessageFilterPrefixed.
     */
    public String getVisibleMessageFilter(Context context) {
        String filter = QueryStrings.MESSAGE_NOT_DELETED_WHERE + " ";

        if (!SessionManager.INSTANCE.isVoicemailNotificationEnabled(context)) {
            filter += " AND type != " + MessageType.RECORDCALLS.ordinal() + " ";
        }

        if (!SessionManager.INSTANCE.isCallNotificationEnabled(context)) {
            filter += " AND type != " + MessageType.VOICEMAIL.ordinal() + " ";
        }

        if (!SessionManager.INSTANCE.isMessageNotificationEnabled(context)) {
            filter += " AND type != " + MessageType.FAX.ordinal() + " ";
        }

        return filter;
    }

    /**
     * Produces the same conditions as getVisibleMessageFilter with every column qualified as "m.",
     * for queries that alias message as m. The two methods have to change together, otherwise
     * unread counts and the lists built from joined queries apply different rules.
     */
    public String getVisibleMessageFilterPrefixed(Context context) {

        final String prefix = "m.";

        String filter = " " + prefix + QueryStrings.MESSAGE_NOT_DELETED_WHERE + " ";

        if (!SessionManager.INSTANCE.isVoicemailNotificationEnabled(context)) {
            filter += " AND " + prefix + "type != " + MessageType.RECORDCALLS.ordinal() + " ";
        }

        if (!SessionManager.INSTANCE.isCallNotificationEnabled(context)) {
            filter += " AND " + prefix + "type != " + MessageType.VOICEMAIL.ordinal() + " ";
        }

        if (!SessionManager.INSTANCE.isMessageNotificationEnabled(context)) {
            filter += " AND " + prefix + "type != " + MessageType.FAX.ordinal() + " ";
        }

        return filter;
    }

    /**
     * Joins each message to phone_number rows: through contact_did when it is set, otherwise
     * through a LIKE of the row's xmpp_jid inside from_jid for direction 0 or inside to_jid for
     * direction 1. Only rows whose number sits in the requested cm_group are kept. GROUP BY m._id
     * collapses a message matched by several numbers of the same group into one row, and
     * pn.android_id is also selected as _id.
     */
    public Cursor getMessagesForContactGroup(int cmGroup, Context context) {
        String query = "SELECT pn.android_id AS _id,"
                + " pn.cm_group, pn.android_id, pn.number, pn.is_voxox, m._id, m.direction, m.type,"
                + " m.body, m.status, m.translated, m.from_did, m.to_did,"
                + " m.from_jid, m.to_jid, m.to_group_id, m.from_user_id, m.duration,"
                + " m.file_local, m.thumbnail_local, m.timestamp, m.server_timestamp,"
                + " m.delivered, m.read, m.message_id"
                + " FROM message m"
                + " LEFT JOIN phone_number pn "
                + "  ON ( m.contact_did IS NOT NULL AND m.contact_did = pn.number )"
                + " OR ( m.contact_did IS NULL     AND m.direction = 0 AND m.from_jid LIKE '%' || pn.xmpp_jid || '%' )"
                + " OR ( m.contact_did IS NULL     AND m.direction = 1 AND m.to_jid   LIKE '%' || pn.xmpp_jid || '%' )"
                + " WHERE pn.cm_group = ? AND " + getVisibleMessageFilterPrefixed(context)
                + "GROUP BY m._id "
                + "ORDER BY server_timestamp ASC ";
        // Returns null only when rawQuery returned null; otherwise the caller owns the wrapped
        // cursor and must close it.
        final Cursor cursor = DatabaseHelper.getInstance().rawQuery(query, new String[]{String.valueOf(cmGroup)});
        if (cursor != null) {
            return new MessageCursor2(cursor);
        } else {
            return null;
        }
    }

    /**
     * Reads a group thread: messages addressed to the group id, joined to the group row for
     * group_name, to the sender's member row for nickname and color, and to phone_number by
     * voxox_userid for the sender's name. GROUP BY m._id keeps one row per message when a user id
     * is stored on several phone_number rows, and rows are ordered oldest first by server time.
     */
    public Cursor getMessagesForGroup(String currentGroupId, Context context) {
        // @formatter:off
        String sql = "SELECT m. _id, direction, type, m.status, body, translated, from_did, to_did, from_jid, to_jid, to_group_id, from_user_id, duration, file_local, thumbnail_local, timestamp, server_timestamp, read, delivered, message_id, pn.name, nickname, color, gmg.name AS group_name"
                + " FROM message m"
                + " LEFT JOIN group_message_group  gmg ON  ( m.to_group_id = gmg.group_id )"
                + " LEFT JOIN group_message_member gmm ON  ( m.to_group_id = gmm.group_id AND  m.from_user_id = gmm.user_id  )"
                + " LEFT JOIN phone_number         pn  ON m.from_user_id = pn.voxox_userid"
                + " WHERE m.to_group_id = ? "
                + " AND " + getVisibleMessageFilterPrefixed(context)
                + "GROUP BY m._id ORDER BY m.server_timestamp ASC ";

        // @formatter:on

        final Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql, new String[]{String.valueOf(currentGroupId)});

        return new MessageCursor2(cursor);
    }

    /**
     * Returns an open cursor, newest first by server time, over every message of one type whose
     * status is not 9; the caller must close it.
     */
    public Cursor getMessagesByType(MessageType type) {
        Cursor cursor = DatabaseHelper.getInstance().query(
                "message",
                QueryStrings.MESSAGE_COLUMNS,
                "type=" + type.ordinal() + " and status<>9",
                null, null, null, "server_timestamp DESC", null);
        return cursor;
    }

    /**
     * Stores the attachment's JSON form as the message body and refreshes the file and thumbnail
     * paths through writeMessageFiles.
     */
    public void updateMessageFiles(long timestamp, RichMessageData richData, boolean updateAndroidFilesystem) {

        writeMessageFiles(timestamp, richData, updateAndroidFilesystem, richData.toJsonString());
    }

    /**
     * Does nothing when no message has this timestamp. The stored message must be a group message,
     * because it is cast to GroupMessage2 to build the body.
     */
    public void updateMessageFilesWithBody(long timestamp, RichMessageData richData, boolean updateAndroidFilesystem, String messageBody) {
        GroupMessage2 message = (GroupMessage2) getMessageByTimestamp(timestamp);
        if (message != null) {
            String pendingContent = message.buildPayload(richData);
            writeMessageFiles(timestamp, richData, updateAndroidFilesystem, pendingContent);
        }
    }

    /**
     * Package-private worker for both update methods: overwrites body, file_local and
     * thumbnail_local on every row with this device timestamp. Missing paths are written as empty
     * strings, whereas saveMessage inserts NULL for them, so readers need to treat both an empty
     * string and NULL as no file.
     */
    void writeMessageFiles(long timestamp, RichMessageData richData, boolean updateAndroidFilesystem, String messageBody) {
        ContentValues cValues = new ContentValues();

        cValues.put("body", messageBody);

        if (richData.getFilePath() != null) {
            cValues.put("file_local", richData.getFilePath().getAbsolutePath());
        } else {
            cValues.put("file_local", "");
        }

        if (richData.getThumbnailPath() != null) {
            cValues.put("thumbnail_local", richData.getThumbnailPath().getAbsolutePath());
        } else {
            cValues.put("thumbnail_local", "");
        }

        DatabaseHelper.getInstance().update("message", cValues, "timestamp = " + timestamp, null);

        // The broadcast depends on the updateAndroidFilesystem flag, so a caller passing false
        // gets the database update with no messages-updated notice.
        if (updateAndroidFilesystem) {
            broadcastMessagesUpdated();
        }
    }

    /**
     * Keyed on the device timestamp. The status broadcast carries the new ordinal as an extra, so
     * receivers can see which status was set and not only that the data changed.
     */
    public void updateMessageStatus(long timestamp, MessageStatus status) {
        ContentValues cValues = new ContentValues();
        cValues.put("status", status.ordinal());
        DatabaseHelper.getInstance().update("message", cValues, "timestamp = " + timestamp, null);

        broadcastMessageStatusChanged(status);
    }

    /**
     * Also records the server-assigned message_id; saveMessage's duplicate check and
     * deleteMessagesByIdAndType later find the row by that id.
     */
    public void updateMessageStatusAndId(long timestamp, MessageStatus status, String messageId) {
        ContentValues cValues = new ContentValues();
        cValues.put("status", status.ordinal());
        cValues.put("message_id", messageId);
        String whereString = "timestamp = " + timestamp;
        DatabaseHelper.getInstance().update("message", cValues, whereString, null);

        broadcastMessageStatusChanged(status);
    }

    /**
     * Keyed by the device timestamp written at insert, it sets the server time that the list
     * queries sort on. It sends the plain messages-updated broadcast, without the status extra
     * that updateMessageStatus adds.
     */
    public void updateMessageStatusAndServerTime(long deviceTimestamp, long serverTimestamp, MessageStatus status) {
        ContentValues cValues = new ContentValues();
        cValues.put("status", status.ordinal());
        cValues.put("server_timestamp", serverTimestamp);
        DatabaseHelper.getInstance().update("message", cValues, "timestamp = " + deviceTimestamp, null);

        broadcastMessagesUpdated();
    }

    /**
     * Same as updateMessageStatusAndServerTime plus the server message_id, written in one update
     * statement so all three columns change together.
     */
    public void updateMessageStatusServerTimeAndId(long deviceTimestamp, long serverTimestamp, MessageStatus status, String messageId) {
        ContentValues cValues = new ContentValues();
        cValues.put("status", status.ordinal());
        cValues.put("server_timestamp", serverTimestamp);
        cValues.put("message_id", messageId);
        DatabaseHelper.getInstance().update("message", cValues, "timestamp = " + deviceTimestamp, null);

        broadcastMessagesUpdated();
    }

    /**
     * Collects the timestamp of every row in the caller's cursor into one "timestamp IN (...)"
     * clause and sets all of them to the new status in a single update, returning the database's
     * count of changed rows. A null or empty cursor returns 0 with no broadcast. The cursor is
     * left after its last row and is not closed here.
     */
    public int updateMessageStatusForCursor(Cursor cursor, MessageStatus status) {
        int updatedCount = 0;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int timestampIndex = cursor.getColumnIndex("timestamp");

                // Capacity estimate of about 14 characters per timestamp plus 50 for the rest of
                // the clause; it is only a starting size, and the StringBuilder grows if the text
                // is longer.
                int predictedBufferLength = cursor.getCount() * 14 + 50;

                StringBuilder whereClause = new StringBuilder(predictedBufferLength);
                whereClause.append("timestamp IN (");

                do {
                    whereClause.append(cursor.getString(timestampIndex));
                    // isLast keeps a trailing comma out of the list; for three rows with
                    // timestamps 1, 2 and 3 the clause becomes "timestamp IN (1,2,3)".
                    if (!cursor.isLast()) {
                        whereClause.append(",");
                    }
                } while (cursor.moveToNext());
                whereClause.append(")");

                ContentValues cValues = new ContentValues();
                cValues.put("status", status.ordinal());
                // The returned count can differ from cursor.getCount(), for example when several
                // stored rows share one timestamp.
                updatedCount = DatabaseHelper.getInstance().update("message", cValues, whereClause.toString(), null);
                if (updatedCount == cursor.getCount()) {
                    // all were updated successfully
                }
                broadcastMessagesUpdated();
            }
        }

        return updatedCount;
    }

    /**
     * Writes the translation text onto the row with this device timestamp, then raises a
     * notification for the translated message, and only after that sends the dataset broadcast.
     */
    public void updateTranslatedMessage(long timestamp, Message2 newMessageWithTranslation) {
        // Update the message translated value
        ContentValues cValues = new ContentValues();
        cValues.put("translated", newMessageWithTranslation.getTranslation());
        DatabaseHelper.getInstance().update("message", cValues,
                "timestamp = " + timestamp, null);

        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.notifyForMessage(newMessageWithTranslation);

        broadcastMessagesUpdated();
    }

    /**
     * Each contact is applied twice, once for inbound chats matched on from_jid and once for
     * outbound chats matched on to_jid, and a single contacts broadcast follows the whole list.
     */
    public void updateMessageContactLinks(List<MemberContact> contacts) {
        for (MemberContact contact : contacts) {
            linkContactToMessages(contact, Direction.INBOUND);
            linkContactToMessages(contact, Direction.OUTBOUND);
        }

        broadcastContactsUpdated();
    }

    /**
     * Back-fills phone data onto chat rows stored with only a jid: CHAT rows whose jid column
     * contains the contact's jid get contact_did set to the did's last ten digits, and from_did
     * (inbound) or to_did (outbound) set to the did after keepPlusAndDigits. This is what later
     * lets getMessagesForContact find those chats by number.
     */
    private void linkContactToMessages(MemberContact contact, Direction direction) {
        ContentValues messageContentValues = new ContentValues();
        String jid = AppUtils.appendDefaultDomain(contact.getUserName());
        String contactDid = PhoneNumbers.getLast10Digits(contact.getDid());
        String formattedDid = PhoneNumbers.keepPlusAndDigits(contact.getDid());

        // The % on both sides makes LIKE match the jid anywhere in the stored value, so a stored
        // jid with extra text after it still matches.
        String jidPattern = "%" + jid + "%";

        // Nothing is written unless both the normalised did and the jid are non-empty.
        if (TextUtils.isEmpty(contactDid) || TextUtils.isEmpty(jid))
            return;

        String inboundFilter = (Direction.INBOUND == direction) ?
                "direction = " + Direction.INBOUND.ordinal() + " AND "
                        + "from_jid LIKE ? "
                : "direction = " + Direction.OUTBOUND.ordinal() + " AND to_jid LIKE ? ";

        String whereClause = "type = " + MessageType.CHAT.ordinal()
                + " AND " + inboundFilter;

        messageContentValues.put("contact_did", contactDid);
        if (Direction.INBOUND == direction) {
            messageContentValues.put("from_did", formattedDid);
        } else {
            messageContentValues.put("to_did", formattedDid);
        }

        DatabaseHelper.getInstance().update("message", messageContentValues, whereClause, new String[]{jidPattern});
    }

    /**
     * Sets status to DELIVERED and stamps delivered with the current device clock rather than a
     * server-supplied time.
     */
    public void markMessageDelivered(long timestamp) {
        ContentValues cValues = new ContentValues();
        cValues.put("status", MessageStatus.DELIVERED.ordinal());
        cValues.put("delivered", System.currentTimeMillis());
        DatabaseHelper.getInstance().update("message", cValues, "timestamp"
                + " = " + timestamp, null);

        broadcastMessagesUpdated();
    }

    /**
     * Sets status to READ and stamps read with the current device clock; like markMessageDelivered
     * it matches every row with this device timestamp.
     */
    public void markMessageRead(long timestamp) {
        ContentValues cValues = new ContentValues();
        cValues.put("status", MessageStatus.READ.ordinal());
        cValues.put("read", System.currentTimeMillis());
        DatabaseHelper.getInstance().update("message", cValues,
                "timestamp = " + timestamp, null);

        broadcastMessagesUpdated();
    }

    /**
     * True when a row of this type already holds the given message_id. A null or empty id is never
     * looked up and gives false, so messages without an id always fall through to the next check
     * in saveMessage.
     */
    private boolean messageIdExists(MessageType type, String messageId) {
        boolean success = false;
        if (!TextUtils.isEmpty(messageId)) {
            String query = "SELECT count() "
                    + " FROM message"
                    + " WHERE message_id"
                    + " = ? "
                    + "  AND type = " + type.ordinal();

            if (DatabaseHelper.getInstance().count(query, new String[]{messageId}) > 0) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Second duplicate check in saveMessage: for an SMS with a positive timestamp, any stored row
     * with the same device timestamp counts as existing, whatever that row's type.
     */
    private boolean smsTimestampExists(MessageType type, long timestamp) {
        boolean success = false;

        // Only SMS messages are matched by their timestamp
        if (type == MessageType.SMS && timestamp > 0) {
            String query = "SELECT count() "
                    + " FROM message"
                    + " WHERE timestamp"
                    + " = "
                    + "'" + timestamp + "'";

            if (DatabaseHelper.getInstance().count(query, null) > 0) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Stores a message in one of three branches: a row with the same message_id and type is
     * updated; otherwise an SMS whose device timestamp is already stored is updated and given the
     * message_id; otherwise a new row is inserted. Only the insert returns true, so callers can
     * tell a new message from a repeat. After any branch, an inbound message passes its getExpiry
     * value to SessionManager as the latest timestamp.
     */
    public boolean saveMessage(Message2 message) {

        String modified = null;
        RichMessageData richData = message.getAttachment();

        String localThumbnailFilePath = null;
        String localFilePath = null;
        int duration = -1;

        // File path and duration depend on the subclass: a fax gives its file name, a voicemail or
        // recording gives its file name and uses getAttempts as duration, and any other message
        // takes paths from its rich attachment. duration stays -1 except for voicemails and
        // recordings.
        if (message.isFax()) {
            FaxMessage faxMsg = (FaxMessage) message;
            localFilePath = faxMsg.getFileName();
        } else if (message.isVoicemailOrRecording()) {
            ChatMessage voicemailMsg = (ChatMessage) message;
            localFilePath = voicemailMsg.getFileName();
            duration = voicemailMsg.getAttempts();
        } else if (richData.getFilePath() != null) {
            localFilePath = richData.getFilePath().getAbsolutePath();
            File thumbnailFile = richData.getThumbnailPath();
            if (thumbnailFile != null) {
                localThumbnailFilePath = thumbnailFile.getAbsolutePath();
            }
        }

        boolean success;

        // On an id match only server time, status and duration are overwritten; the stored body,
        // paths and addresses are kept.
        if (messageIdExists(message.getType(), message.getThread())) {
            ContentValues cValues = new ContentValues();
            cValues.put("server_timestamp", message.getExpiry());
            cValues.put("status", message.getStatus().ordinal());
            cValues.put("duration", duration);

            String whereString = "message_id = ? AND type = ? ";
            String[] whereArgs = new String[]{
                    message.getThread(),
                    Integer.toString(message.getType().ordinal())
            };
            // If the message already exists in the db, update instead of inserting to avoid duplicates
            DatabaseHelper.getInstance().update("message", cValues, whereString, whereArgs);
            success = false;
        } else if (smsTimestampExists(message.getType(), message.getTimestamp())) {
            ContentValues cValues = new ContentValues();
            cValues.put("message_id", message.getThread());
            cValues.put("server_timestamp", message.getExpiry());
            cValues.put("status", message.getStatus().ordinal());
            cValues.put("duration", duration);

            String whereString = "timestamp"
                    + " = "
                    + "'" + message.getTimestamp() + "'"
                    + " AND type = ? ";
            String[] whereArgs = new String[]{
                    Integer.toString(message.getType().ordinal())
            };
            DatabaseHelper.getInstance().update("message", cValues, whereString, whereArgs);
            success = false;
        } else {
            ContentValues cValues = new ContentValues();

            // Every insert made here uses thread_id 1.
            cValues.put("thread_id", 1);
            cValues.put("direction", message.getDirection().ordinal());
            cValues.put("type", message.getType().ordinal());
            cValues.put("from_did",
                    PhoneNumbers.keepPlusAndDigits(message.getSender()));
            cValues.put("to_did",
                    PhoneNumbers.keepPlusAndDigits(message.getRecipient()));
            // contact_did holds the last ten digits of the display address; getMessagesForContact
            // and the joins against phone_number.number depend on that form.
            cValues.put("contact_did",
                    PhoneNumbers.getLast10Digits(message.getDisplayAddress()));
            cValues.put("status", message.getStatus().ordinal());
            // read and delivered both start as the message's own timestamp rather than NULL;
            // markMessageRead and markMessageDelivered later overwrite them with the device clock.
            cValues.put("read", message.getTimestamp());
            cValues.put("delivered", message.getTimestamp());
            cValues.put("body", message.getBody());
            cValues.put("translated", message.getTranslation());
            cValues.put("duration", duration);
            cValues.put("timestamp", message.getTimestamp());
            cValues.put("server_timestamp", message.getExpiry());
            // Both language columns are fixed to "en" on insert whatever the message content.
            cValues.put("inbound_lang", "en");
            cValues.put("outbound_lang", "en");
            cValues.put("file_local", localFilePath);
            cValues.put("thumbnail_local", localThumbnailFilePath);
            cValues.put("message_id", message.getThread());

            // Type-specific columns are filled by casting to the subclass that carries them and
            // stay NULL otherwise. isGroupMessage, isChat and isVoicemail therefore have to agree
            // with the object's concrete class, or the cast throws ClassCastException before
            // anything is inserted.
            cValues.put("to_group_id", message.isGroupMessage() ? ((GroupMessage2) message).getGroupId() : null);
            cValues.put("from_user_id", message.isGroupMessage() ? ((GroupMessage2) message).getUserId() : null);

            cValues.put("from_jid", message.isChat() ? ((ChatMessage2) message).getFromJid() : null);
            cValues.put("to_jid", message.isChat() ? ((ChatMessage2) message).getToJid() : null);

            cValues.put("cname", message.isVoicemail() ? ((ChatMessage) message).getCallerName() : null);
            cValues.put("iaccount", message.isVoicemail() ? ((ChatMessage) message).getAccount() : null);
            // The local modified is never assigned, so every non-voicemail message stores NULL in
            // this column.
            cValues.put("modified", message.isVoicemail() ? ((ChatMessage) message).getModified() : modified);

            DatabaseHelper.getInstance().insert("message", cValues);

            // Only a newly inserted group message is handed to AccountManager.handleEvent; repeats
            // caught by the two update branches are not.
            if (message.isGroupMessage()) {
                Context context = VoxoxApp.getInstance();

                AccountManager.INSTANCE.handleEvent((GroupMessage2) message, context);
            }
            success = true;
        }

        if (message.isInbound()) {
            SessionManager.INSTANCE.saveLatestTimestamp(VoxoxApp.getInstance(), message.getExpiry());
        }

        return success;
    }

    /**
     * Reads every row with DELETED status and returns one MessageToDelete per row that has a
     * non-empty message_id, each marked UPDATED. Rows without an id are not returned, since
     * deleteMessagesByIdAndType could not match them anyway.
     */
    public Collection<DeleteMessagesIntentService.MessageToDelete> getDeletedMessagesForRemoval() {
        ArrayList<DeleteMessagesIntentService.MessageToDelete> pendingDeletions =
                new ArrayList<>();

        String where =
                "status = " + MessageStatus.DELETED.ordinal();
        String[] columns =
                new String[]{
                        "message_id",
                        "type",
                        "status"};
        Cursor cursor =
                DatabaseHelper.getInstance().query("message",
                        columns,
                        where,
                        null,
                        null,
                        null,
                        null,
                        null);

        if (cursor != null) {
            int idColumn = cursor.getColumnIndex("message_id");
            int typeColumn = cursor.getColumnIndex("type");
            int statusColumn = cursor.getColumnIndex("status");
            // On an empty cursor moveToFirst leaves it after the last row, so the while loop body
            // never runs and an empty collection is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String messageId = cursor.getString(idColumn);
                MessageType type = Message2.typeFromOrdinal(cursor.getInt(typeColumn));
                MessageStatus status = Message2.statusFromOrdinal(cursor.getInt(statusColumn));
                if (!TextUtils.isEmpty(messageId)) {
                    pendingDeletions.add(
                            new DeleteMessagesIntentService.MessageToDelete(
                                    messageId, type, status,
                                    DeleteMessagesIntentService.MessageToDelete.UpdateStatus.UPDATED));
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return pendingDeletions;
    }

    /**
     * The bulk import is done entirely by DatabaseHelper.addAllContacts; this wrapper adds only
     * the contacts broadcast afterwards.
     */
    public void addAllContacts(Cursor contacts) {
        DatabaseHelper.getInstance().addAllContacts(contacts);
        broadcastContactsUpdated();
    }

    /**
     * Re-imports one device contact from the platform contacts provider: every phone_number row
     * with this android_id is deleted, each provider phone row is inserted again with cm_group
     * equal to the android id, and regroupDuplicates runs afterwards. Returns true if at least one
     * insert returned a positive row id. Any exception, a null provider cursor included, returns
     * the result reached so far and skips regrouping and the broadcast.
     */
    public boolean syncDeviceContact(Context context, int androidId) {
        String[] projection = null;
        projection = new String[]{Phone.NUMBER, Phone.CONTACT_ID, Phone.TYPE, Phone.LABEL,
                Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME};

        String where = Phone.CONTACT_ID + " = '" + androidId + "'";

        Cursor phoneCursor = context.getContentResolver()
                .query(Phone.CONTENT_URI,
                        projection,
                        where, null, Phone.CONTACT_ID);

        boolean changeMade = false;
        try {
            int contactNameColumn = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);
            int phoneNumberColumn = phoneCursor.getColumnIndex(Phone.NUMBER);
            int phoneTypeColumn = phoneCursor.getColumnIndex(Phone.TYPE);
            int phoneLabelColumn = phoneCursor.getColumnIndex(Phone.LABEL);

            // Deleting before inserting makes the sync a replacement, so a number removed from the
            // device contact also disappears from phone_number.
            String deleteWhere = "android_id = '" + androidId + "'";
            // replace the stored numbers of this contact
            DatabaseHelper.getInstance().delete("phone_number", deleteWhere, null);

            while (phoneCursor.moveToNext()) {
                String number = phoneCursor.getString(phoneNumberColumn);
                int type = phoneCursor.getInt(phoneTypeColumn);
                String personName = phoneCursor.getString(contactNameColumn);

                // A provider row is skipped only when both its number and its display name are
                // empty; a row with just one of them is still stored.
                if (TextUtils.isEmpty(number) && TextUtils.isEmpty(personName)) {
                    continue;
                }

                // The organisation name comes from ContactManager's map, keyed by the android id
                // as a string; a missing or empty entry is stored as an empty string.
                String orgName = ContactManager.INSTANCE.getOrganizationMap().get(String.valueOf(androidId));
                if (TextUtils.isEmpty(orgName)) {
                    orgName = "";
                }

                // The platform's label for the phone type is used, except that a TYPE_CUSTOM row
                // with a non-empty custom label stores that label instead.
                String label = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(VoxoxApp.getInstance().getResources(), type, "");
                if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                    String customLabel = phoneCursor.getString(phoneLabelColumn);
                    if (!TextUtils.isEmpty(customLabel)) {
                        label = customLabel;
                    }
                }

                ContentValues cValues = new ContentValues();
                cValues.put("android_id", androidId);
                cValues.put("cm_group", androidId);
                cValues.put("name", personName);
                // number holds the normalised last ten digits used by every lookup in this class,
                // while display_number keeps the provider's text as the user entered it.
                cValues.put("number", PhoneNumbers.getLast10Digits(number));
                cValues.put("display_number", number);
                cValues.put("label", label);

                // The whole display name goes into last_name and first_name is left blank;
                // getContactsForExport reads these columns back.
                cValues.put("first_name", "");
                cValues.put("last_name", personName);
                cValues.put("company_name", orgName);

                long status = DatabaseHelper.getInstance().insert("phone_number", cValues);
                if (!changeMade) {
                    changeMade = status > 0;
                }
            }

            DatabaseHelper.getInstance().regroupDuplicates();
            broadcastContactsUpdated();
        } catch (Exception ex) {
            return changeMade;
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return changeMade;
    }

    /**
     * Only contacts with a positive user id are processed; one contacts broadcast follows the
     * whole list, including when no contact qualified.
     */
    public void syncPhoneNumbers(List<MemberContact> syncedList) {
        for (MemberContact voxoxContact : syncedList) {
            if (voxoxContact.getUserId() > 0) {
                syncPhoneNumber(voxoxContact);
            }
        }

        broadcastContactsUpdated();
    }

    /**
     * Records a synced user's numbers in phone_number. When a mobile registration number exists
     * and differs from the company did, the stored mobile row is tagged MOBILE_REGISTRATION_NUMBER
     * and a new DID row is inserted into the did's contact group if it has one, else into the
     * mobile's group. Otherwise the stored did row is tagged as DID with the user's jid, or a new
     * contact group is created for the did.
     */
    private void syncPhoneNumber(MemberContact contact) {
        ContentValues cValues = new ContentValues();
        String mobileNumber = contact.getMobileRegistration();
        String companyNumber = contact.getDid();

        String sqlMobileWhere = "number = "
                + PhoneNumbers.getLast10Digits(mobileNumber);

        String sqlCompanyWhere = "number = "
                + PhoneNumbers.getLast10Digits(companyNumber);

        // getGroupIdByNumber gives -1 for a number that is not stored, which the "> 0" tests below
        // treat as unknown.
        int mobileCmGroup = getGroupIdByNumber(mobileNumber);
        int companyTypeCmGroup = getGroupIdByNumber(companyNumber);

        // companyNumber must be non-null for equals; a user whose did and mobile registration are
        // equal goes to the did-only branch.
        boolean singleLineNumber = companyNumber.equals(mobileNumber);
        int userId = contact.getUserId();
        final String jid = JidUtils.toJid(Integer.toString(userId), "chat.example");

        if (!TextUtils.isEmpty(mobileNumber) && !singleLineNumber) {
            // mark the stored mobile number as registration number,
            // then add the company number to the same contact group
            if (mobileCmGroup > 0) {
                // This branch writes only when the mobile number is already stored; with
                // mobileCmGroup at -1 neither the mobile tag nor the new DID row is written.
                cValues.put("is_voxox",
                        PhoneNumber.ContactKind.MOBILE_REGISTRATION_NUMBER.ordinal());
                cValues.put("voxox_userid", userId);
                DatabaseHelper.getInstance().update("phone_number", cValues, sqlMobileWhere, null);
                // clear() empties the reused ContentValues so the DID insert does not carry the
                // keys of the mobile update.
                cValues.clear();

                cValues.put("is_voxox",
                        PhoneNumber.ContactKind.DID_NUMBER.ordinal());
                cValues.put("xmpp_jid", jid);
                cValues.put("voxox_userid", userId);
                cValues.put("cm_group",
                        companyTypeCmGroup > 0 ? companyTypeCmGroup : mobileCmGroup);
                cValues.put("number", PhoneNumbers.getLast10Digits(companyNumber));
                cValues.put("display_number", companyNumber);
                // The new DID row takes the names of every stored row with the mobile number,
                // joined by getDisplayNameForNumber.
                cValues.put("name",
                        getDisplayNameForNumber(PhoneNumbers.getLast10Digits(mobileNumber)));
                DatabaseHelper.getInstance().insert("phone_number", cValues);

            }
        } else {
            // the company number is already stored
            if (companyTypeCmGroup > 0) {
                // Clearing first guarantees only the tag, jid and user id are written when the
                // stored did row is updated.
                cValues.clear();
                cValues.put("is_voxox",
                        PhoneNumber.ContactKind.DID_NUMBER.ordinal());
                cValues.put("xmpp_jid", jid);
                cValues.put("voxox_userid", userId);
                DatabaseHelper.getInstance().update("phone_number", cValues, sqlCompanyWhere, null);
                // new Voxox contact
            } else {
                cValues.clear();
                cValues.put("is_voxox",
                        PhoneNumber.ContactKind.DID_NUMBER.ordinal());
                cValues.put("xmpp_jid", jid);
                cValues.put("voxox_userid", userId);
                // A fresh cm_group from nextGroupId makes the did a contact group of its own,
                // named by the formatted number.
                cValues.put("cm_group", DatabaseHelper.getInstance().nextGroupId());
                cValues.put("number", PhoneNumbers.getLast10Digits(companyNumber)); // did
                cValues.put("display_number", PhoneNumbers.formatPhone(companyNumber)); // did
                cValues.put("name", PhoneNumbers.formatPhone(companyNumber));  // did
                DatabaseHelper.getInstance().insert("phone_number", cValues);
            }
        }
    }

    /**
     * Applies updateContactFlags to every synced contact, then sends one contacts broadcast for
     * the whole list.
     */
    public void updateContactFlagsList(List<SyncContact> syncedContacts) {
        for (SyncContact contact : syncedContacts) {
            updateContactFlags(contact);
        }

        broadcastContactsUpdated();

    }

    /**
     * Writes the favourite and blacklist flags on every phone_number row whose number equals the
     * contact's last ten digits. When the company user id is positive, the same rows are also
     * tagged as DID with that user id and a jid built from it; otherwise only the two flags
     * change.
     */
    private void updateContactFlags(SyncContact contact) {
        ContentValues cValues = new ContentValues();

        int userId = contact.getCompanyUserId();
        String contactNumber = contact.getContactNumber();
        boolean isFavorite = contact.isFavorited();
        boolean isBlacklist = contact.isBlacklisted();

        if (userId > 0) {
            cValues.put("voxox_userid", userId);
            cValues.put("is_voxox",
                    PhoneNumber.ContactKind.DID_NUMBER.ordinal());
            cValues.put("xmpp_jid", userId + "@chat.example");

        }

        // The booleans go through ContentValues.put(String, Boolean), which stores them in SQLite
        // as 1 or 0.
        cValues.put("is_favorite", isFavorite);
        cValues.put("is_blacklist", isBlacklist);

        String sqlWhere = "number = " +
                PhoneNumbers.getLast10Digits(contactNumber);

        DatabaseHelper.getInstance().update("phone_number", cValues, sqlWhere, null);
    }

    /**
     * Keys are jids, with the default domain appended when missing, and values are phone numbers;
     * entries with a null or empty number are skipped. A null or empty map returns at once without
     * a broadcast; otherwise one broadcast follows.
     */
    public void saveXmppContacts(Map<String, String> jids) {
        if (jids == null || jids.isEmpty()) {
            return;
        }

        Set<String> jidSet = jids.keySet();

        for (String key : jidSet) {
            String jid = AppUtils.appendDefaultDomain(key);
            String number = jids.get(key);
            if (number != null && !TextUtils.isEmpty(number)) {
                saveXmppContact(jid, number);
            }
        }

        broadcastContactsUpdated();
    }

    /**
     * Inserts a new contact group for a jid that no is_voxox row holds yet, otherwise updates
     * every row with that jid, compared without case. The number is stored both as given
     * (display_number) and normalised (number), and voxox_userid is taken from the jid's node
     * part.
     */
    public void saveXmppContact(String jid, String number) {
        ContentValues cValues = new ContentValues();
        cValues.put("xmpp_jid", jid);
        cValues.put("voxox_userid", JidUtils.getNode(jid));
        cValues.put("display_number", number);
        cValues.put("number",
                PhoneNumbers.getLast10Digits(number));
        cValues.put("is_voxox",
                PhoneNumber.ContactKind.DID_NUMBER.ordinal());

        // name and cm_group are set only on insert, so updating a known jid keeps the row's
        // existing name and grouping.
        if (!isVoxoxJidKnown(jid)) {
            cValues.put("name", number);
            cValues.put("cm_group", DatabaseHelper.getInstance().nextGroupId());
            DatabaseHelper.getInstance().insert("phone_number", cValues);
        } else {
            String sqlWhere = "xmpp_jid = ? COLLATE NOCASE";
            String[] whereArgs = new String[]{jid};

            long status = DatabaseHelper.getInstance().update("phone_number", cValues, sqlWhere, whereArgs);
        }
    }

    /**
     * Replaces the whole table. The delete runs even for an empty list, which leaves no find-me
     * numbers stored.
     */
    public void saveFindMeNumbers(List<FindMeNumber> rules) {
        // replace all stored find-me numbers
        DatabaseHelper.getInstance().delete("find_me_number", null, null);

        if (!rules.isEmpty()) {
            ContentValues cValues = new ContentValues();
            for (FindMeNumber rule : rules) {
                boolean isEnabled = rule.isEnabled();
                String phoneNumber = rule.getOffnetNumber();
                String label = rule.getLabel();
                long priority = rule.getPriority();
                long timeout = rule.getTimeout();

                // One ContentValues is reused and cleared for each rule, so no value from one rule
                // leaks into the next insert.
                cValues.clear();
                cValues.put("enable", isEnabled);
                cValues.put("offnetNumber", phoneNumber);
                cValues.put("label", label);
                cValues.put("priority", priority);
                cValues.put("timeout", timeout);

                DatabaseHelper.getInstance().insert("find_me_number", cValues);
            }

        }
    }

    /**
     * Counts the stored find-me rows; the result is 0 after saveFindMeNumbers was given an empty
     * list.
     */
    public int countFindMeNumbers() {

        String query = "SELECT COUNT(_id) FROM find_me_number";

        return DatabaseHelper.getInstance().count(query, null);
    }

    /**
     * Returns the rules in ascending priority order, each built from the current row by
     * ContactUtils.createFindMeNumber; an empty table gives an empty list.
     */
    public List<FindMeNumber> getFindMeNumbers() {
        List<FindMeNumber> rules = new ArrayList<>();
        final Cursor cursor = DatabaseHelper.getInstance().query(
                "find_me_number",
                QueryStrings.OFFNET_RULE_COLUMNS,
                null, null, null, null, "priority", null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        RoutingRuleCursor ruleCursor = new RoutingRuleCursor(cursor);
                        FindMeNumber findMe = ContactUtils.createFindMeNumber(ruleCursor);
                        rules.add(findMe);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rules;
    }

    /**
     * Sets status and presence text on every phone_number row whose xmpp_jid equals the contact's
     * jid, compared without case. A null jid writes nothing, and the jid is compared as given, not
     * reduced to its bare form as isVoxoxJidKnown does.
     */
    public void updatePresence(XmppContact contact) {
        final String[] whereArgs = new String[]{contact.getJid()};
        if (whereArgs[0] != null) {

            final ContentValues cValues = new ContentValues();
            cValues.put("xmpp_status",
                    contact.getStatus());
            cValues.put("xmpp_presence",
                    contact.getStatusMessage());
            String sqlWhere = "xmpp_jid = ? COLLATE NOCASE";

            DatabaseHelper.getInstance().update("phone_number", cValues,
                    sqlWhere, whereArgs);
        }
    }

    /**
     * Stores the ContactsFilter value's ordinal as is_favorite, so the number written depends on
     * that enum's order; the FAVORITE listing in getContactsByFilter selects rows with is_favorite
     * = 1.
     */
    public void updateFavorite(long id, ContactsFilter isFavorite) {
        final ContentValues cValues = new ContentValues();
        String where = "_id = " + id;
        cValues.put("is_favorite", isFavorite.ordinal());
        DatabaseHelper.getInstance().update("phone_number",
                cValues,
                where, null);
        broadcastContactsUpdated();
    }

    /**
     * Assembles one SQL string from two parts: a contacts select over phone_number with a
     * voxox_count subquery, and a groups select over group_message_group with placeholder columns
     * in the same positions. It then runs contacts only, groups only, or their UNION depending on
     * the filter. Column order must match between the parts because UNION pairs columns by
     * position. Returns a ContactCursor or null.
     */
    public Cursor getContactsByFilter(String filter, ContactsFilter contactFilter, boolean showGroups) {
        String where = "";
        String filterWhere = "";
        String allWhere = "";

        String groupBy = "";
        // VOXOX lists device contacts that have an is_voxox number, one row per android_id;
        // FAVORITE lists rows with is_favorite = 1, one per cm_group, device-backed or not; any
        // other filter lists all device contacts, one row per android_id.
        if (ContactsFilter.VOXOX == contactFilter) {
            allWhere += "android_id > 0";
            allWhere += " AND is_voxox > 0 ";
            groupBy = "GROUP BY android_id ";
        } else if (ContactsFilter.FAVORITE == contactFilter) {
            allWhere += "is_favorite = 1 ";
            groupBy = "GROUP BY cm_group ";
        } else {
            allWhere += "android_id > 0";
            groupBy = "GROUP BY android_id ";
        }

        // The search text is escaped with escapeSql and inlined. A contact matches on lower(name),
        // on number, or on display_number with spaces, dashes, dots and brackets removed; a filter
        // of "5550" finds display_number "555-0100" because the stripped text "5550100" contains
        // it.
        if (filter != null) {
            allWhere +=
                    " AND ((lower(name) like '%' || '"
                            + DatabaseHelper.escapeSql(filter)
                            + "' || '%' )"
                            + " OR   "
                            + "(number LIKE '%' || '"
                            + DatabaseHelper.escapeSql(filter)
                            + "' || '%')"
                            + "  OR   "
                            + "(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE("
                            + "display_number"
                            + ",' ',''),'-',''),'.',''),'(',''),')','')"
                            + "  LIKE '%' || '"
                            + DatabaseHelper.escapeSql(filter)
                            + "' || '%'))";

            // Groups are matched on their name only, not on any number.
            filterWhere =
                    " WHERE  lower(name) like '%' || '" +
                            DatabaseHelper.escapeSql(filter) +
                            "' || '%' ";
        }

        String contacts = "SELECT * FROM (SELECT 1 AS type, "
                + "_id, "
                + "android_id, "
                + "cm_group, "
                + "display_number, "
                + "is_favorite, "
                + "is_voxox, "
                + "voxox_userid, "
                + "number, "
                + "label, "
                + "name, "
                + "NULL AS group_id, "
                + "xmpp_jid, "
                + "xmpp_status, "
                + "xmpp_presence, "
                + "xmpp_group, "
                + "\t(SELECT Count() FROM phone_number"
                + " pn2 " + " WHERE pn.android_id = pn2.android_id "
                + "AND pn2.is_voxox > 0 ) "
                + " AS voxox_count"
                + " FROM phone_number pn WHERE " + allWhere + " "
                + groupBy + "ORDER BY name COLLATE NOCASE )";

        where = filterWhere.isEmpty()
                ? "WHERE " : filterWhere + " AND ";

        // In the groups part, no filter leaves where as "WHERE " so ACTIVE_STATUS_WHERE follows
        // directly, while a filter is joined to it with AND. Type 2 and the -1 placeholders mark
        // group rows, against type 1 for contact rows.
        final String groups =
                "SELECT * FROM (SELECT "
                        + "   2 AS type, "
                        + "  -1 AS _id, "
                        + "  -1 AS android_id, "
                        + "  -1 AS cm_group, "
                        + "NULL AS display_number, "
                        + "   0 AS is_favorite, "
                        + "   0 AS is_voxox, "
                        + "  -1 AS voxox_userid, "
                        + "NULL AS number, "
                        + "NULL AS label, "
                        + "name, "
                        + "group_id, "
                        + "NULL AS xmpp_jid, "
                        + "NULL AS xmpp_status, "
                        + "NULL AS xmpp_presence, "
                        + "NULL AS xmpp_group, "
                        + "   0 AS voxox_count "
                        + "FROM group_message_group g "
                        + where + QueryStrings.ACTIVE_STATUS_WHERE
                        + ") "
                        + "ORDER BY name COLLATE NOCASE ";

        // The groups filter lists only groups; favorites and exempt-groups list no groups
        String query = contacts;
        // GROUPS runs the groups part alone; FAVORITE and EXEMPTGROUPS run contacts only; every
        // other filter runs contacts UNION groups.
        if (ContactsFilter.GROUPS == contactFilter) {
            query = groups;
        } else if (ContactsFilter.FAVORITE != contactFilter
                && ContactsFilter.EXEMPTGROUPS != contactFilter) {
            query = contacts + " UNION " + groups;
        }

        // With showGroups false the UNION part is cut out by text replacement. The GROUPS query
        // has no " UNION " prefix, so that filter still returns groups.
        if (!showGroups) {
            int index = query.indexOf(" UNION " + groups);
            if (index != -1) {
                query = query.replace(" UNION " + groups, "");
            }
        }

        Cursor cursor = DatabaseHelper.getInstance().rawQuery(query, null);

        ContactCursor contactCursor = null;
        if (cursor != null) {
            contactCursor = new ContactCursor(cursor);
        }

        return contactCursor;
    }

    /**
     * Searches every phone_number row whose number and display_number are both non-empty,
     * device-backed or not, and optionally unions in the active groups. A non-empty filter must
     * occur in name, number or display_number, and in the group name for groups. The contacts part
     * has no GROUP BY, so a contact with several numbers appears once per number.
     */
    public Cursor searchContacts(String filter, boolean showGroups) {
        String where = "";
        String where2 = " WHERE ( "
                + "pn.number IS NOT NULL AND pn.number !='' AND "
                + "   pn.display_number IS NOT NULL AND pn.display_number !=''"
                + "  ) ";
        String filterWhere = "";

        if (filter != null && filter.length() > 0) {
            String filterVar = "'%' || '" + DatabaseHelper.escapeSql(filter) + "' || '%'";
            where2 = " WHERE ( "
                    + "pn.number IS NOT NULL AND pn.number !='' AND "
                    + "   pn.display_number IS NOT NULL AND pn.display_number !=''"
                    + "  )  AND ("
                    + "(pn.name   LIKE " + filterVar + ")"
                    + "  OR   "
                    + "(pn.number LIKE " + filterVar + ")"
                    + "  OR   "
                    + "(pn.display_number LIKE " + filterVar + ") ) ";

            filterWhere = " WHERE "
                    + "(g.name   LIKE " + filterVar + ") ";
        }

        where = filterWhere.isEmpty()
                ? "WHERE " : filterWhere + " AND ";

        final String groups =
                "SELECT * FROM (SELECT "
                        + "   2 AS type, "
                        + "  -1 AS _id, "
                        + "  -1 AS android_id, "
                        + "  -1 AS cm_group, "
                        + "NULL AS display_number, "
                        + "   0 AS is_favorite, "
                        + "   0 AS is_voxox, "
                        + "  -1 AS voxox_userid, "
                        + "NULL AS number, "
                        + "NULL AS label, "
                        + "name, "
                        + "group_id, "
                        + "NULL AS xmpp_jid, "
                        + "NULL AS xmpp_status, "
                        + "NULL AS xmpp_presence, "
                        + "NULL AS xmpp_group, "
                        + "   0 AS voxox_count "
                        + "FROM group_message_group g "
                        + where + QueryStrings.ACTIVE_STATUS_WHERE
                        + ") ";

        String query = "SELECT * FROM (SELECT "
                + "1 AS type, "
                + "_id, "
                + "android_id, "
                + "cm_group, "
                + "display_number, "
                + "is_favorite, "
                + "is_voxox, "
                + "voxox_userid, "
                + "number, "
                + "label, "
                + "name, "
                + "NULL AS group_id, "
                + "xmpp_jid, "
                + "xmpp_status, "
                + "xmpp_presence, "
                + "xmpp_group, "
                + "\t(SELECT Count() FROM phone_number pn2 "
                    + " WHERE pn.android_id = pn2.android_id "
                    + "AND pn2.is_voxox > 0 "
                    + ") "
                    + " AS voxox_count"
                + " FROM phone_number pn"
                + where2
                + ")"
                + (showGroups
                    ? " UNION "
                    + groups
                    : "")
                + "ORDER BY name COLLATE NOCASE ";

        Cursor cursor = DatabaseHelper.getInstance().rawQuery(query, null);
        ContactCursor contactCursor;
        if (cursor != null) {
            String rawNumber = PhoneNumbers.keepPlusAndDigits(filter);
            // When nothing matched but the filter contains a plus sign or digits, the empty result
            // is replaced by a one-row MatrixCursor whose display_number and display_name are that
            // plus-and-digit text, with android_id -1 and _id 0.
            if (cursor.getCount() == 0 && !TextUtils.isEmpty(rawNumber)) {
                MatrixCursor matrixCursor =
                        new MatrixCursor(new String[]{
                                BaseColumns._ID,
                                "display_number",
                                "android_id",
                                "display_name"});
                matrixCursor.addRow(new Object[]{0, rawNumber, -1, rawNumber});
                // The original empty cursor is closed before the matrix cursor takes its place, so
                // only one cursor is left for the caller to close.
                cursor.close();
                cursor = matrixCursor;
                contactCursor = new ContactCursor(cursor);
            } else {
                contactCursor = new ContactCursor(cursor);
            }
        } else {
            contactCursor = null;
        }

        return contactCursor;
    }

    /**
     * Returns one contact's numbers (type 1) followed by the message groups (type 2) having any of
     * the given user ids as a member, ordered by type and then name. The contact is selected by
     * cm_group or android_id depending on byCmGroup, and voxoxOnly adds is_voxox = 1. The caller
     * must close the cursor.
     */
    Cursor getGroupMemberContacts(long contactId, int[] outboundNumbers, final boolean voxoxOnly, final boolean byCmGroup) {
        String userIds = ContactUtils.joinIds(outboundNumbers);

        String groupId = byCmGroup
                ? "cm_group"
                : "android_id";

        String contactRestriction = !voxoxOnly
                ? groupId + " = " + String.valueOf(contactId) + " "
                : groupId + " = " + String.valueOf(contactId)
                + " AND is_voxox = 1 ";

        String reduceGroupsBy = " IN ( " + userIds + " ) ";

        // Both sides of the UNION select ten columns in the same order; the group side puts the
        // group name in the name column and group_id in the number column, so readers must check
        // type before using those values.
        final String query =
                "SELECT * FROM (SELECT * FROM (SELECT "
                        + "1 AS type, "
                        + "_id, "
                        + "android_id, "
                        + "display_number, "
                        + "is_favorite, "
                        + "is_voxox, "
                        + "voxox_userid, "
                        + "name, "
                        + "number, "
                        + "label FROM phone_number WHERE "
                        + contactRestriction
                        + " ORDER BY name COLLATE NOCASE "
                        + ") "
                        + "UNION SELECT * FROM ("
                        + "SELECT    2 AS type, "
                        + "  -1 AS _id, "
                        + "  -1 AS android_id, "
                        + "NULL AS display_number, "
                        + "   0 AS is_favorite, "
                        + "   0 AS is_voxox, "
                        + "  -1 AS voxox_userid, "
                        + " gmg.name, "
                        + " gmg.group_id, "
                        + "NULL AS label FROM group_message_group gmg "
                        + "JOIN group_message_member gmm "
                        + "ON gmg.group_id = gmm.group_id "
                        + "WHERE gmm.user_id "
                        + reduceGroupsBy
                        + " ) "
                        + "ORDER BY name COLLATE NOCASE )"
                        + " ORDER BY type";

        return DatabaseHelper.getInstance().rawQuery(query, null);
    }

    /**
     * Widens the contact to every row with this android_id, plus the is_voxox rows of the given
     * cm_group, plus rows with android_id -1 carrying the group's user id when
     * getVoxoxUserIdByGroup finds a positive one. Groups are limited to those that contain any
     * user id stored for the android id. When groupByNumber is set, duplicate numbers within one
     * contact group collapse to a single row.
     */
    public Cursor getGroupContactsByCollection(long androidId, int cmGroup, final boolean groupByNumber) {
        int voxoxId = getVoxoxUserIdByGroup(cmGroup);

        final List<Integer> outboundNumbers =
                getVoxoxUserIds(androidId, false);

        String groupId = "android_id";
        String includeCmGroup =
                " OR (android_id = -1 "
                        + " AND voxox_userid = " + voxoxId + ")";

        String contactRestriction = groupId + " = " + String.valueOf(androidId)
                + " OR (cm_group = "
                + cmGroup
                + " AND is_voxox > "
                + 0
                + " ) "
                + (voxoxId <= 0 ? "" : includeCmGroup);

        // An empty id list becomes "IN (  )", which SQLite accepts and which matches no member, so
        // no group rows are added.
        String reduceGroupsBy =
                !outboundNumbers.isEmpty()
                        ? " IN ( " + ContactUtils.joinIds(outboundNumbers) + " ) "
                        : " IN (  ) ";

        final String query =
                "SELECT * FROM (SELECT * FROM (SELECT "
                        + "1 AS type, "
                        + "_id, "
                        + "android_id, "
                        + "display_number, "
                        + "is_favorite, "
                        + "is_voxox, "
                        + "voxox_userid, "
                        + "name, "
                        + "number, "
                        + "label FROM phone_number WHERE "
                        + contactRestriction
                        + " "
                        + (groupByNumber
                        ? " GROUP BY cm_group, number"
                        : "")
                        + ")"
                        + " UNION "
                        + "SELECT * FROM ("
                        + "SELECT    2 AS type, "
                        + "  -1 AS _id, "
                        + "  -1 AS android_id, "
                        + "NULL AS display_number, "
                        + "   0 AS is_favorite, "
                        + "   0 AS is_voxox, "
                        + "  -1 AS voxox_userid, "
                        + " gmg.name, "
                        + " gmg.group_id, "
                        + "NULL AS label FROM group_message_group gmg "
                        + "JOIN group_message_member gmm "
                        + "ON gmg.group_id = gmm.group_id "
                        + "WHERE gmm.user_id "
                        + reduceGroupsBy
                        + " ) "
                        + "ORDER BY name COLLATE NOCASE )"
                        + " ORDER BY type";

        return DatabaseHelper.getInstance().rawQuery(query, null);
    }

    /**
     * Lists the rows of this android id plus any row that shares a user id the contact holds on a
     * MOBILE_REGISTRATION_NUMBER row, followed by the groups with status 1 that have any of the
     * contact's user ids as a member.
     */
    public Cursor getGroupContactsWithMembers(long androidId) {
        final List<Integer> mobileRegistration =
                getVoxoxUserIds(androidId, true);

        final List<Integer> outboundNumbers =
                getVoxoxUserIds(androidId, false);

        StringBuilder reduceBy = new StringBuilder();

        // The extra condition is built only for a non-empty list; ids 12 and 40 give " OR
        // voxox_userid IN (12,40) ".
        if (!mobileRegistration.isEmpty()) {
            final int length = mobileRegistration.size();
            reduceBy.append(" OR voxox_userid IN (");

            for (int i = 0; i < length; i++) {
                reduceBy.append(mobileRegistration.get(i));
                if (i < length - 1) {
                    reduceBy.append(",");
                }
            }

            reduceBy.append(") ");
        }

        String contactRestriction = "android_id = " + String.valueOf(androidId);

        String reduceGroupsBy =
                !outboundNumbers.isEmpty()
                        ? " IN ( " + ContactUtils.joinIds(outboundNumbers) + " ) "
                        : " IN (  ) ";

        final String query =
                "SELECT * FROM (SELECT * FROM (SELECT "
                        + "1 AS type, "
                        + "_id, "
                        + "android_id, "
                        + "display_number, "
                        + "is_favorite, "
                        + "is_voxox, "
                        + "voxox_userid, "
                        + "name, "
                        + "number, "
                        + "label FROM phone_number WHERE "
                        + (!mobileRegistration.isEmpty()
                        ? contactRestriction + reduceBy
                        : contactRestriction)
                        + " ) "
                        + "UNION SELECT * FROM ("
                        + "SELECT    2 AS type, "
                        + "  -1 AS _id, "
                        + "  -1 AS android_id, "
                        + "NULL AS display_number, "
                        + "   0 AS is_favorite, "
                        + "   0 AS is_voxox, "
                        + "  -1 AS voxox_userid, "
                        + " gmg.name, "
                        + " gmg.group_id, "
                        + "NULL AS label FROM group_message_group gmg "
                        + "JOIN group_message_member gmm "
                        + "ON gmg.group_id = gmm.group_id "
                        + "WHERE gmm.user_id "
                        + reduceGroupsBy
                        + "AND gmg.status = 1 "
                        + ") "
                        + "ORDER BY name COLLATE NOCASE )"
                        + " ORDER BY type";

        return DatabaseHelper.getInstance().rawQuery(query, null);
    }

    /**
     * Converts every row of a caller's cursor into a PhoneNumber through ContactUtils, skipping
     * null results, and closes the cursor in finally, so it is released even when a conversion
     * throws.
     */
    public List<PhoneNumber> readContacts(Cursor cursor) {
        List<PhoneNumber> contacts = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    ContactNumberCursor contactNumberCursor = new ContactNumberCursor(cursor);

                    if (contactNumberCursor != null) {
                        PhoneNumber number =
                                ContactUtils.createPhoneNumber(null, contactNumberCursor);
                        if (number != null) {
                            contacts.add(number);
                        }
                    }
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }

        return contacts;
    }

    /**
     * Looks the contact up by cm_group, because queryContacts is called with byCmGroup set to
     * true.
     */
    public List<PhoneNumber> getContactsById(long contactId, boolean voxoxOnly) {
        return queryContacts(contactId, voxoxOnly, true);
    }

    /**
     * Runs getGroupMemberContacts with an empty user-id array and reads each returned row into a
     * PhoneNumber in the query's order, closing the cursor afterwards.
     */
    private List<PhoneNumber> queryContacts(long contactId, boolean voxoxOnly, boolean byCmGroup) {
        final List<PhoneNumber> contacts = new ArrayList<>();

        Cursor cursor = getGroupMemberContacts(
                contactId, new int[0], voxoxOnly, byCmGroup);

        if (cursor != null) {
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    ContactNumberCursor contactNumberCursor = new ContactNumberCursor(cursor);

                    if (contactNumberCursor != null) {
                        PhoneNumber number =
                                ContactUtils.createPhoneNumber(null, contactNumberCursor);
                        if (number != null) {
                            contacts.add(number);
                        }
                    }
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Matches a row by normalised number, by the given cm_group, or by the number's stored user id
     * when it is positive, and builds the PhoneNumber from the first row found. With no match
     * ContactUtils.createPhoneNumber gets the raw number and no cursor. A number that normalises
     * to empty returns null.
     */
    public PhoneNumber getContactByNumber(String number, int cmGroup) {
        PhoneNumber contact = null;
        String normalized = PhoneNumbers.getLast10Digits(number);
        if (!TextUtils.isEmpty(normalized)) {
            int userId = getVoxoxUserIdByNumber(normalized);
            String userRestriction =
                    userId > 0
                            ? " OR voxox_userid = " + userId
                            : " ";

            Cursor cursor = DatabaseHelper.getInstance().query(
                    "phone_number",
                    QueryStrings.CONTACT_COLUMNS,
                    "number = "
                            + normalized
                            + " OR cm_group = "
                            + cmGroup
                            + userRestriction,
                    null, null, null, null, null);

            if (cursor != null) {
                try {
                    ContactNumberCursor contactCursor = new ContactNumberCursor(cursor);

                    // The OR'd conditions carry no ORDER BY, so when several rows match, whichever
                    // row the database returns first is used.
                    if (contactCursor != null && contactCursor.moveToFirst()) {
                        contact = ContactUtils.createPhoneNumber(number, contactCursor);
                    }
                } finally {
                    cursor.close();
                }
            }

            if (contact == null) {
                contact = ContactUtils.createPhoneNumber(number, null);
            }
        }

        return contact;
    }

    /**
     * Collects voxox_userid from every row of this android id with a positive user id; with
     * isMobileNumber only rows tagged MOBILE_REGISTRATION_NUMBER count. Duplicates are kept, and
     * any exception returns the ids gathered so far.
     */
    private List<Integer> getVoxoxUserIds(long androidId, boolean isMobileNumber) {
        List<Integer> outboundNumbers = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getInstance().query(
                "phone_number", QueryStrings.CONTACT_COLUMNS, "android_id = " + androidId
                        + " AND voxox_userid > 0",
                null, null, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                int isVoxoxIndex = cursor.getColumnIndex("is_voxox");
                int userIdIndex = cursor.getColumnIndex("voxox_userid");
                do {
                    int isVoxox = cursor.getInt(isVoxoxIndex);
                    int userId = cursor.getInt(userIdIndex);
                    if (isMobileNumber) {
                        if (isVoxox == PhoneNumber.ContactKind.MOBILE_REGISTRATION_NUMBER.ordinal()) {
                            outboundNumbers.add(userId);
                        }
                    } else {
                        outboundNumbers.add(userId);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            return outboundNumbers;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return outboundNumbers;
    }

    /**
     * Reads voxox_userid from the first row with this normalised number. The query has no ORDER
     * BY, so when the number is stored on several rows with different user ids the database's row
     * order decides the result.
     */
    public int getVoxoxUserIdByNumber(String number) {
        // returns the stored voxox userId, or -999999
        String normalized = PhoneNumbers.getLast10Digits(number);
        int result = -999999;
        if (!TextUtils.isEmpty(normalized)) {
            final String[] contactColumns = new String[]{"voxox_userid"};

            Cursor cursor = DatabaseHelper.getInstance().query(
                    "phone_number",
                    contactColumns,
                    "number = " + normalized,
                    null, null, null, null, "1");
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Same lookup keyed by cm_group; a group id of zero or below returns the sentinel without
     * querying.
     */
    public int getVoxoxUserIdByGroup(int cmGroup) {
        // returns the stored voxox userId, or -999999
        int result = -999999;
        if (cmGroup > 0) {
            final String[] contactColumns = new String[]{"voxox_userid"};

            Cursor cursor = DatabaseHelper.getInstance().query(
                    "phone_number",
                    contactColumns,
                    "cm_group = " + cmGroup,
                    null, null, null, null, "1");
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * syncPhoneNumber uses this to learn whether a number is already stored and in which contact
     * group; a number that normalises to empty skips the query.
     */
    public int getGroupIdByNumber(String number) {
        String normalized = PhoneNumbers.getLast10Digits(number);
        // returns the stored contact group, or -1
        int result = -1;
        if (!TextUtils.isEmpty(normalized)) {
            final String[] contactColumns = new String[]{"cm_group"};

            Cursor cursor = DatabaseHelper.getInstance().query(
                    "phone_number",
                    contactColumns,
                    "number = " + normalized,
                    null, null, null, null, "1");
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * group_concat joins the distinct names of all rows holding the number, and its commas are
     * then replaced with "|||", so names Ann and Bo give "Ann|||Bo"; a comma inside a name is
     * replaced as well. Returns an empty string when the number is not stored.
     */
    private String getDisplayNameForNumber(String normalizedNumber) {
        String displayName = "";
        // joins all distinct names stored for the number
        String query1 =
                "SELECT pn.number, "
                        + "  (SELECT replace(group_concat(distinct name) , \",\", \"|||\") "
                        + "FROM phone_number pn2 "
                        + "WHERE pn.number = pn2.number ) AS display_name "
                        + " FROM phone_number pn "
                        + " WHERE number = " + normalizedNumber
                        + " LIMIT 1";

        Cursor cursor1 = DatabaseHelper.getInstance().rawQuery(query1, null);
        if (cursor1 != null) {
            try {
                if (cursor1.moveToFirst()) {
                    displayName =
                            cursor1.getString(cursor1
                                    .getColumnIndex("display_name"));
                }
            } finally {
                cursor1.close();
            }
        }

        return displayName;
    }

    /**
     * Returns the name from one row of the device contact, or null when no row has this android
     * id.
     */
    public String getContactName(int androidId) {
        String contactName = null;
        Cursor cursor1 = DatabaseHelper.getInstance().query(
                "phone_number", new String[]{"name"}, "android_id = " + androidId, null, null, null, null, "1");
        if (cursor1 != null) {
            try {
                if (cursor1.moveToFirst()) {
                    contactName =
                            cursor1.getString(cursor1
                                    .getColumnIndex("name"));
                }
            } finally {
                cursor1.close();
            }
        }

        return contactName;
    }

    /**
     * Finds rows with this user id and, for each cm_group, joins the distinct names of every row
     * in that group with "|||"; only the first group's result is returned, or null when the user
     * id is not stored.
     */
    public String getDisplayNameForGroup(int userId) {
        String displayName = null;

        String query =
                "SELECT   "
                        + "(SELECT replace(group_concat(distinct name) , \",\", \"|||\") "
                        + "FROM phone_number pn2 "
                        + "WHERE pn.cm_group = pn2.cm_group ) AS display_name "
                        + " FROM phone_number pn"
                        + " WHERE pn.voxox_userid = ?"
                        + " GROUP BY pn.cm_group ";

        Cursor cursor1 = DatabaseHelper.getInstance().rawQuery(query,
                new String[]{String.valueOf(userId)});
        if (cursor1 != null) {
            try {
                if (cursor1.moveToFirst()) {
                    displayName = cursor1.getString(cursor1.getColumnIndex("display_name"));
                }
            } finally {
                cursor1.close();
            }
        }

        return displayName;
    }

    /**
     * Returns an open cursor over device-backed rows (android_id > 0) with the name, number, label
     * and company columns filled by syncDeviceContact; the caller reads and closes it.
     */
    public Cursor getContactsForExport() {
        final String[] contactColumns = new String[]{
                "number",
                "display_number",
                "first_name",
                "last_name",
                "label",
                "company_name"
        };

        Cursor cursor1 = DatabaseHelper.getInstance().query(
                "phone_number", contactColumns, "android_id > 0 ", null, null, null, null, null);

        return cursor1;
    }

    /**
     * Finds jids of chat messages not linked to any phone number: from_jid of direction 0 rows and
     * to_jid of direction 1 rows, where contact_did is NULL and the jid is not an exact xmpp_jid
     * in phone_number. UNION removes duplicate jids, each result is reduced to its node part, and
     * empty nodes are dropped. A list is always returned, empty when the query yields no cursor.
     */
    public List<String> getUnknownJids() {
        List<String> unknownJids = null;

        // @formatter:off
        String query = "SELECT from_jid AS jid"
                + " FROM message"
                + " WHERE from_jid NOT NULL"
                + " AND contact_did IS NULL"
                + " AND from_jid NOT IN ("
                + " SELECT xmpp_jid"
                + " FROM phone_number"
                + " WHERE xmpp_jid NOT NULL "
                + ")"
                + " AND direction = 0"
                + " UNION "
                + "SELECT to_jid AS jid"
                + " FROM message"
                + " WHERE to_jid NOT NULL"
                + " AND contact_did IS NULL"
                + " AND to_jid NOT IN ("
                + " SELECT xmpp_jid"
                + " FROM phone_number"
                + " WHERE xmpp_jid NOT NULL "
                + ")"
                + " AND direction = 1"
                + " ";
        // @formatter:on

        Cursor cursor =
                DatabaseHelper.getInstance().rawQuery(query, null);
        try {
            if (cursor != null) {
                unknownJids = new ArrayList<>(cursor.getCount());
                // A new cursor starts before the first row, so moveToNext alone visits every row
                // and the loop does nothing on an empty result.
                while (cursor.moveToNext()) {
                    String jid = JidUtils.getNode(cursor.getString(0));
                    if (!TextUtils.isEmpty(jid)) {
                        unknownJids.add(jid);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return (unknownJids == null) ? new ArrayList<String>() : unknownJids;
    }

    /**
     * True when an is_voxox row holds the jid after it passes through JidUtils.toBareJid, compared
     * without case.
     */
    public boolean isVoxoxJidKnown(String jid) {
        boolean hasJid = false;
        Cursor cursor = null;
        final String[] columns = new String[]{
                "xmpp_jid",
        };

        final String[] whereArgs = new String[]{
                JidUtils.toBareJid(jid)
        };
        // With LIMIT 1 the count can only be 0 or 1, and it is read before the cursor is closed in
        // finally.
        try {
            cursor =
                    DatabaseHelper.getInstance().query("phone_number", columns,
                            "is_voxox > 0 "
                                    + "AND "
                                    + "xmpp_jid = ? COLLATE NOCASE", whereArgs, null, null, null, "1");
            if (cursor != null) {
                hasJid = cursor.getCount() > 0;
            }
        } finally {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                }
                cursor.close();
            }
        }

        return hasJid;
    }

    /**
     * Counts distinct inbound NEW messages whose contact_did matches a phone_number row in the
     * given cm_group. count(DISTINCT m._id) keeps a message from being counted twice when its
     * number is stored on several rows of the group.
     */
    public int countUnreadGroupMessages(int cmGroup) {

        String query =
                "SELECT "
                        + "count(DISTINCT m._id) "
                        + "FROM message m "
                        + "LEFT JOIN phone_number pn ON ( m.contact_did = pn.number ) "
                        + "LEFT JOIN group_message_group g ON m.to_group_id = g.group_id "
                        + " WHERE cm_group = "
                        + cmGroup
                        + " AND m." + // and unread conditions
                        "direction = " + Direction.INBOUND.ordinal()
                        + " AND m.status = "
                        + MessageStatus.NEW.ordinal();

        return DatabaseHelper.getInstance().count(query, null);
    }

    /**
     * Counts inbound NEW messages from one contact: by contact_did, by a LIKE on from_jid
     * containing the jid's node, or by either when both are given. With neither a number nor a
     * jid, 0 is returned without a query. Example: both given yields "( contact_did = <digits> OR
     * from_jid LIKE ? )" with the argument "%<node>%".
     */
    public int countNewMessagesFromContact(String contactNumber, String contactJid) {
        int count = 0;
        String number = PhoneNumbers.getLast10Digits(contactNumber);
        boolean hasPhoneNumber = !TextUtils.isEmpty(number);
        boolean hasJid = !TextUtils.isEmpty(contactJid);

        if (hasPhoneNumber && hasJid) {
            String query =
                    "SELECT count(*) "
                            + " FROM message"
                            + " WHERE ( contact_did = "
                            + number
                            + " OR from_jid LIKE ? ) "
                            + " AND direction = " + Direction.INBOUND.ordinal()
                            + " AND status = "
                            + MessageStatus.NEW.ordinal();

            String jid = JidUtils.getNode(contactJid);

            count = DatabaseHelper.getInstance().count(query,
                    new String[]{"%" + jid + "%"});
        } else if (hasPhoneNumber) {
            String query =
                    "SELECT count(*) "
                            + " FROM message"
                            + " WHERE contact_did = "
                            + number
                            + " AND direction = " + Direction.INBOUND.ordinal()
                            + " AND status = "
                            + MessageStatus.NEW.ordinal();
            count = DatabaseHelper.getInstance().count(query, null);
        } else if (hasJid) {
            String query =
                    "SELECT count(*) "
                            + " FROM message"
                            + " WHERE from_jid LIKE ? "
                            + " AND direction = " + Direction.INBOUND.ordinal()
                            + " AND status = "
                            + MessageStatus.NEW.ordinal();

            String jid = JidUtils.getNode(contactJid);

            count = DatabaseHelper.getInstance().count(query, new String[]{"%" + jid + "%"});
        }

        return count;
    }

    /**
     * Runs the conversation list query with its plain not-deleted condition replaced by the
     * prefixed visibility filter, so message types hidden by notification settings drop out as
     * well. Returns a ChatCursor the caller must close, or null.
     */
    public Cursor getSearchResults(Context context) {
        String filteredQuery = QueryStrings.CONVERSATION_LIST_QUERY
                // apply the visible message filter
                .replace("m." + QueryStrings.MESSAGE_NOT_DELETED_WHERE, getVisibleMessageFilterPrefixed(context));

        Cursor cursor =
                DatabaseHelper.getInstance().rawQuery(filteredQuery, null);
        ChatCursor chatCursor = null;
        if (cursor != null) {
            chatCursor = new ChatCursor(cursor);
        }

        return chatCursor;
    }

    /**
     * Counts distinct unread messages addressed to one group, using the literal value 0 for both
     * direction and status; longForQuery returns the single count, which is narrowed to int.
     */
    public int countUnreadMessagesForGroup(String groupId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

        // @formatter:off
        String sql = "SELECT count(DISTINCT m._id)"
                + " FROM message m "
                + "LEFT JOIN phone_number pn ON ( m.contact_did = pn.number ) "
                + "LEFT JOIN group_message_group g ON m.to_group_id = g.group_id "
                + " WHERE m.to_group_id = ? AND m.direction = 0 AND m.status = 0 ";
        // @formatter:on

        return (int) DatabaseUtils.longForQuery(db, sql, new String[]{String.valueOf(groupId)});
    }

    /**
     * Reads the first translation row found by queryTranslations and copies its columns into a new
     * MessageTranslationProperties. With no match, or with both arguments null, the returned
     * object is left exactly as its constructor made it. The direction column is used as an index
     * into Direction.values(), so a stored value outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public MessageTranslationProperties getTranslationProperties(String contactNumber,
                                                                 String contactJid) {
        MessageTranslationProperties properties = new MessageTranslationProperties();
        Cursor cursor = INSTANCE.queryTranslations(contactNumber, contactJid);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int directionColumn = cursor
                            .getColumnIndex("translate_message_direction");
                    int idColumn = cursor.getColumnIndex("_id");
                    int enabledColumn = cursor.getColumnIndex("enabled");
                    int contactIdColumn = cursor
                            .getColumnIndex("contact_id");
                    int userLanguageColumn = cursor
                            .getColumnIndex("user_language");
                    int contactLanguageColumn = cursor
                            .getColumnIndex("contact_language");
                    int phoneNumberColumn = cursor
                            .getColumnIndex("phone_number");
                    int jidColumn = cursor
                            .getColumnIndex("jid");

                    Direction msgDirection = Direction.values()[cursor.getInt(directionColumn)];

                    properties.setMaxTranslations(cursor.getInt(idColumn));
                    properties.setEnabled(cursor.getInt(enabledColumn) != 0);
                    properties.setUsedTranslations(cursor.getInt(contactIdColumn));
                    properties.setDisplayLanguage(cursor.getString(userLanguageColumn));
                    properties.setFallbackLanguage(cursor.getString(contactLanguageColumn));
                    properties.setTranslationScope(msgDirection);
                    properties.setOriginalLanguage(cursor.getString(phoneNumberColumn));
                    properties.setTranslationLanguage(cursor.getString(jidColumn));
                }
            } finally {
                cursor.close();
            }
        }

        return properties;
    }

    private String normalizeNumber(String phoneNumber) {
        return PhoneNumbers.getLast10Digits(phoneNumber);
    }

    /**
     * A null jid passes through unchanged; any other jid is reduced to its bare form, the same
     * form saveTranslationProperties stores, so lookups and saved rows compare equal.
     */
    private String encodeJid(String jid) {
        String escapedJid = jid;
        if (jid != null) {
            escapedJid = JidUtils.toBareJid(jid);
        }
        return escapedJid;
    }

    /**
     * Builds "phone_number=?", "jid=?" or both joined by OR, depending on which arguments are
     * non-null; only a jid gives the clause "jid=?" with one argument. When both are null it
     * returns null without querying, and the caller closes any cursor returned.
     */
    private Cursor queryTranslations(String contactNumber, String contactJid) {
        Cursor cursor = null;
        if (contactNumber != null || contactJid != null) {
            String clause = "";
            String[] values = new String[2];
            int arrayPosition = 0;
            if (contactNumber != null) {
                String normalizedNumber = normalizeNumber(contactNumber);
                clause =
                        "phone_number=?";
                values[arrayPosition++] = normalizedNumber;
            }

            if (contactJid != null) {
                if (arrayPosition > 0) {
                    clause += " OR ";
                }
                String encodedJid = encodeJid(contactJid);
                clause +=
                        "jid=?";
                values[arrayPosition++] = encodedJid;
            }

            // selectionArgs must hold exactly one value per "?", so the two-slot array is copied
            // into one of the used length.
            String[] returnValues = new String[arrayPosition];
            for (int i = 0; i < arrayPosition; i++) {
                returnValues[i] = values[i];
            }

            cursor =
                    DatabaseHelper.getInstance().query("translation",
                            QueryStrings.TRANSLATION_COLUMNS, clause, returnValues, null, null, null,
                            null);
        }
        return cursor;
    }

    /**
     * Updates the row whose _id equals getMaxTranslations() when that value is positive, otherwise
     * inserts a new row. Returns true only when the update changed a row or the insert returned a
     * positive row id. Number and jid are normalised the same way queryTranslations normalises its
     * lookup values, so a saved row can be found again.
     */
    public boolean saveTranslationProperties(MessageTranslationProperties properties) {
        boolean success = true;
        ContentValues cValues = new ContentValues();
        cValues.put("contact_id",
                properties.getUsedTranslations());
        cValues.put("enabled",
                properties.isEnabled());
        cValues.put("user_language",
                properties.getDisplayLanguage());
        cValues.put("contact_language",
                properties.getFallbackLanguage());
        cValues.put("phone_number",
                normalizeNumber(properties.getOriginalLanguage()));
        cValues.put("jid",
                encodeJid(properties.getTranslationLanguage()));
        cValues.put("translate_message_direction",
                properties.getTranslationScope().ordinal());

        if (properties.getMaxTranslations() > 0) {

            final long status = DatabaseHelper.getInstance().update("translation",
                    cValues, "_id = " + properties.getMaxTranslations(), null);
            success = status > 0 ? true : false;
        } else {
            final long status = DatabaseHelper.getInstance().insert("translation",
                    cValues);
            success = status > 0 ? true : false;
        }

        return success;
    }

    /**
     * Sends the messages-changed action in-process through LocalBroadcastManager, with no extras.
     */
    private void broadcastMessagesUpdated() {
        Intent intent = new Intent();
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
    }

    /**
     * Uses the same action as broadcastMessagesUpdated plus an int extra holding the new status
     * ordinal, so one receiver handles both kinds of notice.
     */
    private void broadcastMessageStatusChanged(MessageStatus status) {
        int value = status.ordinal();
        Intent intent = new Intent();
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.MESSAGE_STATUS_CHANGE", value);
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
    }

    /**
     * Same action again, this time carrying an unread count; receivers can tell the three notices
     * apart by which extra is present.
     */
    public void broadcastUnreadCount(int unread) {
        Intent intent = new Intent();
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.NUMBER_OF_MESSAGES", unread);
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
    }

    /**
     * Sends the contacts action with -1 as the id extra; every contacts broadcast in this class
     * goes through this overload.
     */
    private void broadcastContactsUpdated() {
        broadcastContactsUpdatedForId(-1);
    }

    private void broadcastContactsUpdatedForId(int voxoxId) {
        Intent intent = new Intent();
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE");
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.VOXOX_ID", voxoxId);
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
    }

    /**
     * Group notices carry the group id, which is null for a general refresh, and the change type's
     * toString value.
     */
    private void broadcastGroupChange(String groupId, GroupChangeType change) {
        Intent intent = new Intent();
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE");
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_GROUP_ID", groupId);
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_EDIT", change.toString());
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
    }

    private void broadcastGroupChangeForId(String groupId) {
        broadcastGroupChange(groupId, GroupChangeType.EMPTY);
    }

    /**
     * Sends the group action with a null group id and the EMPTY change type.
     */
    public void broadcastGroupsUpdated() {
        broadcastGroupChangeForId(null);
    }

    /**
     * Returns display_number from the first row whose xmpp_jid equals the bare form of the jid,
     * compared without case; null when nothing matches or the jid is null.
     */
    public String getGroupDisplayNumber(String jid) {
        String result = null;
        if (jid != null) {
            final String[] columns = new String[]{"display_number"};
            Cursor cursor = DatabaseHelper.getInstance().query(
                    "phone_number",
                    columns,
                    "xmpp_jid = ? COLLATE NOCASE",
                    new String[]{JidUtils.toBareJid(jid)},
                    null, null, null, "1");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return result;

    }

    /**
     * Counts group rows with this id; String.valueOf turns a null id into the text "null" before
     * it is bound.
     */
    private boolean groupExists(String groupId) {
        String query =
                "SELECT count() "
                        + " FROM group_message_group"
                        + " WHERE group_id"
                        + " = ? ";

        return DatabaseHelper.getInstance().count(query, new String[]{String.valueOf(groupId)}) > 0;
    }

    /**
     * Builds a GroupInfo from the given fields and stores it through saveGroup; no avatar is set
     * on the builder here.
     */
    public void saveGroupFields(String groupId,
                         String name,
                         GroupStatus status,
                         int inviteType,
                         boolean announceMembers,
                         String confirmationCode) {
        GroupInfo model =
                new GroupInfo.Builder()
                        .setGroupId(groupId)
                        .setName(name)
                        .setStatus(status)
                        .setInviteType(inviteType)
                        .setAnnounceMembers(announceMembers)
                        .setConfirmationCode(confirmationCode)
                        .build();
        saveGroup(model);
    }

    /**
     * Writes a group keyed by group_id, updating an existing row or inserting a new one, and
     * broadcasts the ADD change type in both cases.
     */
    public void saveGroup(GroupInfo model) {
        ContentValues cValues = new ContentValues();
        cValues.put("group_id", model.getGroupId());
        cValues.put("name", model.getName());
        cValues.put("status", model.getStatus().ordinal());
        cValues.put("invite_type", model.getInviteType());
        cValues.put("announce_members", model.isAnnounceMembers());
        cValues.put("confirmation_code", model.getConfirmationCode());
        cValues.put("avatar", model.getAvatar());

        if (groupExists(model.getGroupId())) {
            String whereString = "group_id = ? ";
            String[] whereArgs =
                    new String[]{
                            model.getGroupId()
                    };

            DatabaseHelper.getInstance().update(
                    "group_message_group",
                    cValues,
                    whereString,
                    whereArgs);
        } else {
            DatabaseHelper.getInstance().insert(
                    "group_message_group",
                    cValues);

        }

        broadcastGroupChange(model.getGroupId(), GroupChangeType.ADD);
    }

    /**
     * A soft delete only marks the group INACTIVE and keeps its messages and members. A hard
     * delete removes the group's messages, then its member rows, then the group row itself. Both
     * paths end with a DELETE broadcast, and the soft path has already sent EDIT through
     * setGroupStatus before it.
     */
    public void deleteGroup(String groupId, boolean soft) {
        if (soft) {
            // soft removal of records
            deactivateGroup(groupId);
        } else {
            // permanent removal of records
            DatabaseHelper.getInstance().delete(
                    "message",
                    "to_group_id=?",
                    new String[]{groupId});
            DatabaseHelper.getInstance().delete(
                    "group_message_member",
                    "group_id=?",
                    new String[]{groupId});
            DatabaseHelper.getInstance().delete(
                    "group_message_group",
                    "group_id=?",
                    new String[]{groupId});
        }

        broadcastGroupChange(groupId, GroupChangeType.DELETE);
    }

    public void activateGroup(String groupId) {
        setGroupStatus(groupId, GroupStatus.ACTIVE);
    }

    public void deactivateGroup(String groupId) {
        setGroupStatus(groupId, GroupStatus.INACTIVE);
    }

    /**
     * A null or empty id does nothing and sends no broadcast. group_id is written again with the
     * value it is matched on, so it stays unchanged.
     */
    private void setGroupStatus(String groupId, GroupStatus status) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        ContentValues cValues = new ContentValues();
        cValues.put("group_id", groupId);
        cValues.put("status", status.ordinal());

        String where = "group_id = ?";
        String[] whereArgs = new String[]{groupId};

        DatabaseHelper.getInstance().update(
                "group_message_group",
                cValues,
                where,
                whereArgs);

        broadcastGroupChange(groupId, GroupChangeType.EDIT);
    }

    /**
     * Changes only the name, rewriting group_id with the same value it is matched on, and
     * broadcasts EDIT even when no row matched.
     */
    public void renameGroup(String groupId, String name) {
        ContentValues cValues = new ContentValues();
        cValues.put("group_id", groupId);
        cValues.put("name", name);

        String where = "group_id = ?";
        String[] whereArgs = new String[]{groupId};

        DatabaseHelper.getInstance().update(
                "group_message_group",
                cValues,
                where,
                whereArgs);

        broadcastGroupChange(groupId, GroupChangeType.EDIT);
    }

    /**
     * True when a member row exists for this group and user; the cursor is only counted and then
     * closed.
     */
    public boolean isGroupMember(String groupId, int userId) {
        boolean isGroupMember = false;
        final String[] columns = new String[]{"group_id"};
        Cursor cursor = DatabaseHelper.getInstance()
                .query("group_message_member",
                        columns,
                        "group_id = ? AND user_id = ? ",
                        new String[]{groupId, Integer.toString(userId)},
                        null,
                        null,
                        null,
                        null);

        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();

            isGroupMember = count > 0;
        }
        return isGroupMember;
    }

    /**
     * Members are keyed by group id and getUserId(). A new member gets the
     * next colour from AccountManager; an existing member keeps its colour.
     */
    public void saveGroupMember(GroupMember model, boolean broadcast) {
        ContentValues cValues = new ContentValues();
        cValues.put("nickname", model.getNickname());
        cValues.put("is_admin", model.isAdminMember() ? 1 : 0);
        cValues.put("is_invited", model.isInvitedMember() ? 1 : 0);
        cValues.put("has_confirmed", model.hasConfirmedMember() ? 1 : 0);
        cValues.put("opt_out", model.isOptout() ? 1 : 0);
        cValues.put("notify", model.isNotify() ? 1 : 0);

        if (isGroupMember(model.getGroupId(), model.getUserId())) {
            String whereString = "group_id = ? AND user_id = ? ";
            String[] whereArgs =
                    new String[]{
                            model.getGroupId(), Integer.toString(model.getUserId())
                    };

            DatabaseHelper.getInstance().update(
                    "group_message_member",
                    cValues,
                    whereString,
                    whereArgs);
        } else {
            Context context = VoxoxApp.getInstance();
            String color =
                    AccountManager.INSTANCE.resolveContactId(model.getGroupId(), context, null);

            cValues.put("group_id",
                    model.getGroupId());
            cValues.put("user_id",
                    model.getUserId());
            cValues.put("color", color);

            DatabaseHelper.getInstance().insert("group_message_member", cValues);
        }

        // With broadcast false this save sends no notice, leaving any broadcast to the caller.
        if (broadcast) {
            broadcastGroupsUpdated();
        }
    }

    /**
     * Removes one membership and reports it as a DELETE change of the whole group.
     */
    public void removeGroupMember(String groupId, int userId) {
        DatabaseHelper.getInstance().delete(
                "group_message_member",
                "group_id = ? AND user_id = ? ",
                new String[]{groupId, Integer.toString(userId)});

        broadcastGroupChange(groupId, GroupChangeType.DELETE);
    }

    /**
     * Lists a group's members joined to phone_number by user id, with display_name joining the
     * distinct names of the matching contact group. GROUP BY takes the cm_group when the member
     * has a contact row with a positive group and the user id otherwise, so several numbers of one
     * contact show as one member. Non-owners get the same list without the given userId, and a
     * null groupId returns null.
     */
    public Cursor getGroupMembers(String groupId, String userId, boolean isOwner) {
        Cursor cursor = null;
        String query = null;
        String[] whereArgs = null;

        if (groupId != null) {
            if (isOwner) {
                // show all members to the owner
                query = "SELECT gmm._id, gmm.user_id, gmm.nickname, "
                        + "pn.number, "
                        + "  (SELECT replace(group_concat(distinct name) , \",\", \"|||\") "
                        + "FROM phone_number pn2 "
                        + "WHERE pn.cm_group = pn2.cm_group ) AS display_name "
                        + " FROM group_message_member gmm "
                        + "LEFT OUTER JOIN phone_number pn "
                        + "ON gmm.user_id = pn.voxox_userid "
                        + "WHERE gmm.group_id = ? "
                        + "GROUP BY   CASE WHEN pn.cm_group > 0 "
                        + "  THEN pn.cm_group"
                        + "   ELSE gmm.user_id"
                        + "   END "
                        + "ORDER BY name";
                whereArgs = new String[]{String.valueOf(groupId)};
            } else {
                // exclude current user from view
                query = "SELECT gmm._id, gmm.user_id, gmm.nickname, "
                        + "pn.number, "
                        + "  (SELECT replace(group_concat(distinct name) , \",\", \"|||\") "
                        + "FROM phone_number pn2 "
                        + "WHERE pn.cm_group = pn2.cm_group ) AS display_name "
                        + " FROM group_message_member gmm "
                        + "LEFT OUTER JOIN phone_number pn "
                        + "ON gmm.user_id = pn.voxox_userid "
                        + "WHERE gmm.group_id = ? "
                        + "  AND "
                        + "gmm.user_id <> ? "
                        + "GROUP BY "
                        + "  CASE WHEN pn.cm_group > 0 "
                        + "  THEN pn.cm_group"
                        + "   ELSE "
                        + "gmm.user_id"
                        + "   END "
                        + "ORDER BY name";
                whereArgs = new String[]{String.valueOf(groupId), String.valueOf(userId)};
            }
        }


        if (query != null) {
            cursor =
                    DatabaseHelper.getInstance().rawQuery(query, whereArgs);
        }

        return query != null ? new GroupMemberCursor(cursor) : null;
    }

    /**
     * Lists is_voxox = 1 contacts whose user id is not yet a member of the group, excluding one
     * fixed number and optionally filtered by text in name or number. There is one row per number
     * per contact group, sorted by the joined display name. cm_group_voxox_count is the count of
     * distinct is_voxox = 1 numbers in the row's contact group, and a null groupId returns null.
     */
    public Cursor getAvailableContactsForGroup(String filter, String groupId) {
        Cursor cursor = null;

        if (groupId != null) {
            String query =
                    "SELECT "
                            + "pn._id, "
                            + "android_id, "
                            + "cm_group, "
                            + "name, "
                            + "number, "
                            + "display_number, "
                            + "label, "
                            + "voxox_userid, "
                            + "xmpp_jid, "
                            + "xmpp_status, "
                            + "xmpp_presence, "
                            + "xmpp_group, "
                            + "  (SELECT replace(group_concat(distinct name) , \",\", \"|||\") FROM phone_number pn2 WHERE pn.cm_group = pn2.cm_group ) AS display_name , "
                            + "\t(SELECT Count() FROM phone_number pn2  WHERE pn.android_id = pn2.android_id AND pn2.is_voxox > 0 )  AS voxox_count, "
                            + "\t(SELECT Count( DISTINCT number ) FROM phone_number pn2  WHERE pn.cm_group = pn2.cm_group AND pn2.is_voxox = 1 )  AS cm_group_voxox_count"
                            + " FROM phone_number pn WHERE "
                            + "NOT EXISTS ( SELECT 'x' FROM group_message_member g WHERE pn.voxox_userid = g.user_id "
                            + "  AND g.group_id = ? " + " ) " + "  AND pn.is_voxox = 1 "
                            + "  AND pn.number != '5555550100' "
                            + (TextUtils.isEmpty(filter)
                            ? ""
                            : " AND ((pn.name"
                            + "   LIKE '%' || '" + DatabaseHelper.escapeSql(filter) + "' || '%') "
                            + "  OR "
                            + " (pn.number"
                            + " LIKE '%' || '" + DatabaseHelper.escapeSql(filter) + "' || '%') ) ")
                            + "GROUP BY pn.cm_group, pn.number"
                            + " ORDER BY display_name COLLATE NOCASE";

            cursor =
                    DatabaseHelper.getInstance().rawQuery(query,
                            new String[]{String.valueOf(groupId)});
        }

        return groupId != null ? new ContactCursor(cursor) : null;
    }

    /**
     * Returns the user id of an admin member via DatabaseUtils.longForQuery, which reads the first
     * column of the first row and throws SQLiteDoneException when no admin row exists. A null
     * groupId returns 0 without querying.
     */
    public int getGroupAdminUserId(String groupId) {
        int result = 0;
        if (groupId != null) {
            // @formatter:off
            String sql =
                    "SELECT user_id"
                            + " FROM group_message_member"
                            + " WHERE is_admin"
                            + " = 1 "
                            + "  AND group_id"
                            + " = '"
                            + DatabaseHelper.escapeSql(groupId)
                            + "'";

            result =
                    (int) DatabaseUtils.longForQuery(DatabaseHelper.getInstance()
                            .getReadableDatabase(), sql, null);
            // @formatter:on
        }
        return result;

    }

    /**
     * Reads one group together with its member count and admin_userid; that column holds the
     * current user's id only when that user is an admin member of the group, and NULL otherwise.
     * Returns null when the id is null or no group row matches.
     */
    public GroupInfo getGroupById(String groupId) {
        GroupInfo group = null;
        if (groupId != null) {
            // @formatter:off
            String isAdmin = "( SELECT user_id"
                    + " FROM group_message_member m "
                    + "WHERE m.group_id = g.group_id"
                    + "   AND m.is_admin = 1"
                    + "   AND m.user_id = " + AccountManager.INSTANCE.getCurrentUserId()
                    + " ) AS admin_userid";

            String sql =
                    "SELECT "
                            + "g._id, g.group_id, g.name, g.status, g.invite_type, g.announce_members, g.confirmation_code, g.avatar, "
                            + "( SELECT count() "
                            + "FROM group_message_member m "
                            + "WHERE m.group_id = g.group_id"
                            + " ) AS member_count, "
                            + isAdmin
                            + " FROM group_message_group"
                            + " g WHERE g.group_id"
                            + " = '"
                            + DatabaseHelper.escapeSql(groupId)
                            + "'";

            // @formatter:on

            final Cursor cursor =
                    DatabaseHelper.getInstance().rawQuery(sql, null);

            if (cursor != null) {
                GroupCursor groupCursor = new GroupCursor(cursor);

                if (groupCursor.moveToFirst()) {
                    group =
                            new GroupInfo.Builder()
                                    .setId(groupCursor.getId())
                                    .setGroupId(groupCursor.getGroupId())
                                    .setName(groupCursor.getName())
                                    .setStatus(groupCursor.getStatus())
                                    .setInviteType(groupCursor.getInviteType())
                                    .setAnnounceMembers(groupCursor.isAnnounceMembers())
                                    .setConfirmationCode(groupCursor.getConfirmationCode())
                                    .setAvatar(groupCursor.getAvatar())
                                    .setMemberCount(groupCursor.getMemberCount())
                                    .setAdminUserId(groupCursor.getAdminUserId())
                                    .build();

                }

                groupCursor.close();
            }
        }

        return group;

    }

    /**
     * True while any message row still has DELETED status; those are the rows
     * getDeletedMessagesForRemoval collects.
     */
    public boolean hasDeletedMessages() {
        String query =
                "SELECT count() "
                        + " FROM message"
                        + " WHERE status"
                        + " = "
                        + MessageStatus.DELETED.ordinal();

        return DatabaseHelper.getInstance().count(query, null) > 0;
    }

    /**
     * Removes only entries whose isPending reports true, each by message id and type, and
     * broadcasts only when at least one row was actually deleted.
     */
    public void deleteMessages(Collection<DeleteMessagesIntentService.MessageToDelete> pendingDeletions) {
        int confirmedDeletions = 0;
        for (DeleteMessagesIntentService.MessageToDelete message : pendingDeletions) {
            if (message.isPending()) {
                confirmedDeletions += deleteMessagesByIdAndType(message.getId(), message.getType());
            }
        }
        if (confirmedDeletions > 0) {
            broadcastMessagesUpdated();
        }
    }

    /**
     * Returns the row count from delete; every row with this id and type is removed, not just the
     * first.
     */
    public int deleteMessagesByIdAndType(String messageId, MessageType type) {
        return DatabaseHelper.getInstance().delete("message",
                "message_id = ? " +
                        "AND type = ? ",
                new String[]{messageId,
                        Integer.toString(type.ordinal())});

    }

    /**
     * Sets last_color on every group whose last_color is NULL and broadcasts only when a row
     * changed. A null db falls back to the helper's writable database, so the method works both
     * with a connection handed in and on its own.
     */
    public void updateGroupLastColor(String color, SQLiteDatabase db) {
        ContentValues cValues = new ContentValues();
        if (null == db) {
            db = DatabaseHelper.getInstance().getWritableDatabase();
        }
        cValues.put("last_color", color);

        String whereString = "last_color ISNULL ";

        if (db.update("group_message_group", cValues, whereString, null) > 0) {
            broadcastGroupsUpdated();
        }
    }

    /**
     * For each member row with a NULL color, calls AccountManager.cacheContact with the group id,
     * the user id and the same db. The cursor stays open while those calls run and is closed in
     * finally; the loop only runs when both the group_id and user_id columns are found.
     */
    public void assignMissingGroupColors(SQLiteDatabase db) {
        final String[] columns = new String[]{
                "group_id",
                "user_id",
                "color"
        };

        if (null == db) {
            db = DatabaseHelper.getInstance().getWritableDatabase();
        }
        Cursor cursor =
                db.query(
                        "group_message_member",
                        columns,
                        "color IS NULL ",
                        null,
                        null,
                        null,
                        null,
                        null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    Context context = VoxoxApp.getInstance();
                    int groupIdColumn = cursor.getColumnIndex("group_id");
                    int userIdColumn = cursor.getColumnIndex("user_id");

                    if (groupIdColumn > -1
                            && userIdColumn > -1) {
                        while (!cursor.isAfterLast()) {
                            String groupId = cursor.getString(groupIdColumn);
                            int userId = cursor.getInt(userIdColumn);

                            AccountManager.INSTANCE.cacheContact(groupId, userId, context, db);

                            cursor.moveToNext();
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Reads last_color for one group through a readable connection when none is given; null when
     * the group is not stored or its value is NULL.
     */
    public String getGroupLastColor(String groupId, SQLiteDatabase db) {
        String color = null;
        String[] columns = new String[]{"last_color"};
        String whereClause = "group_id = ? ";
        String[] whereArgs = new String[]{groupId};

        if (null == db) {
            db = DatabaseHelper.getInstance().getReadableDatabase();
        }
        Cursor cursor = db.query(
                "group_message_group",
                columns, whereClause, whereArgs, null, null, null, "1");

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex =
                            cursor.getColumnIndex("last_color");
                    if (columnIndex > -1) {
                        color = cursor.getString(columnIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return color;
    }

    /**
     * Broadcasts only when the update changed a row, so an unknown group id sends nothing.
     */
    public void setGroupLastColor(String groupId, String color, SQLiteDatabase db) {
        String whereClause = "group_id = ? ";
        String[] whereArgs = new String[]{groupId};

        ContentValues cValues = new ContentValues();
        if (null == db) {
            db = DatabaseHelper.getInstance().getWritableDatabase();
        }
        cValues.put("last_color", color);

        if (db.update(
                "group_message_group",
                cValues, whereClause, whereArgs) > 0) {
            broadcastGroupsUpdated();
        }
    }

    /**
     * Looks up a member's colour by group and user id and returns null when no row matches; a null
     * db falls back to the writable connection.
     */
    public String getGroupMemberColor(String groupId, int userId, SQLiteDatabase db) {
        String color = null;
        String[] columns = new String[]{"color"};
        String whereClause =
                "group_id = ? "
                        + "AND user_id = ? ";
        String[] whereArgs = new String[]{groupId, Integer.toString(userId)};


        if (null == db) {
            db = DatabaseHelper.getInstance().getWritableDatabase();
        }
        Cursor cursor = db.query("group_message_member",
                columns, whereClause, whereArgs, null, null, null, "1");

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex =
                            cursor.getColumnIndex("color");
                    if (columnIndex > -1) {
                        color = cursor.getString(columnIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return color;
    }

    /**
     * Writes a member's colour and broadcasts only when a member row was actually updated.
     */
    public void setGroupMemberColor(String groupId, int userId, String color, SQLiteDatabase db) {
        String whereClause =
                "group_id = ? "
                        + "AND user_id = ? ";
        String[] whereArgs = new String[]{groupId, Integer.toString(userId)};

        ContentValues cValues = new ContentValues();
        if (null == db) {
            db = DatabaseHelper.getInstance().getWritableDatabase();
        }
        cValues.put("color", color);

        if (db.update(
                "group_message_member",
                cValues, whereClause, whereArgs) > 0) {
            broadcastGroupsUpdated();
        }
    }

    /**
     * Change kinds sent in group broadcasts as toString values, so renaming a constant changes the
     * string receivers get in the extra.
     */
    public enum GroupChangeType {
        ADD, EDIT, DELETE, EMPTY
    }
}
