/*
 * Receives XMPP messages for one chat and turns their chat-state extension into typing indicators
 * on the messaging activity. A message with no sender or from the local user's own address drives
 * the local indicator, one whose bare JID matches the tracked chat drives the remote indicator,
 * and any other message is ignored. Only the "active" and "composing" states change an indicator.
 * Any chat-state extension from a matching sender also sends a local broadcast so listening views
 * refresh.
 */
package com.belrorix.voxox.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belrorix.voxox.utils.chat.xmpp.ChatStatus;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jid.util.JidUtils;

class ChatStateListener implements MessageListener {
	final UniversalMessagingActivity activity;
	final String chatJid;
	final Context context;
	ChatStateListener(UniversalMessagingActivity activity, String chatJid, Context context) {
		super();
		this.activity = activity;
		this.chatJid = chatJid;
		this.context = context;
	}
	
	@Override
	public void processMessage(Chat localChat, Message message) {
        // Ends up true for a missing sender or the local user's own address, and then selects the
        // local indicator in both state branches.
        boolean handled = false;
        if (message.getFrom() == null) {
            handled = true;
        }
        // A chat state sent from the local user's own JID is shown as local typing.
        if (!handled) {
        	// The sender is rebuilt from node and domain only, so any resource part is left out
        	// before the comparison with the local number.
        	handled = JidUtils.toJid(JidUtils.getNode(message.getFrom()), JidUtils.getDomain(message.getFrom())).equals(activity.localNumber);
        }
        // The remote match is case-insensitive against the bare form of the sender.
        if (handled || chatJid.equalsIgnoreCase(JidUtils.toBareJid(message.getFrom()))) {
            // Detect the type of chat...
            PacketExtension packetExtension
                    = message.getExtension("http://jabber.org/protocol/chatstates");
            if (packetExtension != null) {
                String elementName = packetExtension.getElementName();
                
                if (elementName.equals("active")) {
                    if (handled) {
                    	activity.showLocalTyping(ChatStatus.STATUS_CHAT_ACTIVE);
                    } else {
                    	activity.showRemoteTyping(ChatStatus.STATUS_CHAT_ACTIVE);
                    }
                } else if (elementName.equals("composing")) {
                    if (handled) {
                    	activity.showLocalTyping("(Typing)");
                    } else {
                    	activity.showRemoteTyping("(Typing)");
                    }
                }
                
                // Update UI
                Intent intent = new Intent();
                // The messages fragment's receiver listens for this exact action string and
                // refreshes its list when it arrives.
                intent.setAction("XMPP Chat State Changed");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
	}
}
