/*
 * Turns the current rows of the app's database cursors into message, phone number and find-me
 * number objects, and formats contact names for display. createMessage picks a builder by the
 * row's message type and fills the type-specific fields, then the shared ones. It then builds with
 * that builder's own method. The name helpers take the ids that createPhoneNumber stores as lookup
 * keys, fetch names from DatabaseManager and collapse the joined result into one string.
 */
package com.belrorix.voxox.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursor.ContactNumberCursor;
import com.belrorix.voxox.internal.database.cursor.MessageCursor;
import com.belrorix.voxox.internal.database.cursor.RoutingRuleCursor;
import com.belrorix.voxox.internal.datatypes.ChatMessage;
import com.belrorix.voxox.internal.datatypes.ChatMessage2;
import com.belrorix.voxox.internal.datatypes.FaxMessage;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.GroupMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.SmsMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds the data types from database rows, and resolves contact names.
 */
public final class ContactUtils {

    private ContactUtils() {
    }

    /**
     * The message on the cursor's current row, as the subclass its type stores.
     */
    public static Message2 createMessage(MessageCursor cursor) {
        // Wildcard type, so one variable can hold each subclass builder while the shared setters
        // below are called on it.
        Message2.MessageBuilder<?> builder;
        switch (cursor.getMessageType()) {
            case SMS:
                builder = new SmsMessage.SmsMessageBuilder();
                break;
            case CHAT:
                builder = new ChatMessage2.Builder()
                        .setFromJid(nonNull(cursor.getFromJid()))
                        .setToJid(nonNull(cursor.getToJid()));
                break;
            case GROUP_MESSAGE:
                builder = new GroupMessage2.GroupMessageBuilder()
                        .setGroupId(nonNull(cursor.getToGroupId()))
                        .setUserId(cursor.getFromUserId());
                break;
            case VOICEMAIL:
            case RECORDCALLS:
                builder = new ChatMessage.Builder()
                        .setFileName(cursor.getFileLocal())
                        .setAttempts(cursor.getDuration())
                        .setCallerName(cursor.getCname())
                        .setAccount(cursor.getIaccount())
                        .setModified(cursor.getModified());
                break;
            case FAX:
                builder = new FaxMessage.Builder().setSubject(cursor.getFileLocal());
                break;
            default:
                // A message type without a case gives null, so callers must handle a null message.
                return null;
        }

        // Shared fields are set after the switch, so they apply to every type; nonNull turns a
        // missing sender, recipient or body into "".
        builder.setType(cursor.getMessageType())
                .setSender(nonNull(cursor.getFromDid()))
                .setRecipient(nonNull(cursor.getToDid()))
                .setBody(nonNull(cursor.getBody()))
                .setTranslation(cursor.getTranslated())
                .setThread(cursor.getMessageId())
                .setDirection(cursor.getDirection())
                .setStatus(cursor.getStatus())
                .setTimestamp(cursor.getTimestamp())
                .setExpiry(cursor.getServerTimestamp())
                .setAttachment(cursor.getSenderAddress());

        // The chain casts back to the builder made in the switch to reach its own build method;
        // FAX builders reach the final cast.
        if (builder instanceof SmsMessage.SmsMessageBuilder) {
            return ((SmsMessage.SmsMessageBuilder) builder).build2();
        } else if (builder instanceof ChatMessage2.Builder) {
            return ((ChatMessage2.Builder) builder).buildChat();
        } else if (builder instanceof GroupMessage2.GroupMessageBuilder) {
            return ((GroupMessage2.GroupMessageBuilder) builder).build();
        } else if (builder instanceof ChatMessage.Builder) {
            return ((ChatMessage.Builder) builder).build();
        }
        return ((FaxMessage.Builder) builder).buildFax();
    }

