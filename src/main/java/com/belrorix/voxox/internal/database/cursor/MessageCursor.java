/*
 * Wraps a message query cursor and reads the current row into typed values. Integer columns for
 * type, direction and status are turned into Message2 enums through Message2's ordinal helpers,
 * and the type checks compare against those enums. Indices are looked up once at construction, and
 * each getter returns a default when its column is missing. getSenderAddress goes further and
 * builds a RichMessageData from the body and local file paths.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belrorix.voxox.internal.datatypes.GroupMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.RichMessageData;

public class MessageCursor extends CursorWrapper {
	/**
	 * Read after super(cursor) has run. A -1 index marks a column the query did not select.
	 */
	private final int typeIndex = getColumnIndex("type");
	private final int bodyIndex = getColumnIndex("body");
	private final int fileLocalIndex = getColumnIndex("file_local");
	private final int thumbnailLocalIndex = getColumnIndex("thumbnail_local");
	private final int directionIndex = getColumnIndex("direction");
	private final int statusIndex = getColumnIndex("status");
	private final int fromDidIndex = getColumnIndex("from_did");
	private final int toDidIndex = getColumnIndex("to_did");
	private final int fromJidIndex = getColumnIndex("from_jid");
	private final int toJidIndex = getColumnIndex("to_jid");
	private final int fromUserIdIndex = getColumnIndex("from_user_id");
	private final int toGroupIdIndex = getColumnIndex("to_group_id");
	private final int timestampIndex = getColumnIndex("timestamp");
	private final int serverTimestampIndex = getColumnIndex("server_timestamp");
	private final int translatedIndex = getColumnIndex("translated");
	private final int messageIdIndex = getColumnIndex("message_id");
	private final int durationIndex = getColumnIndex("duration");
	private final int modifiedIndex = getColumnIndex("modified");
	private final int iaccountIndex = getColumnIndex("iaccount");
	private final int cnameIndex = getColumnIndex("cname");

	public MessageCursor(Cursor cursor) {
		super(cursor);
	}

	/**
	 * A missing type column decodes ordinal 0. The same holds for direction and status below.
	 */
	public Message2.MessageType getMessageType() {
		return Message2.typeFromOrdinal(getTypeCode());
	}

	public Message2.Direction getDirection() {
		return Message2.directionFromOrdinal(getDirectionCode());
	}

	public Message2.MessageStatus getStatus() {
		return Message2.statusFromOrdinal(getStatusCode());
	}

	public String getBody() {
		return bodyIndex > -1 ? getString(bodyIndex) : "";
	}

	public String getFileLocal() {
		return fileLocalIndex > -1 ? getString(fileLocalIndex) : "";
	}

	public String getThumbnailLocal() {
		return thumbnailLocalIndex > -1 ? getString(thumbnailLocalIndex) : "";
	}

	public String getFromDid() {
		return fromDidIndex > -1 ? getString(fromDidIndex) : "";
	}

	public String getToDid() {
		return toDidIndex > -1 ? getString(toDidIndex) : "";
	}

	public String getFromJid() {
		return fromJidIndex > -1 ? getString(fromJidIndex) : "";
	}

	public String getToJid() {
		return toJidIndex > -1 ? getString(toJidIndex) : "";
	}

	public String getToGroupId() {
		return toGroupIdIndex > -1 ? getString(toGroupIdIndex) : "";
	}

	/**
	 * -1, not 0, marks a query without from_user_id.
	 */
	public int getFromUserId() {
		return fromUserIdIndex > -1 ? getInt(fromUserIdIndex) : -1;
	}

	/**
	 * Both timestamps default to 0 when their column is missing.
	 */
	public long getTimestamp() {
		return timestampIndex > -1 ? getLong(timestampIndex) : 0;
	}

	public long getServerTimestamp() {
		return serverTimestampIndex > -1 ? getLong(serverTimestampIndex) : 0;
	}

	public String getTranslated() {
		return translatedIndex > -1 ? getString(translatedIndex) : "";
	}

	public String getMessageId() {
		return messageIdIndex > -1 ? getString(messageIdIndex) : "";
	}

	public int getDuration() {
		return durationIndex > -1 ? getInt(durationIndex) : 0;
	}

	/**
	 * The body goes through GroupMessage.extractBody(..., true) before JSON parsing. The local
	 * thumbnail and file paths are then attached, in that order.
	 */
	public RichMessageData getSenderAddress() {
		// Missing columns pass "" for the body and both paths.
		return RichMessageData.fromJson(GroupMessage.extractBody(getBody(), true)).withLocalFiles(getThumbnailLocal(), getFileLocal());
	}

	public String getModified() {
		return modifiedIndex > -1 ? getString(modifiedIndex) : "";
	}

	public String getIaccount() {
		return iaccountIndex > -1 ? getString(iaccountIndex) : "";
	}

	public String getCname() {
		return cnameIndex > -1 ? getString(cnameIndex) : "";
	}

	public boolean isSms() {
		return getMessageType() == Message2.MessageType.SMS;
	}

	public boolean isChat() {
		return getMessageType() == Message2.MessageType.CHAT;
	}

	public boolean isGroupMessage() {
		return getMessageType() == Message2.MessageType.GROUP_MESSAGE;
	}

	public boolean isVoicemail() {
		// Both VOICEMAIL and RECORDCALLS count. Each comparison decodes the type column again.
		return getMessageType() == Message2.MessageType.VOICEMAIL || getMessageType() == Message2.MessageType.RECORDCALLS;
	}

	public boolean isFax() {
		return getMessageType() == Message2.MessageType.FAX;
	}

	private int getTypeCode() {
		return typeIndex > -1 ? getInt(typeIndex) : 0;
	}

	private int getDirectionCode() {
		return directionIndex > -1 ? getInt(directionIndex) : 0;
	}

	private int getStatusCode() {
		return statusIndex > -1 ? getInt(statusIndex) : 0;
	}
}
