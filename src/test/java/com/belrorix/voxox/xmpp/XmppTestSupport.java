/*
 * Creates and removes throwaway accounts on the local prosody by running prosodyctl as a child
 * process, stores one as the app's saved session, and opens a Smack connection for another. A test
 * calls newAccount first, passes the name and password to saveLogin or peer, and hands the name to
 * deleteAccount when done. deleteAccount accepts null, so a teardown can run even when creating
 * the account failed. The peer's TLS is checked against the trust store that the JVM property
 * javax.net.ssl.trustStore names, loaded as BKS.
 */
package com.belrorix.voxox.xmpp;

import android.content.Context;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.database.DatabaseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * What the XMPP tests share: the app's own account logged in through XmppService, and a second
 * account driven with plain Smack, both on the loopback prosody (stubs/servers).
 */
final class XmppTestSupport {

	static final String DOMAIN = "messaging.example";
	static final String HOST = "chat.service.example";

	private XmppTestSupport() {
	}

	/** A new account on the XMPP server, named afresh so no earlier run's messages reach it. */
	static String newAccount(String password) throws Exception {
		// The suffix is the first eight hex digits of a random UUID, the part before its first
		// dash, giving names such as xmpptest-1f3a9c2e.
		String user = "xmpptest-" + UUID.randomUUID().toString().substring(0, 8);
		prosodyctl("register", user, DOMAIN, password);
		return user;
	}

	static void deleteAccount(String user) throws Exception {
		if (user != null) {
			prosodyctl("deluser", user + "@" + DOMAIN);
		}
	}

	private static void prosodyctl(String... args) throws Exception {
		// Paths resolve against the working directory, so the tests must run from the project
		// root, where stubs/servers holds the prosody config.
		File root = new File(System.getProperty("user.dir"));
		List<String> command = new ArrayList<String>(Arrays.asList("prosodyctl", "--config",
				new File(root, "stubs/servers/prosody.cfg.lua").getPath()));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout means one read collects everything the command prints, and a
		// failure message carries both streams.
		ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
		pb.environment().put("VX_SRC", new File(root, "stubs/servers").getPath());
		pb.environment().put("VX_OUT", new File(root, "target/stubs").getPath());
		Process p = pb.start();
		// The output is read to its end before waitFor, so a command that fills its pipe cannot
		// block while this thread waits for it to exit.
		String out = new String(p.getInputStream().readAllBytes());
		// Any nonzero exit throws with the subcommand, such as register or deluser, and the
		// captured output.
		if (p.waitFor() != 0) {
			throw new IllegalStateException("prosodyctl " + args[0] + ": " + out);
		}
	}

	/** Stores the account the way a login does, so XmppService logs in as it. */
	static void saveLogin(Context context, String user, String password) {
		Fixtures.reset();
		AccountSettingsModel model = new AccountSettingsModel();
		model.setCompanyUserId(user);
		SessionManager.INSTANCE.saveAccountSession(context, user, password, model);
		DatabaseManager.INSTANCE.initializeDatabase(context);
	}

	/** A second account, logged in with plain Smack, trusting the same trust store. */
	static XMPPTCPConnection peer(String user, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(HOST, 5222, DOMAIN);
		config.setCustomSSLContext(trustStoreContext());
		// With automatic reconnection off, a dropped peer stays disconnected and does not come
		// back silently partway through a test.
		config.setReconnectionAllowed(false);
		config.setSendPresence(true);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.connect();
		connection.login(user, password, "peer");
		return connection;
	}

	static SSLContext trustStoreContext() throws Exception {
		// BKS is Bouncy Castle's keystore type, so the trust store file must be in that format and
		// a provider for it must be installed.
		KeyStore store = KeyStore.getInstance("BKS");
		InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
		try {
			// A null password loads the store without checking its integrity.
			store.load(in, null);
		} finally {
			in.close();
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		// With no key managers the peer presents no client certificate, and the null SecureRandom
		// selects the default source.
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}
}
