/*
 * Wraps a Smack Chat and keeps its own set of message listeners, so attach can move them to a
 * replacement chat without callers re-registering. sendMessage tags each outgoing packet with the
 * message timestamp for receipts, and the two static handlers turn incoming messages and sent
 * carbons into ChatMessage2 records passed to MessagesManager.
 */
package com.belrorix.voxox.protocols.xmpp;

import android.content.Context;
import android.text.TextUtils;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.ChatMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.XmppContact;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jid.util.JidUtils;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/**
 * One conversation on top of a Smack Chat. attach swaps the Smack chat, for example when the peer
 * opens a new one, and the listeners move along with it.
 */
public class XmppChat {

	private Chat chat;
	/**
	 * Remembered here because the Smack chat is replaced in attach; the set ignores a listener
	 * added twice.
	 */
	private final Set<MessageListener> listeners = new CopyOnWriteArraySet<MessageListener>();

	public XmppChat(Chat chat) {
		this.chat = chat;
	}

	public Chat getChat() {
		return chat;
	}

	public synchronized void attach(Chat newChat) {
		// A null chat or the current chat is ignored, so the listeners are never removed and
		// re-added to the same chat.
		if (newChat != null && newChat != chat) {
			for (MessageListener l : listeners) {
				// Each listener leaves the old chat before joining the new one, so it hears only
				// the current conversation.
				chat.removeMessageListener(l);
				newChat.addMessageListener(l);
			}
			chat = newChat;
		}
	}

	public synchronized void addListener(MessageListener listener) {
		listeners.add(listener);
		chat.addMessageListener(listener);
	}

	public synchronized void removeListener(MessageListener listener) {
		listeners.remove(listener);
		chat.removeMessageListener(listener);
	}

	public void close() {
		chat.close();
	}

	/**
	 * The packet id ends with ":" and the message's local timestamp, so a receipt for it names the
	 * stored message. Returns that id.
	 */
	public String sendMessage(ChatMessage2 cm, boolean requestReceipt) throws XMPPException, SmackException.NotConnectedException {
		Message m = new Message();
		// Smack's generated id gets ":" and the timestamp appended: id "Ab3-7" with timestamp 1234
		// becomes "Ab3-7:1234".
		m.setPacketID(m.getPacketID() + ":" + cm.getTimestamp());
		// A translated chat goes out in its translation, the contact's language
		m.setBody(TextUtils.isEmpty(cm.getTranslation()) ? cm.getBody() : cm.getTranslation());
		if (requestReceipt) {
			// Adds the receipt request element to this packet only; the receipt that comes back
			// carries the id built above.
			DeliveryReceiptManager.addDeliveryReceiptRequest(m);
		}
		chat.sendMessage(m);
		// The same id as set above, so the caller can store it with the message and match the
		// receipt later.
		return m.getPacketID();
	}

	/**
	 * Stores a chat message from the peer. Messages without a body (chat states, receipts) and
	 * errors are not stored.
	 */
	static void handleIncoming(Chat chat, Message message) {
		// Both conditions must hold: an error message is skipped even when it has a body.
		if (message.getBody() != null && message.getType() != Message.Type.error) {
			Context context = VoxoxApp.getInstance();
			// Peers are stored under the contact domain, as XmppContact names them
			String from = new XmppContact(message.getFrom()).getJid();
			ChatMessage2 cm = new ChatMessage2.Builder()
					.setDirection(Message2.Direction.INBOUND)
					.setFromJid(from)
					.setSender(from)
					.setToJid(JidUtils.toBareJid(message.getTo()))
					.setRecipient(SessionManager.INSTANCE.getUserId(context))
					.setThread(message.getPacketID())
					.setThread2(message.getThread())
					.setBody(message.getBody())
					.buildChat();
			MessagesManager.INSTANCE.lookupAndProcess(cm);
		}
	}

	/**
	 * Stores a message that this account sent from another client, as a sent carbon copy.
	 */
	static void handleCarbonSent(Chat chat, Message message) {
		// Only a missing body is filtered here; unlike handleIncoming, the type is not checked.
		if (message.getBody() != null) {
			Context context = VoxoxApp.getInstance();
			// Here the peer is the to side; the from JID is this account's own bare address.
			String to = new XmppContact(message.getTo()).getJid();
			ChatMessage2 cm = new ChatMessage2.Builder()
					.setDirection(Message2.Direction.OUTBOUND)
					.setFromJid(JidUtils.toBareJid(message.getFrom()))
					.setSender(SessionManager.INSTANCE.getUserId(context))
					.setToJid(to)
					.setRecipient(to)
					.setThread(message.getPacketID())
					.setThread2(message.getThread())
					.setBody(message.getBody())
					.setStatus(Message2.MessageStatus.SENT)
					.setCarbon(true)
					.buildChat();
			MessagesManager.INSTANCE.lookupAndProcess(cm);
		}
	}
}
