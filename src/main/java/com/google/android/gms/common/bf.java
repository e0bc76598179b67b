/*
 * Built like ba: the constructor passes the given bytes upward, and b returns bytes converted from
 * a literal.
 */
package com.google.android.gms.common;

final class bf extends d.ad {

	bf(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected byte[] b() {
		return d.a_2.a("");
	}

}
