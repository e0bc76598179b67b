/*
 * Caches loaded KeyStore objects so each connection does not reread its trust store file. get
 * loads on first use and returns the cached store afterwards, and load empties the cache; both
 * lock the class, so callers on different threads never load the same key twice.
 */
package com.belrorix.voxox.protocols.xmpp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the trust stores that SecureSocketFactory checks server certificates against. A store is
 * read once, keyed by type and path, and kept until the next load().
 */
final class TrustStoreLoader {

	/**
	 * Keyed by "type:path" only, so a later get with a different password returns the store read
	 * first.
	 */
	private static final Map<String, KeyStore> stores = new HashMap<String, KeyStore>();

	private TrustStoreLoader() {
	}

	/**
	 * Drops the stores read so far, so the next connection reads them from their files again.
	 */
	static synchronized void load() {
		stores.clear();
	}

	/**
	 * A null path loads a store that has no file, such as AndroidCAStore. A null password reads
	 * the store without checking its integrity.
	 */
	static synchronized KeyStore get(String type, String path, String password) throws GeneralSecurityException, IOException {
		// A null path becomes part of the key, for example "AndroidCAStore:null".
		String key = type + ":" + path;
		KeyStore store = stores.get(key);
		if (store == null) {
			store = KeyStore.getInstance(type);
			char[] pass = (password == null) ? null : password.toCharArray();
			if (path == null) {
				store.load(null, pass);
			} else {
				InputStream in = new FileInputStream(path);
				try {
					store.load(in, pass);
				} finally {
					in.close();
				}
			}
			// Cached only after a successful load, so a store that failed to read is tried again
			// on the next call.
			stores.put(key, store);
		}
		return store;
	}
}
