/*
 * Shows or hides the activity's outgoing typing row. The "(Typing)" state makes the row visible
 * with the bubble background that ChatBubbleList selects for argument 0; any other state hides it.
 * Because it changes views, it must run on the UI thread.
 */
package com.belrorix.voxox.ui.messages;

import android.view.View;

import com.belrorix.voxox.internal.datatypes.ChatBubbleList;

class ReadIndicatorRunnable implements Runnable {
	final UniversalMessagingActivity activity;
	final String chatState;
	ReadIndicatorRunnable(UniversalMessagingActivity activity, String state) {
		this.activity = activity;
		this.chatState = state;
	}
	
	@Override
	public void run() {
		if ("(Typing)".equals(chatState)) {
			activity.outgoingTypingLayout.setVisibility(View.VISIBLE);
			ChatBubbleList bubbles = new ChatBubbleList(activity, 0);
			int drawable = bubbles.getSelectedDrawable();
			activity.outgoingTypingLayout.setBackgroundResource(drawable);
		} else {
			activity.outgoingTypingLayout.setVisibility(View.GONE);					
		}		
	}
	
}
