/*
 * Static helpers around an XMPP connection. sendProbe builds a raw presence stanza of type probe
 * through ExtendedMessage and sends it to the bare JID of the target. loadAndCacheVCard fetches a
 * contact's vCard and writes its avatar to the file cache through VCardHelper.
 */
package com.belrorix.voxox.protocols.xmpp;

import android.content.Context;

import org.jid.util.JidUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class XmppHelpers {

	public static class PresenceAndVCards {
		
		public static void sendProbe(XMPPConnection connection, String target) throws SmackException.NotConnectedException {
			ExtendedMessage stanza = new ExtendedMessage("presence");
			stanza.setTo(JidUtils.toBareJid(target));
			stanza.setAttribute("type", "probe");
			connection.sendPacket(stanza);
		}
		
		public static void loadAndCacheVCard(Context context, XMPPConnection con, String jid)
		{
			try {
				VCard vCard = new VCard();
				// The non-short-circuit & evaluates both checks; the fetch runs only when the
				// connection is both authenticated and connected.
				if (con.isAuthenticated() & con.isConnected()) {
					vCard.load(con, jid);
					VCardHelper.saveVCard(context, vCard, jid);
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			} catch (SmackException.NoResponseException e) {
				e.printStackTrace();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
			
		}
	}
}
