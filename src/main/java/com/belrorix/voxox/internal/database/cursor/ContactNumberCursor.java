/*
 * Wraps a query over contact phone numbers and reads the current row as typed values. Indices are
 * looked up once at construction, and each getter returns a default when its column is missing.
 * The is_voxox column is read in two ways: as a count for hasVoxoxCount, and compared with an enum
 * ordinal for isMobileRegistrationNumber.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belrorix.voxox.internal.datatypes.PhoneNumber;

public class ContactNumberCursor extends CursorWrapper {
	/**
	 * Indices come from getColumnIndex after super(cursor) has run. A -1 marks an absent column.
	 */
	private final int androidIdIndex = getColumnIndex("android_id");
	private final int displayNumberIndex = getColumnIndex("display_number");
	private final int nameIndex = getColumnIndex("name");
	private final int isVoxoxIndex = getColumnIndex("is_voxox");
	private final int labelIndex = getColumnIndex("label");
	private final int cmGroupIndex = getColumnIndex("cm_group");
	private final int voxoxUserIdIndex = getColumnIndex("voxox_userid");
	private final int numberIndex = getColumnIndex("number");
	private final int xmppJidIndex = getColumnIndex("xmpp_jid");
	private final int xmppPresenceIndex = getColumnIndex("xmpp_presence");
	private final int xmppStatusIndex = getColumnIndex("xmpp_status");
	private final int xmppGroupIndex = getColumnIndex("xmpp_group");

	public ContactNumberCursor(Cursor cursor) {
		super(cursor);
	}

	public int getAndroidId() {
		return androidIdIndex > -1 ? getInt(androidIdIndex) : 0;
	}

	public String getDisplayNumber() {
		return displayNumberIndex > -1 ? getString(displayNumberIndex) : "";
	}

	public String getName() {
		return nameIndex > -1 ? getString(nameIndex) : "";
	}

	public String getLabel() {
		return labelIndex > -1 ? getString(labelIndex) : "";
	}

	/**
	 * Unlike the other cursors, which default cm_group to 0, this one returns -1 when the column
	 * is missing.
	 */
	public int getCmGroup() {
		return cmGroupIndex > -1 ? getInt(cmGroupIndex) : -1;
	}

	public int getVoxoxUserId() {
		return voxoxUserIdIndex > -1 ? getInt(voxoxUserIdIndex) : -1;
	}

	public String getNumber() {
		return numberIndex > -1 ? getString(numberIndex) : "";
	}

	public String getXmppJid() {
		return xmppJidIndex > -1 ? getString(xmppJidIndex) : "";
	}

	public String getXmppPresence() {
		return xmppPresenceIndex > -1 ? getString(xmppPresenceIndex) : "";
	}

	public int getXmppStatus() {
		return xmppStatusIndex > -1 ? getInt(xmppStatusIndex) : 0;
	}

	public String getXmppGroup() {
		return xmppGroupIndex > -1 ? getString(xmppGroupIndex) : "";
	}

	/**
	 * Reads is_voxox, not a voxox_count column. Any positive value counts.
	 */
	public boolean hasVoxoxCount() {
		return getIsVoxoxValue() > 0;
	}

	public boolean isMobileRegistrationNumber() {
		// Compares the stored integer with the ordinal of MOBILE_REGISTRATION_NUMBER, so
		// reordering PhoneNumber.ContactKind changes which rows match.
		return isVoxoxIndex > -1 && getInt(isVoxoxIndex) == PhoneNumber.ContactKind.MOBILE_REGISTRATION_NUMBER.ordinal();
	}

	private int getIsVoxoxValue() {
		return isVoxoxIndex > -1 ? getInt(isVoxoxIndex) : 0;
	}
}
