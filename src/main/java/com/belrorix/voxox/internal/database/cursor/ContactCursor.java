/*
 * Wraps a contact query cursor and exposes the current row as typed values. Column indices are
 * looked up once at construction, and each getter falls back to a fixed default (0, -1, 1 or "")
 * when its column was not selected. The derived checks turn raw counts and codes into booleans,
 * and the name and id helpers pick between two columns.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.belrorix.voxox.utils.ContactUtils;

public class ContactCursor extends CursorWrapper {
	/**
	 * Indices are read after super(cursor) has run. A -1 index marks a column that is absent from
	 * the query.
	 */
	private final int idIndex = getColumnIndex("_id");
	private final int androidIdIndex = getColumnIndex("android_id");
	private final int cmGroupIndex = getColumnIndex("cm_group");
	private final int nameIndex = getColumnIndex("name");
	private final int numberIndex = getColumnIndex("number");
	private final int displayNumberIndex = getColumnIndex("display_number");
	private final int displayNameIndex = getColumnIndex("display_name");
	private final int voxoxUserIdIndex = getColumnIndex("voxox_userid");
	private final int isVoxoxIndex = getColumnIndex("is_voxox");
	private final int voxoxCountIndex = getColumnIndex("voxox_count");
	private final int cmGroupVoxoxCountIndex = getColumnIndex("cm_group_voxox_count");
	private final int labelIndex = getColumnIndex("label");
	private final int xmppJidIndex = getColumnIndex("xmpp_jid");
	private final int xmppStatusIndex = getColumnIndex("xmpp_status");
	private final int xmppPresenceIndex = getColumnIndex("xmpp_presence");
	private final int typeIndex = getColumnIndex("type");
	private final int groupIdIndex = getColumnIndex("group_id");

	public ContactCursor(Cursor cursor) {
		super(cursor);
	}

	public int getAndroidId() {
		return androidIdIndex > -1 ? getInt(androidIdIndex) : 0;
	}

	public int getCmGroup() {
		return cmGroupIndex > -1 ? getInt(cmGroupIndex) : 0;
	}

	public String getLabel() {
		return labelIndex > -1 ? getString(labelIndex) : "";
	}

	public String getNumber() {
		return numberIndex > -1 ? getString(numberIndex) : "";
	}

	public String getDisplayNumber() {
		return displayNumberIndex > -1 ? getString(displayNumberIndex) : "";
	}

	/**
	 * Uses display_name, or name when display_name is empty, and always passes the chosen value
	 * through ContactUtils.resolveDisplayName.
	 */
	public String getDisplayName(Context context) {
		String displayName = getDisplayNameRaw();

		return ContactUtils.resolveDisplayName(context, TextUtils.isEmpty(displayName) ? getName() : displayName);
	}

	public String getName() {
		return nameIndex > -1 ? getString(nameIndex) : "";
	}

	/**
	 * -1 here, not 0, marks a query without the voxox_userid column.
	 */
	public int getVoxoxUserId() {
		return voxoxUserIdIndex > -1 ? getInt(voxoxUserIdIndex) : -1;
	}

	public boolean hasVoxoxCount() {
		return getVoxoxCount() > 0;
	}

	/**
	 * Only the stored value 1 counts. A value of 2 or a missing column gives false.
	 */
	public boolean isVoxox() {
		boolean result = false;
		if (isVoxoxIndex > -1) {
			result = (getInt(isVoxoxIndex) == 1);
		}
		return result;
	}

	/**
	 * Needs at least two. For example, a cm_group_voxox_count of 1 gives false, while
	 * hasVoxoxCount is true for a voxox_count of 1.
	 */
	public boolean hasCmGroupVoxoxCount() {
		return getCmGroupVoxoxCount() > 1;
	}

	public String getXmppJid() {
		return xmppJidIndex > -1 ? getString(xmppJidIndex) : "";
	}

	public int getXmppStatus() {
		return xmppStatusIndex > -1 ? getInt(xmppStatusIndex) : 0;
	}

	public String getXmppPresence() {
		return xmppPresenceIndex > -1 ? getString(xmppPresenceIndex) : "";
	}

	/**
	 * Returns the raw column index, which is -1 when name was not selected. Callers must check for
	 * that before reading with it.
	 */
	public int getNameIndex() {
		return nameIndex;
	}

	public boolean isNotGroupType() {
		return !isGroupType();
	}

	public boolean isGroupType() {
		// Type code 2 marks a group. A missing type column defaults to 1, so such rows are never
		// groups.
		return getTypeCode() == 2;
	}

	private int getTypeCode() {
		return typeIndex > -1 ? getInt(typeIndex) : 1;
	}

	/**
	 * Uses group_id when it is present and not empty, otherwise the number column.
	 */
	public String getGroupIdOrNumber() {
		String groupId = groupIdIndex > -1 ? getString(groupIdIndex) : "";

		return TextUtils.isEmpty(groupId) ? getNumber() : groupId;
	}

	private int getVoxoxCount() {
		return voxoxCountIndex > -1 ? getInt(voxoxCountIndex) : 0;
	}

	private int getCmGroupVoxoxCount() {
		return cmGroupVoxoxCountIndex > -1 ? getInt(cmGroupVoxoxCountIndex) : 0;
	}

	private String getDisplayNameRaw() {
		return displayNameIndex > -1 ? getString(displayNameIndex) : "";
	}
}
