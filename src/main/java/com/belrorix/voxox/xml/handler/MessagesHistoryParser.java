/*
 * Turns a message-history XML response into a list of Message2 objects in a WrapperListModel.
 * startElement marks the start of each element whose name contains "key_". While inside one,
 * handleTag sends every tag to handleField, which stores that message's fields in instance
 * variables. The closing key_ tag calls buildMessage, which picks a builder by message type and
 * adds the result to the list. The closing getMessageHistory tag then hands the list to the model.
 */
package com.belrorix.voxox.xml.handler;

import android.text.TextUtils;
import android.util.Log;

import com.belrorix.voxox.api.response.WrapperListModel;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.ChatMessage;
import com.belrorix.voxox.internal.datatypes.ChatMessage2;
import com.belrorix.voxox.internal.datatypes.FaxMessage;
import com.belrorix.voxox.internal.datatypes.GroupMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.Direction;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.SmsMessage;
import com.belrorix.voxox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class MessagesHistoryParser extends ResponseParser<WrapperListModel> {
	/**
	 * The signed-in user's id, read once at construction and used as the local party of chat
	 * messages.
	 */
	private final String localAddress;
	private final List<Message2> messages = new ArrayList<Message2>();
	// True while parsing the fields of a single "key_N" message element
	private boolean inKeyElement;
	/**
	 * These per-message fields are not reset between entries, so an entry that lacks a field keeps
	 * the previous entry's value.
	 */
	private MessageType messageType;
	private String messageId;
	private Direction direction;
	private String to;
	private String from;
	private String body;
	private long created;
	private String duration;
	private String fileName;
	private String clientUid;
	private MessageStatus status;

	public MessagesHistoryParser() {
		this.localAddress = SessionManager.INSTANCE.getUserId(VoxoxApp.getInstance());
	}

	@Override
	protected void createModel() {
		model = new WrapperListModel();
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
			throws SAXException {
		if (localName.contains("key_")) {
			inKeyElement = true;
		}
	}

	@Override
	public boolean handleTag(final String tag) {
		// The superclass is skipped inside an entry, so every tag there, including names such as
		// status, reaches handleField.
		boolean state = false;
		if (!inKeyElement) {
			state = super.handleTag(tag);
		}
		if (!state) {
			if (inKeyElement) {
				handleField(tag);
				state = true;
			} else if (tag.equalsIgnoreCase("getMessageHistory")) {
				model.setItems(messages);
				state = true;
			}
			clearText();
		}
		return state;
	}

	private boolean handleField(final String tag) {
		boolean state = false;
		// Entries whose type is not SMS, CHAT, VOICEMAIL, RECORDCALLS or FAX make buildMessage
		// return null and are dropped.
		if (tag.contains("key_")) {
			final Message2 message = buildMessage();
			if (message != null) {
				messages.add(message);
			}
			inKeyElement = false;
			state = true;
		} else if ("messageType".equalsIgnoreCase(tag)) {
			messageType = Message2.typeFromCode(text.toString());
			state = true;
		} else if ("messageId".equalsIgnoreCase(tag)) {
			messageId = text.toString();
			state = true;
		} else if ("inbound".equalsIgnoreCase(tag)) {
			// Only "1" means inbound; empty or any other text gives OUTBOUND.
			direction = "1".equalsIgnoreCase(text.toString()) ? Direction.INBOUND : Direction.OUTBOUND;
			state = true;
		} else if ("to".equalsIgnoreCase(tag)) {
			to = text.toString();
			state = true;
		} else if ("from".equalsIgnoreCase(tag)) {
			from = text.toString();
			state = true;
		} else if ("body".equalsIgnoreCase(tag)) {
			body = text.toString();
			state = true;
		} else if ("created".equalsIgnoreCase(tag)) {
			created = AppUtils.parseTimestamp(text.toString());
			state = true;
		} else if ("filename".equalsIgnoreCase(tag)) {
			final String filePath = text.toString();
			// Keeps the part after the last slash, for example "a/b/c.wav" gives "c.wav"; with no
			// slash, lastIndexOf is -1, so the whole string is kept. The fax check depends on
			// messageType having been read earlier in the same entry.
			fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			// Faxes keep the full path
			if (MessageType.FAX == messageType) {
				fileName = text.toString();
			}
			state = true;
		} else if (tag.equalsIgnoreCase("duration")) {
			duration = getText().toString();
			state = true;
		} else if ("clientUid".equalsIgnoreCase(tag)) {
			clientUid = getText().toString();
			state = true;
		} else if ("status".equalsIgnoreCase(tag)) {
			final String srvStatus = text.toString();
			// The result depends on messageType and direction, so those elements must come before
			// status within an entry. Voicemail and recorded calls are forced to INBOUND. "0"
			// means NEW only for RECORDCALLS; for VOICEMAIL it falls through to UNKNOWN with a
			// warning.
			if (MessageType.VOICEMAIL == messageType || MessageType.RECORDCALLS == messageType) {
				direction = Direction.INBOUND;
				if ("0".equals(srvStatus) && MessageType.RECORDCALLS == messageType) {
					status = MessageStatus.NEW;
				} else if ("1".equals(srvStatus)) {
					status = MessageStatus.NEW;
				} else if ("2".equals(srvStatus)) {
					status = MessageStatus.READ;
				} else if ("4".equals(srvStatus)) {
					status = MessageStatus.DELETED;
				} else {
					Log.w("MessagesHistoryParser", "parseKeyNode() : WARNING message status will be set localy to UNKNOWN! message status from server = " +
							srvStatus + ", direction = " + direction + ", type = " + messageType + ", from = " + from + ", body = " + body);
					status = MessageStatus.UNKNOWN;
				}
			} else {
				// Inbound messages with unknown codes default to NEW; outbound messages are SENT
				// unless the code is "4".
				if (Direction.INBOUND == direction) {
					if ("1".equals(srvStatus)) {
						status = MessageStatus.NEW;
					} else if ("2".equals(srvStatus)) {
						status = MessageStatus.READ;
					} else if ("3".equals(srvStatus)) {
						status = MessageStatus.UNKNOWN;
					} else if ("4".equals(srvStatus)) {
						status = MessageStatus.DELETED;
					} else {
						status = MessageStatus.NEW;
					}
				} else {
					if ("4".equals(srvStatus)) {
						status = MessageStatus.DELETED;
					} else {
						status = MessageStatus.SENT;
					}
				}
			}
			state = true;
		} else if ("Vxclient23".equalsIgnoreCase(tag)) {
			// Recognized but not stored
			state = true;
		}

		return state;
	}

	private Message2 buildMessage() {
		Message2 message = null;
		if (MessageType.SMS == messageType) {
			// A missing or non-numeric clientUid gives a timestamp of 0, since Long.parseLong
			// throws NumberFormatException on null as well.
			long clntUid = 0;
			try {
				clntUid = Long.parseLong(this.clientUid);
			} catch (NumberFormatException ignore) {
			}
			message = new SmsMessage.SmsMessageBuilder()
					.setThread(messageId)
					.setDirection(direction)
					.setSender(from)
					.setRecipient(to)
					.setTimestamp(clntUid)
					.setExpiry(created)
					.setBody(body)
					.setStatus(status)
					.build2();
		} else if (MessageType.CHAT == messageType) {
			// A chat whose messageId is non-empty and whose body is group-message JSON is built
			// from that JSON with the created time.
			if (!TextUtils.isEmpty(messageId) && GroupMessage2.isGroupMessageJson(body)) {
				message = GroupMessage2.fromJsonWithTimestamp(body, created);
			} else {
				if (Direction.INBOUND == direction) {
					// For inbound chat the contact is looked up by the sender number and the local
					// user is the recipient; the outbound branch does the reverse.
					String sender = ContactManager.INSTANCE.findContactByNumber(from);
					message = new ChatMessage2.Builder()
							.setThread(messageId)
							.setDirection(direction)
							.setFromJid(from)
							.setSender(sender)
							.setToJid(to)
							.setRecipient(localAddress)
							.setExpiry(created)
							.setBody(body)
							.setStatus(status)
							.buildChat();
				} else {
					String recipient = ContactManager.INSTANCE.findContactByNumber(to);
					message = new ChatMessage2.Builder()
							.setThread(messageId)
							.setDirection(direction)
							.setFromJid(from)
							.setSender(localAddress)
							.setToJid(to)
							.setRecipient(recipient)
							.setExpiry(created)
							.setBody(body)
							.setStatus(status)
							.buildChat();
				}
			}
		} else if (MessageType.VOICEMAIL == messageType || MessageType.RECORDCALLS == messageType) {
			// The duration string is rounded into the attempts field, for example "12.6" gives 13;
			// non-numeric text makes Float.valueOf throw NumberFormatException.
			int attempts = TextUtils.isEmpty(duration) ? 0 : Math.round(Float.valueOf(duration));
			message = new ChatMessage.Builder()
					.setThread(messageId)
					.setType(messageType)
					.setDirection(Direction.INBOUND)
					.setSender(from)
					.setRecipient(to)
					.setExpiry(created)
					.setBody(body)
					.setStatus(status)
					.setFileName(fileName)
					.setAttempts(attempts)
					.build();
		} else if (MessageType.FAX == messageType) {
			// The fax's stored file path is passed as its subject.
			message = new FaxMessage.Builder()
					.setThread(messageId)
					.setType(messageType)
					.setBody(body)
					.setSender(from)
					.setRecipient(to)
					.setExpiry(created)
					.setStatus(status)
					.setSubject(fileName)
					.setDirection(direction)
					.buildFax();
		}
		return message;
	}
}
