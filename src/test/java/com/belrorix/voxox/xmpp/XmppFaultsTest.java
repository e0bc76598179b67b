/*
 * Checks two ways that reaching the chat server can fail. A saved login with the wrong password
 * must leave the service logged out and turn an outgoing message FAILED. TLS handshakes through
 * SecureSocketFactory, used as the app's trust manager, must refuse certificates that are not
 * trusted. One account with a known password is made for the class and removed after it.
 * handshakeError opens a plain Smack connection with every check of the factory on and returns the
 * exception instead of throwing it, so the test expects null for the right host and store and an
 * error otherwise.
 */
package com.belrorix.voxox.xmpp;

import static com.belrorix.voxox.Fixtures.await;
import static com.belrorix.voxox.xmpp.XmppTestSupport.DOMAIN;
import static com.belrorix.voxox.xmpp.XmppTestSupport.HOST;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.ChatMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.protocols.xmpp.SecureSocketFactory;
import com.belrorix.voxox.protocols.xmpp.XmppConnectionManager;
import com.belrorix.voxox.services.XmppService;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * What goes wrong on the way to the chat server: a refused login, and server certificates the
 * app must not trust.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppFaultsTest {

	private static String app;

	@BeforeClass
	public static void account() throws Exception {
		// handshakeError logs in with this password; the first test saves a different one.
		app = XmppTestSupport.newAccount("right-password");
	}

	@AfterClass
	public static void dropAccount() throws Exception {
		XmppTestSupport.deleteAccount(app);
	}

	@Test
	public void wrongPasswordLeavesAppLoggedOutAndChatsFail() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The saved password does not match the account, so the service's login is refused.
		XmppTestSupport.saveLogin(context, app, "wrong-password");
		ServiceController<XmppService> service = Fixtures.startXmpp();
		try {
			final XmppConnectionManager manager = service.get().getXmppManager();
			// A fixed 3 s wait gives the login attempt time to be refused before the check.
			Thread.sleep(3000);
			assertFalse(manager.isLoggedIn());

			final ChatMessage2 message = new ChatMessage2.Builder()
					.setDirection(Message2.Direction.OUTBOUND)
					.setFromJid(app + "@" + DOMAIN).setSender(app)
					.setToJid("nobody@" + DOMAIN).setRecipient("nobody")
					.setBody("never sent")
					.buildChat();
			MessagesManager.INSTANCE.processOutgoing(context, message);
			// Sent while logged out, the message must reach FAILED within 5 s.
			await("message failed", 5000, () -> MessagesManager.INSTANCE.getMessage(message.getTimestamp()).getStatus()
					== Message2.MessageStatus.FAILED);
		} finally {
			// The service is destroyed even if an assertion fails, so it does not carry into the
			// next test.
			service.destroy();
		}
	}

	@Test
	public void serverCertificateIsCheckedForHostAndTrustStore() throws Exception {
		// The JVM's trust store is the one expected to hold the server's certificate, since it is
		// the one that must be accepted.
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		// The right host against the trust store: accepted
		assertAccepted(handshakeError(HOST, trustStore));
		// Another host name than the certificate's
		assertNotNull(handshakeError("other.example", trustStore));
		// A trust store that does not hold the server's certificate (self-signed, not allowed)
		File empty = File.createTempFile("empty", ".bks");
		// An empty BKS store, written to a temp file so the factory can open it by path, holds no
		// certificate at all.
		KeyStore store = KeyStore.getInstance("BKS");
		store.load(null, null);
		FileOutputStream out = new FileOutputStream(empty);
		try {
			store.store(out, "pass".toCharArray());
		} finally {
			out.close();
		}
		assertNotNull(handshakeError(HOST, empty.getPath()));
		assertTrue(empty.delete());
	}

	private static void assertAccepted(Exception e) {
		// Null means the handshake and login worked; anything else is reported in the failure
		// text.
		if (e != null) {
			fail("handshake refused: " + e);
		}
	}

	/** Logs in over TLS with the app's trust manager set as the app sets it; null when it worked. */
	private static Exception handshakeError(String host, String trustStore) throws Exception {
		// host is only the name checked against the certificate, while the connection always goes
		// to HOST. So other.example fails on the domain check alone.
		SecureSocketFactory sf = new SecureSocketFactory(host, "BKS", trustStore, null);
		sf.setVerifyChainEnabled(true);
		sf.setVerifyRootCaEnabled(true);
		sf.setExpiredCheckEnabled(true);
		sf.setDomainCheckEnabled(true);
		// Self-signed certificates are refused, so trust can only come from the store.
		sf.setSelfSignedAllowed(false);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// The factory is the only trust manager, so its checks alone decide the handshake.
		ssl.init(null, new TrustManager[] { sf }, null);
		ConnectionConfiguration config = new ConnectionConfiguration(HOST, 5222, DOMAIN);
		config.setCustomSSLContext(ssl);
		// Reconnection is off, so a refused handshake ends the attempt instead of being retried.
		config.setReconnectionAllowed(false);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		try {
			connection.connect();
			// Success needs both an authenticated session and a secure stream; otherwise an
			// exception is made up and returned.
			connection.login(app, "right-password", "faults");
			return connection.isAuthenticated() && connection.isSecureConnection() ? null : new Exception("not logged in over TLS");
		} catch (Exception e) {
			// Any exception from connect or login is returned rather than thrown, so callers can
			// assert either outcome.
			return e;
		} finally {
			// Disconnects only a connection that is still open, whether the handshake worked or
			// not.
			if (connection.isConnected()) {
				connection.disconnect();
			}
		}
	}
}
