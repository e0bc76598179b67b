/*
 * Wraps a group members query cursor and exposes the user id, number and a display name for the
 * current row. Indices start at -1 and are filled in the constructor only for a non-null cursor,
 * so getters return defaults otherwise.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.belrorix.voxox.utils.ContactUtils;

public class GroupMemberCursor extends CursorWrapper {
	private int idIndex = -1;
	private int groupIdIndex = -1;
	private int nameIndex = -1;
	private int userIdColumnIndex = -1;
	private int isAdminIndex = -1;
	private int nicknameIndex = -1;
	private int displayNameIndex = -1;
	private int numberIndex = -1;

	public GroupMemberCursor(Cursor cursor) {
		super(cursor);

		// Without this check, getColumnIndex would be called on a null wrapped cursor. All indices
		// then stay at -1.
		if (cursor != null) initIndices();
	}

	private void initIndices() {
		idIndex = getColumnIndex("_id");
		groupIdIndex = getColumnIndex("group_id");
		nameIndex = getColumnIndex("name");
		userIdColumnIndex = getColumnIndex("user_id");
		isAdminIndex = getColumnIndex("is_admin");
		nicknameIndex = getColumnIndex("nickname");
		displayNameIndex = getColumnIndex("display_name");
		numberIndex = getColumnIndex("number");
	}

	public int getUserId() {
		return userIdColumnIndex > -1 ? getInt(userIdColumnIndex) : 0;
	}

	/**
	 * A non-empty display_name is passed through ContactUtils.resolveDisplayName. When it is
	 * empty, the raw nickname is returned without being resolved, and that is "" if the column is
	 * missing.
	 */
	public String getMemberName(Context context) {
		String displayName = getDisplayName();

		return TextUtils.isEmpty(displayName) ? getNickname() : ContactUtils.resolveDisplayName(context, displayName);
	}

	public String getNumber() {
		return numberIndex > -1 ? getString(numberIndex) : "";
	}

	private String getDisplayName() {
		return displayNameIndex > -1 ? getString(displayNameIndex) : "";
	}

	private String getNickname() {
		return nicknameIndex > -1 ? getString(nicknameIndex) : "";
	}

}
