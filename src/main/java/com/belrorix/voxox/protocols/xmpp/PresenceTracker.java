/*
 * Keeps a presence cache for one XMPP connection at a time. The roster calls presenceChanged,
 * which rebuilds the contact from the roster's combined presence, stores it, forwards that
 * presence to ContactManager and, when the contact has just come online, queues a vCard load on a
 * single background thread. getContact reads the cache or builds a contact on the fly. Loads
 * cannot resume after dispose, because its executor is shut down for good.
 */
package com.belrorix.voxox.protocols.xmpp;

import android.content.Context;

import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.datatypes.XmppContact;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jid.util.JidUtils;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * Follows the presence of the roster contacts: each change is stored through ContactManager, and
 * when a contact comes online its vCard (avatar) is fetched and cached, off the listener thread.
 */
class PresenceTracker implements RosterListener {

	private final Context context;
	/**
	 * Concurrent because the roster listener writes it while getContact may read it from other
	 * threads; the entry stored before an update is what decides whether a contact has just come
	 * online.
	 */
	private final Map<String, XmppContact> contacts = new ConcurrentHashMap<String, XmppContact>();
	/**
	 * One worker, so vCard loads run one at a time in the order contacts came online.
	 */
	private final ExecutorService vCardLoader = Executors.newSingleThreadExecutor();
	private XMPPConnection connection;

	PresenceTracker(XMPPConnection connection, Context context) {
		this.context = context;
		// attach needs a non-null connection, since it calls getRoster on it.
		attach(connection);
	}

	/**
	 * Follows the roster of the given connection instead of the previous one.
	 */
	synchronized void attach(XMPPConnection newConnection) {
		// The old roster stops calling this tracker before the new one starts, so two connections
		// never feed the same cache.
		if (connection != null) {
			connection.getRoster().removeRosterListener(this);
		}
		connection = newConnection;
		connection.getRoster().addRosterListener(this);
	}

	synchronized void dispose() {
		if (connection != null) {
			connection.getRoster().removeRosterListener(this);
			connection = null;
		}
		vCardLoader.shutdownNow();
		contacts.clear();
	}

	/**
	 * Never null: a contact not seen yet is built from the roster's current presence.
	 */
	XmppContact getContact(String bareJid) {
		XmppContact contact = contacts.get(bareJid);
		if (contact == null) {
			// The contact built here is not stored, so each call rebuilds it until presenceChanged
			// records one.
			contact = new XmppContact(bareJid);
			XMPPConnection con = connection;
			if (con != null) {
				contact.updateFromPresence(con.getRoster().getPresence(bareJid));
			}
		}
		return contact;
	}

	@Override
	public void presenceChanged(Presence presence) {
		final String bareJid = JidUtils.toBareJid(presence.getFrom());
		// Read once into a local: dispose may null the field on another thread, and the queued
		// load must use this same connection.
		final XMPPConnection con = connection;
		if (con == null) {
			return;
		}
		// The roster's presence covers every resource of the contact.
		Presence best = con.getRoster().getPresence(bareJid);
		// Fetched before the put below so the old availability can still be compared.
		XmppContact previous = contacts.get(bareJid);
		XmppContact contact = new XmppContact(bareJid);
		contact.updateFromPresence(best);
		contacts.put(bareJid, contact);
		ContactManager.INSTANCE.updatePresence(best);

		// Loads only on an offline-to-online change: a first available presence (previous null)
		// loads, while a second available presence after that does not.
		if (contact.isAvailable() && (previous == null || !previous.isAvailable())) {
			vCardLoader.execute(new Runnable() {
				@Override
				public void run() {
					XmppHelpers.PresenceAndVCards.loadAndCacheVCard(context, con, bareJid);
				}
			});
		}
	}

	@Override
	public void entriesAdded(Collection<String> addresses) {
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
		// Only cached contacts are dropped; added and updated entries need nothing here because
		// presenceChanged records them as presences arrive.
		for (String jid : addresses) {
			contacts.remove(jid);
		}
	}
}
