/*
 * Closes one XMPP TCP connection and drops any exception, so the connection manager can close the
 * socket on its own thread.
 */
package com.belrorix.voxox.protocols.xmpp;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

class DisconnectTask implements Runnable {

	final XmppConnectionManager owner;
	final XMPPTCPConnection connection;
	
	DisconnectTask(XmppConnectionManager owner, XMPPTCPConnection connection) {
		this.owner = owner;
		this.connection = connection;
	}

	@Override
	public void run() 
	{
		try {
			connection.disconnect();
		} catch (Exception e) {
		}
	}

}