    /**
     * The number on the cursor's row; without a cursor (or row), a number with nothing but the
     * given digits. Null when neither gives a number.
     */
    public static PhoneNumber createPhoneNumber(String number, ContactNumberCursor cursor) {
        // Without a cursor only the given string is known: the number field takes
        // PhoneNumbers.getLast10Digits of it, and the display number keeps it as given.
        if (cursor == null) {
            return number == null ? null : new PhoneNumber.Builder()
                    .setNumber(PhoneNumbers.getLast10Digits(number))
                    .setDisplayNumber(number)
                    .build();
        }
        String jid = cursor.getXmppJid();
        String rowNumber = cursor.getNumber();
        // A row needs a number or a jid; with neither, the caller gets null rather than an empty
        // number.
        if (rowNumber == null && jid == null) {
            return null;
        }
        int androidId = cursor.getAndroidId();
        return new PhoneNumber.Builder()
                .setAndroidId(androidId)
                .setVoxoxUserId(cursor.getVoxoxUserId())
                .setNumber(rowNumber)
                .setDisplayNumber(TextUtils.isEmpty(cursor.getDisplayNumber()) ? number : cursor.getDisplayNumber())
                .setName(cursor.getName())
                .setLabel(cursor.getLabel())
                .setLookupKey(androidId > 0 ? String.valueOf(androidId) : null)
                .setCmGroup(cursor.getCmGroup())
                .setXmppJid(jid)
                .setXmppAlias(cursor.getXmppGroup())
                .setVoxox(cursor.hasVoxoxCount())
                .setMobileRegistration(cursor.isMobileRegistrationNumber())
                .build();
    }

    /**
     * Copies the routing rule on the cursor's current row field by field; the cursor must already
     * be on a row.
     */
    public static FindMeNumber createFindMeNumber(RoutingRuleCursor cursor) {
        return new FindMeNumber.Builder()
                .setEnabled(cursor.isEnabled())
                .setOffnetNumber(cursor.getOffnetNumber())
                .setLabel(cursor.getLabel())
                .setPriority(cursor.getPriority())
                .setTimeout(cursor.getTimeout())
                .build();
    }

    /**
     * The name stored for the device contact whose id the key holds, or null.
     */
    public static String getNameByLookupKey(Context context, String lookupKey) {
        // Null and "" give null. Any other key must be a decimal int, since parseInt throws
        // NumberFormatException otherwise.
        if (TextUtils.isEmpty(lookupKey)) {
            return null;
        }
        return resolveDisplayName(context, DatabaseManager.INSTANCE.getContactName(Integer.parseInt(lookupKey)));
    }

    /**
     * The names of a contact group, joined by the queries with "|||", as one display name:
     * "Ann|||Bob" gives "Ann, Bob". null stays null.
     */
    public static String resolveDisplayName(Context context, String joinedNames) {
        if (joinedNames == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        // The separator is a regex, so each '|' is escaped. TextUtils.split returns no pieces for
        // "", so "" gives "".
        for (String name : TextUtils.split(joinedNames, "\\|\\|\\|")) {
            // Names are trimmed, blanks are dropped and repeats are skipped, in first-seen order:
            // "Ann ||| |||Bob|||Ann" gives "Ann, Bob".
            if (!TextUtils.isEmpty(name.trim()) && !names.contains(name.trim())) {
                names.add(name.trim());
            }
        }
        return TextUtils.join(", ", names);
    }

    /**
     * Comma separated ids for an SQL IN list: {1, 2} gives "1,2".
     */
    public static String joinIds(int[] ids) {
        // The comma goes before every id but the first; an empty array gives "".
        StringBuilder result = new StringBuilder();
        for (int id : ids) {
            if (result.length() > 0) {
                result.append(',');
            }
            result.append(id);
        }
        return result.toString();
    }

    public static String joinIds(Collection<Integer> ids) {
        // Same output as the array form, built from each element's toString; an empty collection
        // gives "".
        return TextUtils.join(",", ids);
    }

    /**
     * Used where createMessage wants "" in place of null; other cursor values pass through
     * unchanged.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
