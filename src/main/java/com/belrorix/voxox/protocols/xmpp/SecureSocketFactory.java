/*
 * Decides whether the server's certificate chain is accepted for TLS, with each check switched on
 * by a setter before the handshake. checkServerTrusted runs the enabled checks in a fixed order:
 * links and signatures between neighbours, the last certificate against the store from
 * TrustStoreLoader or the self-signed exception, every certificate's dates, then the leaf's names
 * against the host. The first failing check throws CertificateException, which makes the handshake
 * fail; client certificates are always refused.
 */
package com.belrorix.voxox.protocols.xmpp;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * Trust manager for the XMPP server's TLS certificate, given to SSLContext.init. Each check is off
 * until it is enabled: the chain's links and signatures, its root against the trust store (or a
 * lone self-signed certificate, if allowed), the validity dates, and the host name.
 */
public class SecureSocketFactory implements X509TrustManager {

	/**
	 * Finds "CN=" at the start of an RFC 2253 name or after a comma and captures up to the next
	 * comma: "CN=chat.example.com,O=Org" gives "chat.example.com".
	 */
	private static final Pattern CN = Pattern.compile("(?i)(?:^|,)\\s*CN=([^,]+)");

	private final String host;
	/**
	 * null when the store could not be read; then no root is trusted.
	 */
	private final KeyStore trustStore;

	/**
	 * All five flags start false, so until a setter enables a check, any non-empty chain passes.
	 */
	private boolean verifyChain;
	private boolean verifyRootCa;
	private boolean expiredCheck;
	private boolean domainCheck;
	private boolean selfSignedAllowed;

	public SecureSocketFactory(String host, String storeType, String storePath, String storePassword) {
		this.host = host;
		KeyStore store = null;
		try {
			// Any failure, including a missing file or a wrong type, leaves the store null instead
			// of failing construction.
			store = TrustStoreLoader.get(storeType, storePath, storePassword);
		} catch (Exception e) {
			// Unreadable store: nothing is trusted as a root
		}
		this.trustStore = store;
	}

	public void setVerifyChainEnabled(boolean enabled) {
		verifyChain = enabled;
	}

	public void setVerifyRootCaEnabled(boolean enabled) {
		verifyRootCa = enabled;
	}

	public void setExpiredCheckEnabled(boolean enabled) {
		expiredCheck = enabled;
	}

	public void setDomainCheckEnabled(boolean enabled) {
		domainCheck = enabled;
	}

	public void setSelfSignedAllowed(boolean allowed) {
		selfSignedAllowed = allowed;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		throw new CertificateException("Client certificates are not accepted");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Checked even with every flag off, so an empty chain never passes.
		if (chain == null || chain.length == 0) {
			throw new CertificateException("No server certificate");
		}
		if (verifyChain) {
			// Each certificate must be issued and signed by the next one in the chain.
			for (int i = 0; i < chain.length - 1; i++) {
				if (!chain[i].getIssuerX500Principal().equals(chain[i + 1].getSubjectX500Principal())
						|| !isSignedBy(chain[i], chain[i + 1])) {
					throw new CertificateException("Broken certificate chain at " + chain[i].getSubjectX500Principal());
				}
			}
		}
		// The length is passed so that the self-signed exception applies only when the chain holds
		// a single certificate.
		if (verifyRootCa && !isTrustedRoot(chain[chain.length - 1], chain.length)) {
			throw new CertificateException("Root certificate not trusted: " + chain[chain.length - 1].getIssuerX500Principal());
		}
		if (expiredCheck) {
			for (X509Certificate c : chain) {
				// checkValidity throws a CertificateException subclass for an expired or
				// not-yet-valid certificate, which leaves this method unchanged.
				c.checkValidity();
			}
		}
		// Only chain[0], the server's own certificate, is matched against the host.
		if (domainCheck && !matchesHost(chain[0])) {
			throw new CertificateException("Certificate does not match host " + host);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

	private static boolean isSignedBy(X509Certificate cert, Certificate issuer) {
		try {
			// verify throws a GeneralSecurityException subclass on a bad signature or unusable
			// key; every such failure means "not signed by".
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	/**
	 * The last certificate of the chain is trusted when the store holds it, or holds the
	 * certificate that issued and signed it. A lone self-signed certificate outside the store
	 * passes only when self-signed certificates are allowed.
	 */
	private boolean isTrustedRoot(X509Certificate last, int chainLength) {
		if (trustStore != null) {
			try {
				// getCertificateAlias returns the alias of an entry holding an equal certificate,
				// or null when there is none.
				if (trustStore.getCertificateAlias(last) != null) {
					return true;
				}
				for (Enumeration<String> aliases = trustStore.aliases(); aliases.hasMoreElements();) {
					Certificate ca = trustStore.getCertificate(aliases.nextElement());
					// The cheap subject comparison runs first, so the signature is verified only
					// for a store entry that could be the issuer.
					if (ca instanceof X509Certificate
							&& ((X509Certificate) ca).getSubjectX500Principal().equals(last.getIssuerX500Principal())
							&& isSignedBy(last, ca)) {
						return true;
					}
				}
			} catch (GeneralSecurityException e) {
				// fall through: not trusted
			}
		}
		// Both tests are needed: equal names alone do not prove the certificate signed itself.
		boolean selfSigned = last.getIssuerX500Principal().equals(last.getSubjectX500Principal()) && isSignedBy(last, last);
		return selfSignedAllowed && chainLength == 1 && selfSigned;
	}

	/**
	 * Compares the host with the certificate's DNS names, or its common name when it has none. A
	 * leading "*." stands for exactly one label.
	 */
	private boolean matchesHost(X509Certificate cert) throws CertificateParsingException {
		List<String> names = new ArrayList<String>();
		Collection<List<?>> alt = cert.getSubjectAlternativeNames();
		if (alt != null) {
			for (List<?> entry : alt) {
				// Type 2 is dNSName in the general-name encoding returned by
				// getSubjectAlternativeNames; other types such as IP addresses are ignored.
				if (Integer.valueOf(2).equals(entry.get(0))) {
					names.add((String) entry.get(1));
				}
			}
		}
		// The common name is used only when the certificate lists no DNS names at all.
		if (names.isEmpty()) {
			Matcher m = CN.matcher(cert.getSubjectX500Principal().getName(X500Principal.RFC2253));
			if (m.find()) {
				names.add(m.group(1).trim());
			}
		}
		// Locale.US gives the same lower-casing on every device, avoiding locale-specific letter
		// mappings.
		String h = host.toLowerCase(Locale.US);
		for (String name : names) {
			String n = name.toLowerCase(Locale.US);
			if (n.equals(h)) {
				return true;
			}
			if (n.startsWith("*.")) {
				int dot = h.indexOf('.');
				// Host "xmpp.chat.example.com": dot=4, the rest ".chat.example.com" equals
				// "*.chat.example.com" minus its "*", so it matches; "a.b.chat.example.com" and
				// "chat.example.com" do not; dot>0 rules out a host starting with a dot.
				if (dot > 0 && h.substring(dot).equals(n.substring(1))) {
					return true;
				}
			}
		}
		return false;
	}
}
