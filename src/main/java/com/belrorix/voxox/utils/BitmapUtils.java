/*
 * Loads an avatar, preferring the vCard avatar found by XMPP JID and falling back to the device
 * contact photo; also holds a small id and string pair.
 */
package com.belrorix.voxox.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.protocols.xmpp.VCardHelper;

public class BitmapUtils {
	
	public static final Bitmap loadAvatar(Context context, final PhoneNumber address) {
		// A null address gives null without any lookup.
		return address != null ? loadAvatarOrDefault(context, address.getAndroidId(), address.getXmppJid()) : null;
	}

	public static final Bitmap loadAvatarOrDefault(final Context context, final int contactId, final String xmppJid) {
		Bitmap avatar = null;
		if (xmppJid != null) {
			avatar = VCardHelper.loadAvatar(context, xmppJid);
		}
		// The contact photo is tried only when no vCard avatar was found and contactId is
		// positive; the result can still be null.
		if (avatar == null && contactId > 0) {
			avatar = BitmapUtils2.loadContactPhoto(context, contactId);
		}
		return avatar;
	}
	
	public static class IdStringPair{
		private int id;
		private String value;

		public IdStringPair(int id, String value) {
			this.id = id;
			this.value = value;
		}
		
		
		public int getId() {
			return id;
		}
		
		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			// Example: id 7 and value "Home" give "7/Home".
			return id + "/" + value;
		}
	}
	
}
