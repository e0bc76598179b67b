/*
 * Passes Smack connection events to the owning XmppConnectionManager. Once the socket connects, it
 * logs in unless the manager is already marked authenticated. On authentication it sets that flag
 * and runs the manager's service setup until one setup attempt succeeds. A successful automatic
 * reconnection is reported to SessionManager2, and close and reconnect-progress events are
 * ignored.
 */
package com.belrorix.voxox.protocols.xmpp;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import com.belrorix.voxox.internal.SessionManager2;

class ConnectionEventListener implements ConnectionListener {

	final XmppConnectionManager owner;
	final XMPPTCPConnection connection;

	ConnectionEventListener(XmppConnectionManager owner, XMPPTCPConnection connection) {
		this.owner = owner;
		this.connection = connection;
	}

	@Override
	public void connected(XMPPConnection connection) {
		// The flag stays true until the manager's disconnect clears it, so a reconnect on the same
		// connection does not log in from here.
		if (!owner.authenticated) {
			// Logs in the connection stored at construction, not the callback argument.
			owner.loginConnection(this.connection);
		}
	}

	@Override
	public void authenticated(XMPPConnection connection) {
		owner.authenticated = true;
		if (!owner.initialized) {
			// A failed setup leaves initialized false, so the next authentication tries setup
			// again.
			owner.initialized = owner.setupServices();
		}
	}

	@Override
	public void connectionClosed() {}

	@Override
	public void connectionClosedOnError(Exception e) {}

	@Override
	public void reconnectingIn(int arg0) {}

	@Override
	public void reconnectionFailed(Exception arg0) {}

	@Override
	public void reconnectionSuccessful() {
		SessionManager2.INSTANCE.reconnect();
	}	
}
