/*
 * Built like ba and bf: it passes the given bytes to its parent, and b returns bytes converted
 * from a literal.
 */
package com.google.android.gms.common;

final class bg extends d.ad {

	bg(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected byte[] b() {
		return d.a_2.a("");
	}

}
