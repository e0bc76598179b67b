/*
 * Wraps a message query cursor and reads the current row as typed message fields, finding each
 * column's position once in the constructor. Every getter reads whatever row the cursor is on at
 * call time, so callers move the cursor first and then call getters. Type, direction and status
 * are stored as integers and mapped through Message2 and MessageStatus, and most checks build on
 * getMessageType(). Group message bodies are JSON that is parsed again on each call to produce
 * rich data, rich text and sender names.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.GroupMessage;
import com.belrorix.voxox.internal.datatypes.GroupMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.ContactUtils;
import com.voicepass.R;

public final class MessageCursor2 extends CursorWrapper {

	/**
	 * Column positions taken from the wrapped cursor's projection. Each is -1 when the query lacks
	 * that column, and every getter checks for that before reading, returning "", 0 or -1 instead.
	 */
	private final int androidIdIndex;
	private final int numberIndex;
    private final int cmGroupIndex;
	private final int idIndex;
	private final int nameIndex;
	private final int nicknameIndex;
	private final int colorIndex;
	private final int groupNameIndex;
	private final int typeIndex;
	private final int bodyIndex;
	private final int directionIndex;
	private final int statusIndex;
	private final int translatedIndex;
	private final int messageIdIndex;
	private final int isVoxoxIndex;
	private final int timestampIndex;
	private final int serverTimestampIndex;
	private final int readIndex;
	private final int deliveredIndex;
	private final int fileLocalIndex;
	private final int thumbnailLocalIndex;
	private final int durationIndex;
	private final int fromDidIndex;
	private final int toDidIndex;
	private final int fromJidIndex;
	private final int toJidIndex;
	private final int toGroupIdIndex;
	private final int fromUserIdIndex;

	/**
	 * Only getRichData() touches this field, and it assigns it before reading it, so its value
	 * always belongs to the row that was current at that call.
	 */
	private RichMessageData cachedRichData = null;

	public MessageCursor2(Cursor cursor) {
		super(cursor);
		androidIdIndex      = getColumnIndex("android_id");
		numberIndex         = getColumnIndex("number");
		cmGroupIndex        = getColumnIndex("cm_group");
		idIndex             = getColumnIndex("_id");
		nameIndex           = getColumnIndex("name");
		nicknameIndex       = getColumnIndex("nickname");
		colorIndex          = getColumnIndex("color");
		groupNameIndex      = getColumnIndex("group_name");
		typeIndex           = getColumnIndex("type");
		bodyIndex           = getColumnIndex("body");
		directionIndex      = getColumnIndex("direction");
		statusIndex         = getColumnIndex("status");
		translatedIndex     = getColumnIndex("translated");
		messageIdIndex      = getColumnIndex("message_id");
		isVoxoxIndex        = getColumnIndex("is_voxox");
		timestampIndex      = getColumnIndex("timestamp");
        serverTimestampIndex= getColumnIndex("server_timestamp");
		readIndex           = getColumnIndex("read");
        deliveredIndex      = getColumnIndex("delivered");
		fileLocalIndex      = getColumnIndex("file_local");
		thumbnailLocalIndex = getColumnIndex("thumbnail_local");
		durationIndex       = getColumnIndex("duration");
		fromDidIndex        = getColumnIndex("from_did");
		toDidIndex          = getColumnIndex("to_did");
		fromJidIndex        = getColumnIndex("from_jid");
		toJidIndex          = getColumnIndex("to_jid");
		toGroupIdIndex      = getColumnIndex("to_group_id");
		fromUserIdIndex     = getColumnIndex("from_user_id");
	}

	//region Info API
	public String getNumber() {
		return numberIndex > -1 ? getString(numberIndex) : "";
	}

	public String getName() {
		return nameIndex > -1 ? getString(nameIndex) : "";
	}

	public String getNickname() {
		return nicknameIndex > -1 ? getString(nicknameIndex) : "";
	}

	public String getColor() {
		return colorIndex > -1 ? getString(colorIndex) : "";
	}

	/**
	 * Incoming rows report the sender's jid; every other direction value, including an
	 * unrecognised one, reports the recipient's.
	 */
	public String getPeerJid() {
		return isIncoming() ? getFromJid() : getToJid();
	}

	/**
	 * A missing type column reads as 0, which is passed to Message2.typeFromOrdinal like any
	 * stored value.
	 */
	public MessageType getMessageType() {
		return Message2.typeFromOrdinal(getTypeValue());
	}

	/**
	 * Only group message bodies go through GroupMessage.extractBody; every other type returns the
	 * raw body column.
	 */
	public String getDecodedBody() {
		String body = getBody();
		if (isGroupMessage()) {
			return GroupMessage.extractBody(body, true);
		}
		return body;
	}

	/**
	 * The prefix from getSenderPrefix is empty except for incoming group messages, so other rows
	 * give just the decoded body.
	 */
	public String getHtmlText(Context context) {
		return getSenderPrefix(context) + getDecodedBody();
	}

	public String getFromJid() {
		return fromJidIndex > -1 ? getString(fromJidIndex) : "";
	}

	public String getToJid() {
		return toJidIndex > -1 ? getString(toJidIndex) : "";
	}

    public String getTranslated() {
		return translatedIndex > -1 ? getString(translatedIndex) : "";
	}

	public long getTimestamp() {
		return timestampIndex > -1 ? getLong(timestampIndex) : 0L;
	}

    public long getServerTimestamp() {
        return serverTimestampIndex > -1 ? getLong(serverTimestampIndex) : 0L;
    }

	public String getMessageId() {
		return messageIdIndex > -1 ? getString(messageIdIndex) : "";
	}

	public String getGroupName() {
		return groupNameIndex > -1 ? getString(groupNameIndex) : "";
	}
	//endregion

	//region Group Message API
	public boolean isRichMessageAvailable() {
		// Parses the JSON body on every call. It returns false for non-group rows, for bodies
		// GroupMessage2.fromJson2 turns into null, and for unflagged messages.
		if (isGroupMessage()) {
            GroupMessage2 groupMessage2 = GroupMessage2.fromJson2(getBody());
            if (groupMessage2 != null) {
                return groupMessage2.isFlagged();
            }
		}
		return false;
	}

	public String getRichText(Context context) {
		String result = "";
		if (isGroupMessage()) {
            GroupMessage2 groupMessage2 = GroupMessage2.fromJson2(getBody());
            // resolveSenderName runs before the null check because it returns "" itself for a null
            // message; its result is only used when parsing succeeded.
            String senderName = resolveSenderName(groupMessage2, context);
			if (groupMessage2 != null) {
				result = groupMessage2.getLocalizedText(senderName, context);
			}
		}
		return result;
	}

    /**
     * Admin events use the group name. Otherwise a positive payload code is looked up in the
     * database and, if a name is found, resolved through contacts; if not, the payload text and
     * then the row's number are tried. Any path that still ends empty uses the default user label.
     * A null message skips all of this and returns "".
     */
    private String resolveSenderName(GroupMessage2 groupMessage2, Context context) {
        String senderName = "";
        if (groupMessage2 != null) {
            if (groupMessage2.isAdmin()) {
                senderName = getGroupName();
            } else {
                int payloadCode = groupMessage2.getPayloadCode();
                // Codes of 0 or below skip the database lookup and go straight to the payload text
                // fallback.
                if (payloadCode > 0) {
                    senderName = DatabaseManager.INSTANCE.getDisplayNameForGroup(payloadCode);
                }

                if (!TextUtils.isEmpty(senderName)) {
                    senderName = ContactUtils.resolveDisplayName(context, senderName);
                } else {
                    senderName = groupMessage2.getPayloadText();
                    if (TextUtils.isEmpty(senderName)) {
                        senderName = getNumber();
                    }
                }
            }

            if (TextUtils.isEmpty(senderName)) {
                senderName = context.getResources().getString(R.string.info_voxox_user);
            }
        }

        return senderName;
    }

	//endregion

	//region Message Status API
	public boolean isIncoming() {
		return Message2.isInboundIndex(getDirectionValue());
	}

	public boolean isOutgoing() {
		return Message2.isOutboundIndex(getDirectionValue());
	}

	/**
	 * Maps the stored int by enum ordinal, so the column must hold a valid MessageStatus ordinal.
	 * A value outside 0..values().length-1 throws ArrayIndexOutOfBoundsException, and a missing
	 * column reads as ordinal 0.
	 */
	public MessageStatus getStatus() {
		return MessageStatus.values()[getStatusValue()];
	}

	public boolean isFailed() {
		return MessageStatus.FAILED.equals(getStatus());
	}

	public boolean isNew() {
		return MessageStatus.NEW.equals(getStatus());
	}

	public boolean isUploading() {
		return MessageStatus.UPLOADING.equals(getStatus());
	}

	public boolean isPending() {
		return MessageStatus.PENDING.equals(getStatus());
	}

	public boolean isInTransit() {
		return MessageStatus.INTRANSITION.equals(getStatus());
	}

	public boolean isDelivered() {
		return MessageStatus.DELIVERED.equals(getStatus());
	}

	public boolean isRead() {
		return MessageStatus.READ.equals(getStatus());
	}

	public boolean isSent() {
		return MessageStatus.SENT.equals(getStatus());
	}

	public String getStatusText(Context context) {
		return Message2.statusLabel(context, getStatusValue());
	}

	public boolean isDeliveredOrRead() {
		return isRead() || isDelivered();
	}

	/**
	 * Returns -1 when the column is missing; getFormattedDeliveryTime treats that, like 0, as no
	 * time.
	 */
	private long getDeliveredTime() {
        return deliveredIndex > -1 ? getLong(deliveredIndex) : -1L;
	}

	private long getReadTime() {
        return readIndex > -1 ? getLong(readIndex) : -1L;
	}

	/**
	 * Chooses the column by status: DELIVERED reads the delivered time, READ reads the read time,
	 * and any other status gives 0. For example, a READ row with read=1700 returns 1700 whatever
	 * its delivered column holds.
	 */
	public long getDeliveryTime() {
		long result = 0L;
		if (isDelivered()) {
			result = getDeliveredTime();
		} else if (isRead()) {
			result = getReadTime();
		}
		return result;
	}

	public String getFormattedDeliveryTime() {
		long timestamp = getDeliveryTime();
		// Both 0 (status neither delivered nor read) and -1 (column missing) fall under <= 0 and
		// give an empty string.
		return timestamp <= 0 ? "" : AppUtils.formatTime(timestamp);
	}
	//endregion

	//region Message Type API
	public boolean isSms() {
		return getMessageType() == MessageType.SMS;
	}

	public boolean isGroupMessage() {
		return getMessageType() == MessageType.GROUP_MESSAGE;
	}

	public boolean isVoicemail() {
		return getMessageType() == MessageType.VOICEMAIL;
	}

	public boolean isRecordCall() {
		return getMessageType() == MessageType.RECORDCALLS;
	}

	public boolean isFax() {
		return getMessageType() == MessageType.FAX;
	}

	/**
	 * isLocation, isContact, isImage, isVideo and hasAttachment each rebuild the rich data by
	 * parsing the body, so each call costs a JSON parse.
	 */
	public boolean isLocation() {
		return getRichData().isLocation();
	}

	public boolean isContact() {
		return getRichData().isContact();
	}

	private boolean isImage() {
		return getRichData().isImage();
	}

	private boolean isVideo() {
		return getRichData().isVideo();
	}

	public boolean hasAttachment() {
		return !getRichData().isNone();
	}

	public String getFileLocal() {
		return fileLocalIndex > -1 ? getString(fileLocalIndex) : "";
	}

	public String getThumbnailLocal() {
		return thumbnailLocalIndex > -1 ? getString(thumbnailLocalIndex) : "";
	}

	public boolean isVoiceOrRecord() {
		return getMessageType() == MessageType.VOICEMAIL || getMessageType() == MessageType.RECORDCALLS;
	}

	/**
	 * A voicemail's transcription arrives as its body. A new voicemail without one is still
	 * waiting for it; any other row counts as transcribed.
	 */
	public boolean isTranscriptionDone() {
		return !isVoicemail() || !isNew() || !TextUtils.isEmpty(getBody());
	}

	public boolean isTranscriptionPending() {
		return !isTranscriptionDone();
	}

	public boolean isImageOrVideo() {
		return isImage() || isVideo();
	}

	public String getRichBodyText() {
		return getRichData().getAddress();
	}

	public String getRichCaption() {
		return getRichData().getBody();
	}

	public double getLongitude() {
		return getRichData().getLongitude();
	}

	public double getLatitude() {
		return getRichData().getLatitude();
	}

	/**
	 * Rebuilt from the body on every call. Group rows take the content of the parsed GroupMessage,
	 * using a NONE placeholder when parsing yields null. Other rows parse the body directly, and
	 * RichMessageData.fromJson gives NONE for anything it cannot read. Image and video results are
	 * then copied with the row's local thumbnail and file paths attached, since the JSON carries
	 * only URLs.
	 */
	public RichMessageData getRichData() {
		if (isGroupMessage()) {
			GroupMessage groupMessage = GroupMessage.fromJson(getBody());
			if (groupMessage == null) {
				cachedRichData = (new RichMessageData.RichMessageDataBuilder()).setType(RichMessageData.RichMessageType.NONE).build();
			} else {
				cachedRichData = groupMessage.getContent();
			}
		} else {
			cachedRichData = RichMessageData.fromJson(getBody());
		}
		if (cachedRichData.isMedia()) {
			cachedRichData = cachedRichData.withLocalFiles(getThumbnailLocal(), getFileLocal());
		}
		return cachedRichData;
	}

	/**
	 * Rows with an attachment are labelled by their rich type; rows without one fall back to the
	 * label for the message type.
	 */
	public String getTypeLabel(Context context) {
		return hasAttachment()
				? RichMessageData.getTypeLabel(context, getRichData().getType())
				: Message2.typeLabel(context, getMessageType());
	}
	//endregion

	//region Special

	public boolean isSameTimeAsPrevious() {
		// Reads the current row's server timestamp, steps back one row to compare the two with
		// AppUtils.isSameDay, then always calls moveToNext. On the first row moveToPrevious fails
		// and leaves the cursor before the first row, so moveToNext returns it to row 0; on any
		// other row it returns to the starting row.
		long target = getServerTimestamp();
		boolean result = false;
		if (moveToPrevious()) {
			result = AppUtils.isSameDay(target, getServerTimestamp());
		}
		moveToNext();
		return result;
	}
	//endregion


	//private API
	private int getTypeValue() {
		// These three int columns default to 0 when missing, and that 0 feeds the ordinal mappings
		// above.
		return typeIndex > -1 ? getInt(typeIndex) : 0;
	}
	private int getDirectionValue() {
		return directionIndex > -1 ? getInt(directionIndex) : 0;
	}
	private int getStatusValue() {
		return statusIndex > -1 ? getInt(statusIndex) : 0;
	}
	private String getBody() {
		return bodyIndex > -1 ? getString(bodyIndex) : "";
	}

	/**
	 * Returns "<b>name: </b>" only for incoming group messages whose display name is non-empty;
	 * getHtmlText puts that HTML in front of the body.
	 */
	private String getSenderPrefix(Context context) {
		String result = "";
		if (isGroupMessage()) {
			String name = getDisplayName(context);
			if (isIncoming() && !name.equals("")) {
				result = "<b>" + name + ": </b>";
			}
		}
		return result;
	}
	/**
	 * Tries name, then nickname, then number. The innermost assignment turns a null number into ""
	 * so the equals check below cannot throw, and a row with none of the three gets the default
	 * user label.
	 */
	private String getDisplayName(Context context) {
		String result = getName();
		if (TextUtils.isEmpty(result)) {
			result = getNickname();
			if (TextUtils.isEmpty(result)) {
				result = getNumber();
				if (TextUtils.isEmpty(result)) {
					result = "";
				}
			}
		}
		if (result.equals("")) {
			// Fall back to the default user label when no name or number is known
			result = context.getResources().getString(R.string.info_voxox_user);
		}
		return result;
	}

}
