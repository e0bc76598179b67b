/*
 * Pauses the summary adapter's contact helper while the list flings and resumes it in any other
 * scroll state; changes in scroll position are ignored.
 */
package com.belrorix.voxox.ui.messages;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener {
	final MessagesSummaryActivity.MessagesFragment fragment;
	
	ScrollStateListener(MessagesSummaryActivity.MessagesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The state change that follows a fling, such as reaching idle, goes to the else branch
		// and un-pauses the helper.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

			// set while the list is flinging
			fragment.adapter.getContactHelper().setPaused(true);
			
		} else {
			// cleared in every other scroll state
			fragment.adapter.getContactHelper().setPaused(false);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
}
