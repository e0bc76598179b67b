/*
 * Owns the account's single XMPP TCP connection. It builds a TLS configuration, opens the socket,
 * and relies on ConnectionEventListener to log in and then call setupServices. setupServices wires
 * presence tracking, the chat wrapper, delivery and display receipts, automatic subscription
 * acceptance, chat states and message carbons, then registers this manager with SessionManager2.
 * connect and disconnect drive the lifecycle; disconnect detaches everything, clears the
 * authenticated and initialized flags and closes the socket on a helper thread. Sending helpers
 * act only while the connection is authenticated.
 */
package com.belrorix.voxox.protocols.xmpp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.datatypes.XmppContact;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.voicepass.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.jid.util.JidUtils;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.proxy.ProxyInfo;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DisplayReceipt;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class XmppConnectionManager {

	/**
	 * Null until connect builds a connection, and again after disconnect or a failed first
	 * connect.
	 */
	private XMPPTCPConnection connection;
	private ConnectionListener connectionListener;
	
		
	private final String username;
	private final String password;
	private final Context context;
	private String resource;
	
	private PresenceTracker rosterTracker;
	private VoxoxChatManager voxoxChatManager;
	private ChatStateManager chatStateManager;
	
	private VCard ownVCard;
	
	/**
	 * Written by ConnectionEventListener; authenticated stops repeated logins on connect,
	 * initialized stops repeated setup, and disconnect clears both.
	 */
	boolean authenticated;
	boolean initialized;

	private boolean trustStoreLoaded = false;
	
	private final SubscriptionListener subscriptionListener = new SubscriptionListener();
	private final ReceiptResponder receiptResponder = new ReceiptResponder();
	private final ReceiptListener receiptListener = new ReceiptListener();
	private DeliveryReceiptManager receiptManager;
	private CarbonManager carbonManager;
	private final AskMessageListener askListener = new AskMessageListener();
	/**
	 * Written only by rememberChatState; a plain HashMap with no locking.
	 */
	private final Map<XmppChat, ChatState> chatStates = new HashMap<XmppChat, ChatState>();

	static {
        // Load the reconnection manager class once so it registers itself
        try
        {
          Class.forName("org.jivesoftware.smack.ReconnectionManager");
        }
        catch (ClassNotFoundException ex)
        {
        }
        // Parse <displayed xmlns='urn:xmpp:receipts'/> as a DisplayReceipt
        ProviderManager.addExtensionProvider(DisplayReceipt.ELEMENT, DeliveryReceipt.NAMESPACE, new DisplayReceipt.Provider());
    }

	
	/**
	 * Credentials are read once from the stored profile; username is the node part of the stored
	 * JID.
	 */
	public XmppConnectionManager(Context context) {
		this.context = context;
		HashMap<String, String> params = SessionManager.INSTANCE.getProfileDetails(context);
		username = JidUtils.getNode(params.get("params_11"));
		password = params.get("params_13");
		resource = params.get("params_12");
	}
	
	/**
	 * Returns true when already connected or when connect succeeds, and false on any of the caught
	 * exceptions.
	 */
	private boolean connectSocket(final XMPPTCPConnection connection) 
	{
		boolean connected = true;
		if (!connection.isConnected()) {
			try {
				connection.connect();
			} catch (XMPPException | SmackException | IOException e) {
				connected = false;
			}
		}
		return connected;
	}
	
	/**
	 * Tries a login only on a live socket; an unconnected connection gives false without an
	 * attempt.
	 */
	final boolean loginConnection(final XMPPTCPConnection connection) 
	{
		boolean loggedIn = false;
		if (connection.isAuthenticated()) {
			loggedIn = true;
		} else if (connection.isConnected()) {
			try {
				connection.login(username, password, resource);
				// Success is re-read from the connection instead of being assumed after login
				// returns.
				loggedIn = connection.isAuthenticated();
			} catch (XMPPException | SmackException | IOException e) {
				// login failed, report not logged in
			}
		}
		return loggedIn;
	}
	
	public void connect() 
	{
		
		// Does nothing while logged in. An existing connection that is not logged in is connected
		// again at once, if its socket is down.
		if (!isLoggedIn())
		{
			// The trust store is loaded once per manager, before the first connection is built.
			if (!trustStoreLoaded)
			{
				TrustStoreLoader.load();
				trustStoreLoaded = true;
			}
			
			if (connection == null ) 
			{
				XMPPTCPConnection con = new XMPPTCPConnection(buildConfiguration());
				// The listener is attached before connecting, so its connected callback can start
				// the login during connect.
				ConnectionEventListener conLisstener = new ConnectionEventListener(this, con);
				connection = con;
				connectionListener = conLisstener;
				connection.addConnectionListener(conLisstener);
				if (!connectSocket(connection))
				{
					// Connecting failed: drop the connection again
					connection.removeConnectionListener(conLisstener);
					connection = null;
					connectionListener = null;
				}
			} else {
				// Smack 4.0's ReconnectionManager cannot be told to retry sooner, so this connects
				// now; Smack then logs in again and reports reconnectionSuccessful.
				connectSocket(connection);
			}
		}
	}

	public void disconnect() 
	{
		// We make these local references to the objects
		XMPPTCPConnection con = connection;
		// Local copies let the fields be cleared right away while the slow socket close works on
		// the copies.
		ConnectionListener conListen = connectionListener;

		if (rosterTracker != null)
		{
			// Both are released even when no connection exists; setupServices creates them again
			// after the next login.
			rosterTracker.dispose();
			rosterTracker = null;
		}

		if (voxoxChatManager != null)
		{
			// Close all chats so the manager stops listening to their events
			voxoxChatManager.closeAllChats();
			voxoxChatManager = null;
		}
		
		if (con != null)
		{
			
			// Remove listeners
			con.removePacketListener(askListener);
			con.removePacketListener(subscriptionListener);
			con.removePacketListener(receiptResponder);
			con.removePacketListener(receiptListener);
			if (conListen != null)
			{
				con.removeConnectionListener(conListen);
				connectionListener = null;
			}
			connection = null;
			// Clearing the flags makes the next connection log in from its connected callback and
			// run setup again.
			authenticated = false;
			initialized = false;

			if (con.isConnected())
			{
				// Disconnect on a background thread so the calling thread is not blocked
				// for longer than the join timeout.
				Thread t = new Thread(new DisconnectTask(this, con), "xmpp-disconnector");
				// A daemon thread does not keep the process alive if the close hangs. join waits
				// at most 5000 ms, and an interrupt only ends the wait early.
				t.setDaemon(true);
				t.start();
				try {
					t.join(5000);
				} catch (InterruptedException e) {}
			}
		}
	}
	
	public void setChatState(XmppChat chat,ChatState state)
	{
		// Silently does nothing while not logged in; chatStateManager is set by setupServices.
		if (isLoggedIn())
		{
			try {
				chatStateManager.setCurrentState(state, chat.getChat());
			} catch (Exception e) {
				// Sending the chat state failed; ignore it.
			}
		}
	}
	
	public void rememberChatState(XmppChat chat,ChatState state)
	{
		chatStates.put(chat, state);
	}

	
	public boolean sendPacket(Packet packet) 
	{
		boolean sent = false;
		// Returns false when not logged in or when the socket has dropped.
		if (isLoggedIn()) {
			try {
				connection.sendPacket(packet);
				sent = true;
			} catch (SmackException.NotConnectedException e) {}
		}
		return sent;
	}
	
	public void sendPresence()
	{
		// The stored unavailable status picks the mode: the away text gives away, the busy text
		// gives dnd, and anything else gives chat. The default status text is sent with priority
		// 0.
		Presence.Mode mode = Presence.Mode.chat;
		String msg = SessionManager.INSTANCE.getUnavailableStatus(context);
		if (context.getText(R.string.info_user_msg_away).equals(msg))
		{
			mode = Presence.Mode.away;
		} else if (context.getText(R.string.info_user_msg_busy).equals(msg))
		{
			mode = Presence.Mode.dnd;
		}
		Presence p = new Presence(Presence.Type.available, SessionManager.INSTANCE.getDefaultStatus(context), 0, mode);
		sendPacket(p);
	}

	public VoxoxChatManager getChatManager() {
		return voxoxChatManager;
	}

	public boolean isLoggedIn() {
		return (connection != null) && connection.isAuthenticated();
	}

	
	/**
	 * Returns true only if every step completes. Any exception returns false, so the next
	 * authentication retries, but steps already done are not undone.
	 */
	final boolean setupServices() {
		boolean ok = false;
		try {
			
			// Every chat-type message reaches askListener, which keeps only those from the
			// assistant address.
			connection.addPacketListener(askListener, new MessageTypeFilter(Message.Type.chat));
			
			// Reconnects reuse the existing tracker and chat wrapper and attach them to the new
			// connection.
			if (rosterTracker == null) {
				rosterTracker = new PresenceTracker(connection, context);
			} else {
				rosterTracker.attach(connection);
			}

			if (voxoxChatManager == null) {
				voxoxChatManager = new VoxoxChatManager(ChatManager.getInstanceFor(connection));
			} else {
				voxoxChatManager.setChatManager(ChatManager.getInstanceFor(connection));
			}
			
			loadOwnVCard();
			receiptManager = DeliveryReceiptManager.getInstanceFor(connection);
			connection.addPacketListener(receiptResponder, new MessageTypeFilter(Message.Type.chat));
			// receiptListener is registered twice: with the receipt manager for delivery receipts
			// and on the connection for display receipts.
			receiptManager.addReceiptReceivedListener(receiptListener);
			connection.addPacketListener(receiptListener, new PacketExtensionFilter(DisplayReceipt.ELEMENT, DeliveryReceipt.NAMESPACE));
			// Auto receipts are off because ReceiptResponder sends its own receipts.
			receiptManager.disableAutoReceipts();
			connection.addPacketListener(subscriptionListener, new PacketTypeFilter(Presence.class));
			chatStateManager = ChatStateManager.getInstance(connection);
			
			carbonManager = CarbonManager.getInstanceFor(connection);
			// Carbons are enabled only when the server reports support.
			if (carbonManager.isSupportedByServer()) {
				carbonManager.enableCarbons();
			}

			// Registration happens last, so it is skipped if any earlier step throws.
			SessionManager2.INSTANCE.setXmppManager(this);
			
			ok = true;
		

		} catch (Exception e) {
			ok = false;
		}
		return ok;
	}

	/**
	 * Passes a message to the receipt manager's own packet handling; a dropped connection is
	 * ignored.
	 */
	public void processReceipt(Message message) {
		try {
			receiptManager.processPacket(message);
		} catch (SmackException.NotConnectedException e) {}
	}
	
	private class AskMessageListener implements PacketListener {

		@Override
		public void processPacket(Packet packet) {
			Message msg = (Message) packet;
			if (msg.getFrom().equalsIgnoreCase("ask.messaging.example/assistant")) {
				MessagesManager.INSTANCE.onMessageReceived(msg);
			}
		}
		
	}
	
	/**
	 * Smack 4.0's DeliveryReceiptManager reports only "received" receipts (three arguments);
	 * "displayed" receipts arrive here as packets.
	 */
	private class ReceiptListener implements ReceiptReceivedListener, PacketListener {

		@Override
		public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
			// Three-argument callbacks are delivery receipts, tagged with the delivery receipt
			// element name.
			onReceiptReceived(fromJid, toJid, receiptId, DeliveryReceipt.ELEMENT);
		}

		@Override
		public void processPacket(Packet packet) {
			// The packet filter guarantees this extension is present.
			DisplayReceipt receipt = (DisplayReceipt) packet.getExtension(DisplayReceipt.ELEMENT, DeliveryReceipt.NAMESPACE);
			onReceiptReceived(packet.getFrom(), packet.getTo(), receipt.getId(), DisplayReceipt.ELEMENT);
		}

		public void onReceiptReceived(String fromJid, String toJid, String receiptId, String receiptStanza) {
			// The message id is the number after the last ':' of the receipt id
			int idx = receiptId.lastIndexOf(':');
			// For example, "abc:42" gives idx 3, which is under 5, so "42" becomes 42. "abc:" and
			// ":42" are rejected, and a non-numeric suffix throws and is ignored.
			if (idx > 0 && idx < (receiptId.length() - 1)) {
				idx++;
				String messageId = receiptId.substring(idx);
				try {
					long voxoxMessageId = Long.parseLong(messageId);
					// A display receipt marks the message read, and anything else marks it
					// delivered.
					if ("displayed".equalsIgnoreCase(receiptStanza)) {
						MessagesManager.INSTANCE.markReadIfNotDeleted(voxoxMessageId);
					} else {
						MessagesManager.INSTANCE.markDeliveredIfPending(voxoxMessageId);
					}
				} catch (Exception e) {}
			}
		}

	}
	
	/**
	 * Sees every presence but acts only on subscribe requests; all other types, and requests from
	 * other domains, get no reply.
	 */
	public class SubscriptionListener implements PacketListener {

		@Override
		public void processPacket(Packet packet) {
			Presence subscriptionPresence = (Presence) packet;
			String domain;
			switch (subscriptionPresence.getType()) {
			case subscribe:
				// Accept subscription requests only from users of our own domain
				domain = JidUtils.getDomain(subscriptionPresence.getFrom());
				if ("messaging.example".equalsIgnoreCase(domain)) {
					Presence reply = new Presence(Presence.Type.subscribed);
					reply.setTo(subscriptionPresence.getFrom());
					try {
						connection.sendPacket(reply);
					} catch (SmackException.NotConnectedException e) {}
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	private class ReceiptResponder implements PacketListener {

		@Override
		public void processPacket(Packet packet) {
			// Each chat message with an id gets a receipt sent as a normal-type message to the
			// sender's bare JID; messages without an id get none.
			String packetId = packet.getPacketID();
			if (packetId != null) {
				// Echo back a delivery receipt
				Message reply = new Message(JidUtils.toBareJid(packet.getFrom()), Message.Type.normal);
				reply.addExtension(new DeliveryReceipt(packet.getPacketID()));
				try {
					connection.sendPacket(reply);
				} catch (SmackException.NotConnectedException e) {
				}
			}
			String from = packet.getFrom();
			if (from != null) {
				// When the sender's contact is not shown as available, a presence probe asks the
				// server for its current presence.
				XmppContact contact = rosterTracker.getContact(JidUtils.toBareJid(from));
				if (!contact.isAvailable()) {
					try {
						XmppHelpers.PresenceAndVCards.sendProbe(connection, from);
					} catch (SmackException.NotConnectedException e) {}
				}
			}
		}
		
	}

	/**
	 * A fresh vCard replaces the old one before loading, so a failed load leaves an empty vCard
	 * rather than the previous data.
	 */
	public void loadOwnVCard()
	{
		if (isLoggedIn()) {
			try {
				ownVCard = new VCard();
				ownVCard.load(connection);
			} catch(Exception e) {
				// Exception from VCard.load(), not much to do here.
			} 
		}
	}
	/**
	 * Returns null when no vCard has been loaded, which is caught as an exception, or when it
	 * holds no avatar.
	 */
	public Bitmap getOwnAvatar() 
	{
		Bitmap b = null;
		byte[] data = null;
		try {
			data = ownVCard.getAvatar();
		} catch (Exception e) {}
		return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : b;
	}
	
	public void setOwnAvatar(Bitmap b)
	{
		 ByteArrayOutputStream stream = new ByteArrayOutputStream();
		 // The avatar is stored as JPEG at quality 60. If save fails, the new avatar stays only in
		 // the in-memory vCard.
		 b.compress(Bitmap.CompressFormat.JPEG, 60, stream);
		 try {
			 ownVCard.setAvatar(stream.toByteArray());
			 ownVCard.save(connection);
		 } catch (Exception e) {
			 // most likely connection is not available, not much to do here
		 }
	}
	
	private ConnectionConfiguration buildConfiguration() 
	{
		ConnectionConfiguration configuration;

		// A non-default host gets its host, port and service name set explicitly and uses the
		// default proxy.
		if (ServerConfig.isImHostDefault()) {
			configuration = new ConnectionConfiguration(ServerConfig.getImHost());
		} else {
			configuration = new ConnectionConfiguration(ServerConfig.getImHost(), ServerConfig.getSipPort(),
					"messaging.example", ProxyInfo.forDefaultProxy());
		}

		configuration.setDebuggerEnabled(false);
		configuration.setSendPresence(true);
		// Allows the ReconnectionManager loaded in the static block to reconnect this connection.
		configuration.setReconnectionAllowed(true);
		configuration.setRosterLoadedAtLogin(true);

		SecureSocketFactory sf;
		
		// The Android CA store is used when available; otherwise a BKS file from
		// javax.net.ssl.trustStore or under java.home.
		if (DeviceInfo.isAndroidCaStoreAvailable())
		{			
			sf = new SecureSocketFactory(ServerConfig.getImHost(), "AndroidCAStore", null, null);
		} else {
			configuration.setKeystoreType("BKS");
			String trustStorePath = System.getProperty("javax.net.ssl.trustStore");
	        if (trustStorePath == null) {
	        	trustStorePath = System.getProperty("java.home") + 
	        								File.separator + "etc" + File.separator + "security"
	        									+ File.separator + "cacerts.bks";
	        }
	        sf = new SecureSocketFactory(ServerConfig.getImHost(), "BKS", trustStorePath, null);
		}
		
		// Strict certificate checks: chain, root CA, expiry and host name, with self-signed
		// certificates rejected.
		sf.setVerifyChainEnabled(true);
		sf.setVerifyRootCaEnabled(true);
		sf.setExpiredCheckEnabled(true);
		sf.setDomainCheckEnabled(true);
		sf.setSelfSignedAllowed(false);
		
		try {
		    final SSLContext sslContext = SSLContext.getInstance("TLS");
		    // The factory is passed as the trust manager. If TLS setup throws, the configuration
		    // is returned without a custom SSL context.
		    sslContext.init(null, new SecureSocketFactory[] { sf }, null);
		    configuration.setCustomSSLContext(sslContext);
	    } catch (KeyManagementException e) {} 
	      catch (NoSuchAlgorithmException e) {}
		
		return configuration;
	}
}
