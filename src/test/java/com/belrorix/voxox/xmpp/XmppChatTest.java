/*
 * Runs the app's XMPP stack against a real chat server, with traffic checked from both ends. Each
 * test starts XmppService with a saved login for one account and opens a plain Smack session for a
 * second account. The two accounts are made once for the class and deleted after it, while the
 * service and the peer connection are set up and closed around every test. Outgoing messages go
 * through MessagesManager.processOutgoing and are followed by their stored status. Incoming ones
 * are read back from the database and from contact queries. Every wait uses Fixtures.await with a
 * time limit because delivery runs on other threads. Two helpers reach private Smack and manager
 * state through reflection.
 */
package com.belrorix.voxox.xmpp;

import static com.belrorix.voxox.Fixtures.await;
import static com.belrorix.voxox.xmpp.XmppTestSupport.DOMAIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursor.ContactCursor;
import com.belrorix.voxox.internal.database.cursor.MessageCursor2;
import com.belrorix.voxox.internal.datatypes.ChatMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.protocols.xmpp.VCardHelper;
import com.belrorix.voxox.protocols.xmpp.XmppChat;
import com.belrorix.voxox.protocols.xmpp.XmppConnectionManager;
import com.belrorix.voxox.services.XmppService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DisplayReceipt;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * XMPP chat against the loopback prosody: the app's account through XmppService, a second
 * account ("peer") through plain Smack.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppChatTest {

	/**
	 * Local parts of the two accounts, set once in accounts(); both use PASSWORD and are joined
	 * with DOMAIN to make JIDs.
	 */
	private static String app;
	private static String peer;
	private static final String PASSWORD = "chat-test-1";

	private Context context;
	private ServiceController<XmppService> service;
	private XmppConnectionManager manager;
	private XMPPTCPConnection peerConnection;

	@BeforeClass
	public static void accounts() throws Exception {
		// Both accounts exist before any test's logIn runs.
		app = XmppTestSupport.newAccount(PASSWORD);
		peer = XmppTestSupport.newAccount(PASSWORD);
	}

	@AfterClass
	public static void dropAccounts() throws Exception {
		XmppTestSupport.deleteAccount(app);
		XmppTestSupport.deleteAccount(peer);
	}

	@Before
	public void logIn() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The login is saved before the service starts, since the service logs in with the saved
		// account.
		XmppTestSupport.saveLogin(context, app, PASSWORD);
		service = Fixtures.startXmpp();
		manager = service.get().getXmppManager();
		// Waits up to 10 s for the login and also for the chat manager, which the tests use right
		// away and which can still be null before then.
		await("app logged in", 10000, () -> manager.isLoggedIn() && manager.getChatManager() != null);
		// The peer logs in as a separate connection, only after the app has logged in.
		peerConnection = XmppTestSupport.peer(peer, PASSWORD);
	}

	@After
	public void logOut() throws Exception {
		// This closes whichever peer connection is current; presenceAndAvatarAreRead replaces it
		// partway through. Destroying the service then ends the app's session.
		peerConnection.disconnect();
		service.destroy();
	}

	@Test
	public void connectsAndLogsInAfterLogin() throws Exception {
		// The await in logIn already required this, so here it must still hold.
		assertTrue(manager.isLoggedIn());
		// The session the server bound is the stored account's
		assertEquals(app + "@" + DOMAIN, org.jid.util.JidUtils.toBareJid(connectionOf(manager).getUser()));
	}

	@Test
	public void sentChatReachesPeer() throws Exception {
		PacketCollector inbox = peerConnection.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ChatMessage2 sent = send("hello peer");

		Message got = nextWithBody(inbox);
		assertEquals("hello peer", got.getBody());
		// From is a full JID with a resource, so only its start is compared with the bare JID.
		assertTrue(got.getFrom().startsWith(app + "@" + DOMAIN));
		// The packet id names the stored message, and the row now carries it
		assertTrue(got.getPacketID().endsWith(":" + sent.getTimestamp()));
		// With the packet on its way, the stored row moves to INTRANSITION and waits there for the
		// peer's receipts.
		await("status in transition", 5000, () -> statusOf(sent) == Message2.MessageStatus.INTRANSITION);

		// The peer's receipts mark it delivered, then displayed (read)
		Message delivered = new Message(app + "@" + DOMAIN, Message.Type.normal);
		// A normal-type message that carries only a DeliveryReceipt quoting that packet id moves
		// the row to DELIVERED.
		delivered.addExtension(new DeliveryReceipt(got.getPacketID()));
		peerConnection.sendPacket(delivered);
		await("delivered", 5000, () -> statusOf(sent) == Message2.MessageStatus.DELIVERED);

		Message displayed = new Message(app + "@" + DOMAIN, Message.Type.normal);
		// A DisplayReceipt for the same id then moves it to READ. The two steps are done in order,
		// because each await expects the next state.
		displayed.addExtension(new DisplayReceipt(got.getPacketID()));
		peerConnection.sendPacket(displayed);
		await("displayed (read)", 5000, () -> statusOf(sent) == Message2.MessageStatus.READ);
	}

	@Test
	public void receivedChatIsStoredAndBroadcast() throws Exception {
		// Collects local broadcasts with this action from this point on, so it has to be set up
		// before the message arrives.
		List<Intent> updates = Fixtures.localBroadcasts("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
		// Opened before the peer sends, so the app's reply receipt is not missed.
		PacketCollector receipts = peerConnection.createPacketCollector(
				new PacketExtensionFilter(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE));

		// The peer is a known contact, stored as the app stores contacts: under the contact domain
		DatabaseManager.INSTANCE.saveXmppContact(peer + "@chat.example", "5550101");
		// The message comes from the peer's session at DOMAIN, while the contact was saved under
		// chat.example; the stored fromJid below shows the two were matched.
		Message m = new Message(app + "@" + DOMAIN, Message.Type.chat);
		m.setBody("hello app");
		peerConnection.sendPacket(m);

		// Polls the NEW inbound rows for up to 10 s; inboundWithBody is called once more
		// afterwards to get the row itself.
		await("message stored", 10000, () -> inboundWithBody("hello app") != null);
		ChatMessage2 stored = inboundWithBody("hello app");
		assertEquals(peer + "@chat.example", stored.getFromJid());
		// The sender is the saved contact's number rather than a JID.
		assertEquals("5550101", stored.getSender());
		// It shows in that contact's thread
		MessageCursor2 thread = (MessageCursor2) MessagesManager.INSTANCE.getContactGroupMessages(
				DatabaseManager.INSTANCE.getGroupIdByNumber("5550101"), context);
		// The newest row in that contact's thread is this message; getDecodedBody gives its plain
		// text.
		assertTrue(thread.moveToLast());
		assertEquals("hello app", thread.getDecodedBody());
		thread.close();
		await("messages-updated broadcast", 5000, () -> !updates.isEmpty());
		// The app answers with a delivery receipt for the peer's message
		Packet receipt = receipts.nextResult(5000);
		// nextResult waits at most 5 s, and a null result means no receipt came. The receipt's id
		// must equal the packet id of the peer's message m.
		assertNotNull(receipt);
		assertEquals(m.getPacketID(), ((DeliveryReceipt) receipt.getExtension(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE)).getId());
	}

	@Test
	public void chatStatesReachTheOtherSide() throws Exception {
		String peerJid = peer + "@" + DOMAIN;
		PacketCollector states = peerConnection.createPacketCollector(
				new PacketExtensionFilter("http://jabber.org/protocol/chatstates"));
		// Gets the app's chat object for the peer's bare JID; setChatState sends the state through
		// it.
		XmppChat chat = manager.getChatManager().getOrCreateChat(peerJid);
		manager.setChatState(chat, ChatState.composing);
		Packet typing = states.nextResult(5000);
		assertNotNull("typing reached the peer", typing);
		// The chat-state extension's element name is the state itself, so composing is checked by
		// that name.
		assertEquals("composing", typing.getExtension("http://jabber.org/protocol/chatstates").getElementName());

		// The other way: the peer types, and a listener on the app's chat hears it
		final AtomicReference<String> heard = new AtomicReference<String>();
		// The listener is registered for the peer's bare JID and records only messages that carry
		// a chat state.
		manager.getChatManager().addListener(peerJid, new MessageListener() {
			@Override
			public void processMessage(Chat c, Message message) {
				if (message.getExtension("http://jabber.org/protocol/chatstates") != null) {
					heard.set(message.getExtension("http://jabber.org/protocol/chatstates").getElementName());
				}
			}
		});
		// A chat-type message with no body, carrying only the composing state.
		Message peerTyping = new Message(app + "@" + DOMAIN, Message.Type.chat);
		peerTyping.addExtension(new ChatStateExtension(ChatState.composing));
		peerConnection.sendPacket(peerTyping);
		await("the app hears the peer typing", 5000, () -> "composing".equals(heard.get()));
	}

	@Test
	public void presenceAndAvatarAreRead() throws Exception {
		String peerJid = peer + "@" + DOMAIN;
		VCard card = new VCard();
		// The test only compares the cached avatar's length with these four bytes.
		card.setAvatar(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, "image/png");
		// Saved to the server from the peer's own session, so the app has to fetch it.
		card.save(peerConnection);
		// This contact row, number 5550100 with the peer's chat.example JID, is the one
		// xmppStatusOf looks up.
		DatabaseManager.INSTANCE.saveXmppContact(peer + "@chat.example", "5550100");
		// The app's account adds the peer to its roster (a second session of it), the peer accepts
		peerConnection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		final XMPPTCPConnection appOther = XmppTestSupport.peer(app, PASSWORD);
		// Roster type "to" means the app's account is subscribed to the peer's presence, which the
		// service's session then receives.
		appOther.getRoster().createEntry(peerJid, "peer", null);
		await("the peer accepted", 5000, () -> appOther.getRoster().getEntry(peerJid) != null
				&& appOther.getRoster().getEntry(peerJid).getType() == RosterPacket.ItemType.to);
		// The second session is closed once the subscription exists.
		appOther.disconnect();
		// The peer goes away and comes back, so the app sees it come online
		peerConnection.disconnect();
		// Assigned back to the field, so logOut disconnects the live connection and not the closed
		// one.
		peerConnection = XmppTestSupport.peer(peer, PASSWORD);

		// Waits until the status shown for that contact is 1; xmppStatusOf gives -1 while no row
		// has the JID.
		await("peer's presence stored", 10000, () -> xmppStatusOf("5550100", peer + "@chat.example") == 1);
		// The app rewrites the cache file in place: a read may catch it empty
		final AtomicReference<byte[]> avatar = new AtomicReference<byte[]>();
		// Each try loads the vCard again and keeps its avatar, so an empty read just leads to
		// another try until 10 s have passed.
		await("peer's avatar cached", 10000, () -> {
			VCard cached = VCardHelper.loadVCard(context, peerJid);
			avatar.set(cached == null ? null : cached.getAvatar());
			return avatar.get() != null;
		});
		// Four bytes, the same as the array saved above.
		assertEquals(4, avatar.get().length);
	}

	@Test
	public void reconnectsWhenTheNetworkReturns() throws Exception {
		// The network is marked down before the stream breaks, so the app sees both, and stays
		// down until the pending message is stored.
		Fixtures.setNetwork(false);
		// The network drops: the app's stream breaks, as Smack's reader reports a dead socket
		Method broken = XMPPTCPConnection.class.getDeclaredMethod("notifyConnectionError", Exception.class);
		broken.setAccessible(true);
		broken.invoke(connectionOf(manager), new SocketException("Network is unreachable"));
		await("connection lost", 5000, () -> !manager.isLoggedIn());
		// Written while offline, the message waits
		ChatMessage2 pending = send("sent after reconnect");
		await("message pending", 5000, () -> statusOf(pending) == Message2.MessageStatus.PENDING);

		// Opened before the network returns, so the resent message is caught.
		PacketCollector inbox = peerConnection.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Fixtures.setNetwork(true);
		// Smack's own retry waits 5 to 15 s; the network's return brings the session back sooner
		await("logged in again", 4000, () -> manager.isLoggedIn());
		// The pending message goes out after the new login, without the test sending it again.
		Message got = nextWithBody(inbox);
		assertEquals("sent after reconnect", got.getBody());
	}

	// ---- helpers

	private ChatMessage2 send(String body) {
		// An outbound chat between the two bare JIDs. Its timestamp is the key that statusOf uses
		// to find the stored row.
		ChatMessage2 message = new ChatMessage2.Builder()
				.setDirection(Message2.Direction.OUTBOUND)
				.setFromJid(app + "@" + DOMAIN)
				.setSender(app)
				.setToJid(peer + "@" + DOMAIN)
				.setRecipient(peer)
				.setBody(body)
				.buildChat();
		// The same object is returned, so callers can follow its stored status by timestamp.
		MessagesManager.INSTANCE.processOutgoing(context, message);
		return message;
	}

	/**
	 * Skips chat messages with no body, such as chat states, for up to ten packets, waiting 5 s
	 * for each.
	 */
	private static Message nextWithBody(PacketCollector inbox) {
		for (int i = 0; i < 10; i++) {
			Message m = (Message) inbox.nextResult(5000);
			// Stops at a message with a body or at a timeout; the assert fails only for the
			// timeout's null.
			if (m == null || m.getBody() != null) {
				assertNotNull("the peer got the message", m);
				return m;
			}
		}
		// Ten bodiless messages in a row also fail the test.
		throw new AssertionError("no message with a body");
	}

	private static Message2.MessageStatus statusOf(ChatMessage2 message) {
		// A null status while the row does not exist yet keeps the awaits polling instead of
		// throwing.
		Message2 stored = MessagesManager.INSTANCE.getMessage(message.getTimestamp());
		return stored == null ? null : stored.getStatus();
	}

	private static ChatMessage2 inboundWithBody(String body) {
		// Only NEW inbound rows are searched; a row whose status has already changed is not found.
		List<Message2> inbound = DatabaseManager.INSTANCE.getMessagesByStatusAndDirection(Message2.MessageStatus.NEW, Message2.Direction.INBOUND);
		for (Message2 m : inbound) {
			if (body.equals(m.getBody())) {
				return (ChatMessage2) m;
			}
		}
		return null;
	}

	/** The presence the contacts list shows for the contact with this number and JID. */
	private static int xmppStatusOf(String number, String jid) {
		// Filters contacts by the number, then matches the JID ignoring case.
		ContactCursor c = (ContactCursor) ContactManager.INSTANCE.queryContactsByName(number, false);
		try {
			while (c.moveToNext()) {
				if (jid.equalsIgnoreCase(c.getXmppJid())) {
					return c.getXmppStatus();
				}
			}
			// -1 when no row with the number has that JID.
			return -1;
		} finally {
			// Closes the cursor on every path, including the early return from the loop.
			c.close();
		}
	}

	static XMPPTCPConnection connectionOf(XmppConnectionManager manager) throws Exception {
		// Reads the manager's private connection field; the name must match the field in
		// XmppConnectionManager.
		Field f = XmppConnectionManager.class.getDeclaredField("connection");
		f.setAccessible(true);
		return (XMPPTCPConnection) f.get(manager);
	}

}
