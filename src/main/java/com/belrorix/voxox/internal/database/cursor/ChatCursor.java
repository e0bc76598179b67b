/*
 * Wraps a chat-list query cursor and turns the current row into what a chat list shows: a title, a
 * preview line, a relative time and a contact lookup result. Column indices are looked up once,
 * when the object is built, and each getter returns a fixed default when its column is absent from
 * the query. Public methods share private helpers. The direction column decides whether from_did
 * or to_did is the fallback number, and the type column decides whether the body goes through
 * GroupMessage.extractBody. All reads use the row the cursor is on, so callers must position it
 * first.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.datatypes.GroupMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.ContactUtils;
import com.belrorix.voxox.utils.MessageHintUtils;
import com.voicepass.R;

public class ChatCursor extends CursorWrapper {
	/**
	 * Field initializers run after super(cursor) has stored the wrapped cursor, so getColumnIndex
	 * can be called here. It yields -1 for a column the query did not select, and each getter
	 * tests for that.
	 */
	private final int androidIdIndex = getColumnIndex("android_id");
	private final int cmGroupIndex = getColumnIndex("cm_group");
	private final int displayNameIndex = getColumnIndex("display_name");
	private final int numberIndex = getColumnIndex("number");
	private final int displayNumberIndex = getColumnIndex("display_number");
	private final int xmppJidIndex = getColumnIndex("xmpp_jid");
	private final int toGroupIdIndex = getColumnIndex("to_group_id");
	private final int nameIndex = getColumnIndex("name");
	private final int statusIndex = getColumnIndex("status");
	private final int bodyIndex = getColumnIndex("body");
	private final int translatedIndex = getColumnIndex("translated");
	private final int serverTimestampIndex = getColumnIndex("server_timestamp");
	private final int directionIndex = getColumnIndex("direction");
	private final int typeIndex = getColumnIndex("type");
	private final int toDidIndex = getColumnIndex("to_did");
	private final int fromDidIndex = getColumnIndex("from_did");
	private final int toJidIndex = getColumnIndex("to_jid");
	private final int fromJidIndex = getColumnIndex("from_jid");

	public ChatCursor(Cursor cursor) {
		super(cursor);
	}

	public int getAndroidId() {
		return androidIdIndex > -1 ? getInt(androidIdIndex) : 0;
	}

	/**
	 * Group rows use the name column. Other rows try the resolved display_name, then
	 * display_number, then the direction-based fallback number, taking the first that is not
	 * empty.
	 */
	public String getChatTitle(Context context) {
		String title;
		if (hasToGroupId()) {
			title = getName();
		} else {
			title = ContactUtils.resolveDisplayName(context, getDisplayNameRaw());
			if (TextUtils.isEmpty(title)) {
				title = getDisplayNumber();

				if (TextUtils.isEmpty(title)) {
					title = getFallbackNumber();
				}
			}
		}

		// Only null reaches this localized fallback. An empty string, such as a group row's name
		// when that column is missing, is returned as it is.
		if (title == null) {
			title = context.getString(R.string.info_voxox_user, context.getString(R.string.application_name));
		}
		return title;
	}

	public String getNumber() {
		return numberIndex > -1 ? getString(numberIndex) : "";
	}

	public String getDisplayNumber() {
		return displayNumberIndex > -1 ? getString(displayNumberIndex) : "";
	}

	/**
	 * Treats null and "" alike. For example, an inbound row with an empty display_number returns
	 * from_did.
	 */
	public String getNumberOrDefault() {
		String displayNumber = getDisplayNumber();

		if (displayNumber == null || displayNumber.equals("")) {
			return getFallbackNumber();
		} else {
			return displayNumber;
		}
	}

	public String getXmppJid() {
		return xmppJidIndex > -1 ? getString(xmppJidIndex) : "";
	}

	public String getFromJid() {
		return fromJidIndex > -1 ? getString(fromJidIndex) : "";
	}

	public String getToGroupId() {
		return toGroupIdIndex > -1 ? getString(toGroupIdIndex) : "";
	}

	/**
	 * A missing to_group_id column gives "", so such rows count as not being group chats.
	 */
	public boolean hasToGroupId() {
		String toGroupId = getToGroupId();

		return toGroupId != null && !"".equals(toGroupId);
	}

	public String getName() {
		return nameIndex > -1 ? getString(nameIndex) : "";
	}

	/**
	 * Returns 0 when no branch applies. Otherwise it returns whatever ContactManager returns for
	 * the group id, the cm_group id or the number and JID pair.
	 */
	public int getContactId() {
		int contactId = 0;
		if (hasToGroupId()) {
			String number = getToGroupId();
			if (!TextUtils.isEmpty(number)) {
				contactId = ContactManager.INSTANCE.countByNumber(number);
			}
		} else {
			int cmGroupId = getCmGroupId();
			if (cmGroupId > 0) {
				contactId = ContactManager.INSTANCE.countById(cmGroupId);
			} else if (getFallbackNumber() != null || getFromJid() != null) {
				contactId = ContactManager.INSTANCE.countByPair(getFallbackNumber(), getFromJid());
			}
		}
		return contactId;
	}

	/**
	 * Builds the preview line. A stored translation is used only for inbound rows that have one.
	 * Outbound rows, and inbound rows with an empty translation, get a hint built from the decoded
	 * body, the message type and the context.
	 */
	public String getTitle(Context context) {
		Message2.Direction chatDirection = getChatTypeRaw();
		Message2.MessageType chatType = getChatType();
		String title = getTranslatedRaw();
		String body = getBodyDecoded();
		if (TextUtils.isEmpty(title) || !Message2.isInboundDirection(chatDirection)) {
			title = MessageHintUtils.getHintForMessage(body, chatType, context);
		}

		return title;
	}

	/**
	 * Formats server_timestamp as a relative date. A missing column passes 0 to
	 * AppUtils.formatRelativeDate.
	 */
	public String getFormattedNumber() {
		long timestamp = getServerTimestampRaw();
		return AppUtils.formatRelativeDate(timestamp);
	}

	// Sender's number for inbound messages, recipient's otherwise
	private String getFallbackNumber() {
		// getChatTypeRaw decodes the direction column. If that column is missing, ordinal 0 is
		// decoded.
		Message2.Direction direction = getChatTypeRaw();
		String number;
		if (Message2.isInboundDirection(direction)) {
			number = getFromDidRaw();
		} else {
			number = getToDidRaw();
		}
		return number;
	}

	public int getCmGroupId() {
		return cmGroupIndex > -1 ? getInt(cmGroupIndex) : 0;
	}

	private String getDisplayNameRaw() {
		return displayNameIndex > -1 ? getString(displayNameIndex) : "";
	}

	private long getServerTimestampRaw() {
		return serverTimestampIndex > -1 ? getLong(serverTimestampIndex) : 0;
	}

	/**
	 * Decodes the stored ordinal of the type column. A missing column gives typeFromOrdinal(0).
	 */
	public Message2.MessageType getChatType() {
		int type = getTypeRaw();
		return Message2.typeFromOrdinal(type);
	}

	private Message2.Direction getChatTypeRaw() {
		int direction = getDirectionRaw();
		return Message2.directionFromOrdinal(direction);
	}

	private int getDirectionRaw() {
		return directionIndex > -1 ? getInt(directionIndex) : 0;
	}

	private int getTypeRaw() {
		return typeIndex > -1 ? getInt(typeIndex) : 0;
	}

	/**
	 * Only group types are passed through GroupMessage.extractBody; other bodies are returned as
	 * stored.
	 */
	private String getBodyDecoded() {
		// A missing body column gives "", which group types still pass to extractBody.
		String body = bodyIndex > -1 ? getString(bodyIndex) : "";
		if (Message2.isGroupType(getChatType())) {
			body = GroupMessage.extractBody(body, true);
		}
		return body;
	}

	private String getTranslatedRaw() {
		return translatedIndex > -1 ? getString(translatedIndex) : "";
	}

	private String getToDidRaw() {
		return toDidIndex > -1 ? getString(toDidIndex) : "";
	}

	private String getFromDidRaw() {
		return fromDidIndex > -1 ? getString(fromDidIndex) : "";
	}

}
