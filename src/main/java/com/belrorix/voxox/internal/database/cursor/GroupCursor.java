/*
 * Wraps a groups query cursor and reads the current row as group fields. Unlike the other cursors,
 * its indices are mutable fields that start at -1 and are filled only when a non-null cursor is
 * given. So a wrapper around null keeps every index at -1, and each getter returns its default
 * without reading a column. The status column is turned into a GroupInfo.GroupStatus by indexing
 * the enum's values.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belrorix.voxox.internal.datatypes.GroupInfo;

public class GroupCursor extends CursorWrapper {
	private int idIndex = -1;
	private int groupIdIndex = -1;
	private int nameIndex = -1;
	private int statusIndex = -1;
	private int inviteTypeIndex = -1;
	private int announceMembersIndex = -1;
	private int confirmationCodeIndex = -1;
	private int avatarIndex = -1;
	private int memberCountIndex = -1;
	private int adminUserIdIndex = -1;

	public GroupCursor(Cursor cursor) {
		super(cursor);

		// The guard keeps getColumnIndex from running against a null wrapped cursor. Every index
		// then stays at -1.
		if (cursor != null) initIndices();
	}

	private void initIndices() {
		idIndex = getColumnIndex("_id");
		groupIdIndex = getColumnIndex("group_id");
		nameIndex = getColumnIndex("name");
		statusIndex = getColumnIndex("status");
		inviteTypeIndex = getColumnIndex("invite_type");
		announceMembersIndex = getColumnIndex("announce_members");
		confirmationCodeIndex = getColumnIndex("confirmation_code");
		avatarIndex = getColumnIndex("avatar");
		memberCountIndex = getColumnIndex("member_count");
		adminUserIdIndex = getColumnIndex("admin_userid");
	}

	public int getId() {
		return idIndex > -1 ? getInt(idIndex) : 0;
	}

	public String getGroupId() {
		return groupIdIndex > -1 ? getString(groupIdIndex) : "";
	}

	public String getName() {
		return nameIndex > -1 ? getString(nameIndex) : "";
	}

	public GroupInfo.GroupStatus getStatus() {
		// Indexes values() with the raw integer. When the status column is missing, the default of
		// 1 selects the second constant.
		return GroupInfo.GroupStatus.values()[getStatusRaw()];
	}

	public int getInviteType() {
		return inviteTypeIndex > -1 ? getInt(inviteTypeIndex) : 0;
	}

	public boolean isAnnounceMembers() {
		// Any non-zero stored value means true. A missing column gives false.
		return getAnnounceMembersRaw() != 0;
	}

	public String getConfirmationCode() {
		return confirmationCodeIndex > -1 ? getString(confirmationCodeIndex) : "";
	}

	public String getAvatar() {
		return avatarIndex > -1 ? getString(avatarIndex) : "";
	}

	public int getMemberCount() {
		return memberCountIndex > -1 ? getInt(memberCountIndex) : 0;
	}

	public int getAdminUserId() {
		return adminUserIdIndex > -1 ? getInt(adminUserIdIndex) : 0;
	}

	private int getAnnounceMembersRaw() {
		return announceMembersIndex > -1 ? getInt(announceMembersIndex) : 0;
	}

	private int getStatusRaw() {
		return statusIndex > -1 ? getInt(statusIndex) : 1;
	}

}
