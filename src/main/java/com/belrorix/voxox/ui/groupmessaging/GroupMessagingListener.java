package com.belrorix.voxox.ui.groupmessaging;

/**
 * Receives member selection changes for a group.
 */
public interface GroupMessagingListener {
	/**
	 * Called when one contact is selected for a group.
	 */
	public void onMemberSelected(String groupId, int contactId);
	/**
	 * Called with counts for forGroupId after a selection changes.
	 */
	public void onMemberSelectionChanged(String forGroupId, int numSelected, int numTotal, boolean isSensibleToChangeGroupId);
}
