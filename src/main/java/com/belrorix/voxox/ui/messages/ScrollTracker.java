/*
 * Records the message list's most recent scroll state and number of visible rows, overwriting both
 * fields on every scroll callback.
 */
package com.belrorix.voxox.ui.messages;

import android.widget.AbsListView;

class ScrollTracker implements AbsListView.OnScrollListener {
	/**
	 * Holds one of the AbsListView.OnScrollListener SCROLL_STATE constants and is 0 until the
	 * first state change.
	 */
	private int scrollState;
	private int visibleItemCount;
	final UniversalMessagingActivity.MessagesFragment fragment;
	ScrollTracker(UniversalMessagingActivity.MessagesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
    	this.scrollState = scrollState;
    }
	
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	this.visibleItemCount = visibleItemCount;
    }
}
