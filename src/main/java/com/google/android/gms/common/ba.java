/*
 * Passes a byte array to its parent and overrides b to return bytes produced from a string literal
 * by a static conversion call.
 */
package com.google.android.gms.common;

final class ba extends d.ad {

	ba(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected byte[] b() {
		return d.a_2.a("");
	}

}
