/*
 * Keeps one XmppChat per bare JID on top of Smack's ChatManager, plus per-JID lists of extra
 * message listeners. Listeners are attached when a chat is created and detached when it is
 * removed. Chats opened by the other party are wired into the matching XmppChat. Messages pass
 * through a shared inner listener that handles carbons of sent messages and plain incoming
 * messages. Both maps are concurrent, but the listener lists inside them are plain ArrayLists.
 */
package com.belrorix.voxox.protocols.xmpp;

import android.util.Log;

import com.belrorix.voxox.internal.datatypes.XmppContact;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jid.util.JidUtils;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;

public class VoxoxChatManager {

	/**
	 * Keys are bare JIDs, so every resource of a contact shares one chat.
	 */
	private final Map<String, XmppChat> chats = new ConcurrentHashMap<String, XmppChat>();
	/**
	 * Every stored list starts with the shared messageListener, because getListeners seeds new
	 * lists with it.
	 */
	private final Map<String, ArrayList<MessageListener>> chatListeners = new ConcurrentHashMap<String, ArrayList<MessageListener>>();
	
	private ChatManager chatManager;
	private final ChatCreatedListener chatCreatedListener = new ChatCreatedListener();
	private final ChatMessageListener messageListener = new ChatMessageListener();

	public VoxoxChatManager(ChatManager cm) {
		setChatManager(cm);
	}

	/**
	 * Registers the creation listener on the given manager; only closeAllChats removes it again.
	 */
	public void setChatManager(ChatManager cm) {
		chatManager = cm;
		chatManager.addChatListener(chatCreatedListener);
	}

	public void closeAllChats() {
		chatManager.removeChatListener(chatCreatedListener);
		// Iterating a ConcurrentHashMap key set is not disturbed when removeChat2 removes entries
		// during the loop.
		for (String jid : chats.keySet()) {
			removeChat2(jid);
		}
	}
	
	/**
	 * A JID without stored listeners gets a new list holding only the shared listener, and that
	 * list is not stored; callers that add to it must put it back, as addListener does.
	 */
	private ArrayList<MessageListener> getListeners(String jid)
	{
		ArrayList<MessageListener> listeners = chatListeners.get(jid);
		if (listeners == null)
		{
			listeners = new ArrayList<MessageListener>();
			listeners.add(messageListener);
		}
		return listeners;
	}
	
	public void addListener(String jid, MessageListener listener)
	{
		if (jid != null && listener != null)
		{
			String b = JidUtils.toBareJid(jid);
			XmppChat chat = chats.get(b);
			// An existing chat gets the listener at once; chats created later pick it up from the
			// stored list in getOrCreateChat.
			if (chat != null) {
				chat.addListener(listener);
			}
			ArrayList<MessageListener> listeners = getListeners(b);
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
			// Stored even without a chat, so a chat created later for this JID starts with the
			// listener.
			chatListeners.put(b, listeners);			
		}
	}
	
	public void addListenerForContact(XmppContact contact, MessageListener listener)
	{
		if (contact != null) {
			addListener(contact.getJid(), listener);
		}
	}
	
	public void removeChat2(String jidOrUser) 
	{
		String jid = JidUtils.toBareJid(jidOrUser);
		if (hasChat(jid))
		{
			// hasChat was true, so this returns the existing chat and creates nothing.
			XmppChat chat = getOrCreateChat(jid);
			if (chat != null)
			{
				Log.d("VoxoxChatManager", "removeChat() : jid = " + jid);
				// Also detaches the shared listener. The stored list is kept, so a chat recreated
				// for this JID gets the same listeners again.
				for (MessageListener listener : getListeners(jid))
				{
					chat.removeListener(listener);
				}
				chat.close();
				chats.remove(jid);
			}
		} else {
			Log.e("VoxoxChatManager", "removeChat() : cannot reomve chat: " + jid + " dosen't exist!");
		}
	}
	
	public XmppChat getOrCreateChat(String jidOrUser) 
	{
		String jid = JidUtils.toBareJid(jidOrUser);
		XmppChat xmppchat = null;
		if (chats.containsKey(jid)) {
			xmppchat = chats.get(jid);
		} else {
			// A null thread id lets Smack choose one; the shared listener gets Smack's callbacks
			// for this chat.
			Chat chat = chatManager.createChat(jid, null, messageListener);
			xmppchat = new XmppChat(chat);
			for (MessageListener l : getListeners(jid))
			{
				xmppchat.addListener(l);
			}
			chats.put(jid, xmppchat);
		}
		return xmppchat;
	}
	
	public XmppChat getChatFor(XmppContact contact)
	{
		return (contact == null) ? null : getOrCreateChat(contact.getJid());
	}

	public boolean hasChat(String jidOrUser) 
	{
		String jid = JidUtils.toBareJid(jidOrUser);
		return chats.containsKey(jid);
	}
	
	private class ChatCreatedListener implements ChatManagerListener {

		@Override
		public void chatCreated(Chat chat, boolean locally) {
			Log.d("VoxoxChatManager", "chatCreated() : chat prompt by Participant: " + chat.getParticipant() + ", locally: " + locally);
			// Only chats opened by the other party are attached, and the fixed assistant address
			// is skipped; the connection manager's AskMessageListener receives its chat messages.
			if (!locally && !chat.getParticipant().equalsIgnoreCase("ask.messaging.example/assistant")) {
				getOrCreateChat(chat.getParticipant()).attach(chat);
			}
		}
		
	}
	
	private class ChatMessageListener implements MessageListener {

		@Override
		public void processMessage(Chat chat, Message message) {
			try {
				Log.d("VoxoxChatManager", "processMessage() : message = " + message.toXML());
				CarbonExtension carbon = CarbonManager.getCarbon(message);
				if (carbon != null) {
					// Only carbons of messages this account sent from another client are handled;
					// received carbons fall through and are ignored.
					if (carbon.getDirection() == CarbonExtension.Direction.sent) {
						Message carbonMessage = (Message) carbon.getForwarded().getForwardedPacket();
						carbonMessage.setFrom(message.getFrom());
						// The copy takes the wrapper's sender and goes to the listeners of its
						// recipient's bare JID; this listener skips itself so it does not handle
						// the copy a second time.
						for (MessageListener l : getListeners(JidUtils.toBareJid(carbonMessage.getTo())))
						{
							if (l != this) l.processMessage(chat, carbonMessage);
						}
						XmppChat.handleCarbonSent(chat, carbonMessage);
					}
				} else {
					String msg = message.getBody();
					Log.d("VoxoxChatManager", "processMessage() : from='" + chat.getParticipant() + "' message='" + msg + "'");
					XmppChat.handleIncoming(chat, message);
					
					// Only messages with a body attach the chat, so body-less stanzas such as
					// chat-state notices do not create one.
					if (msg != null)
					{
						XmppChat xmppchat = getOrCreateChat(chat.getParticipant());
						xmppchat.attach(chat);
					}
				}
			} catch (Exception e) {
				Log.d("VoxoxChatManager", "processMessage(): error processing message: " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
		
	}
}
