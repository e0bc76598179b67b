/*
 * Matches the fragment's contact adapter to the list's scroll state. While the list is flinging,
 * avatars load asynchronously and the avatar loader is paused. Any other state, idle or touch
 * scrolling, turns async avatars off and resumes the loader.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.widget.AbsListView;

class MembersScrollListener implements AbsListView.OnScrollListener {
	final MembersToGroupMessagingActivity.ContactSelectionFragment fragment;

	MembersScrollListener(MembersToGroupMessagingActivity.ContactSelectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			fragment.contactAdapter.setUseAsyncAvatars(true);
			fragment.contactAdapter.getAvatarLoader().setPaused(true);
		} else {
			fragment.contactAdapter.setUseAsyncAvatars(false);
			fragment.contactAdapter.getAvatarLoader().setPaused(false);
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {
	}
}
