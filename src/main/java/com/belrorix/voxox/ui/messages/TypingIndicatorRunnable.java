/*
 * Shows or hides the activity's incoming typing row. The "(Typing)" state makes the row visible
 * with the bubble background that ChatBubbleList selects for argument 1; any other state hides it.
 * It changes views, so it must run on the UI thread.
 */
package com.belrorix.voxox.ui.messages;

import android.view.View;

import com.belrorix.voxox.internal.datatypes.ChatBubbleList;

class TypingIndicatorRunnable implements Runnable {
	final UniversalMessagingActivity activity;
	final String chatState;
	TypingIndicatorRunnable(UniversalMessagingActivity activity, String state) {
		this.activity = activity;
		this.chatState = state;
	}
	
	@Override
	public void run() {
		if ("(Typing)".equals(chatState)) {
			activity.incomingTypingLayout.setVisibility(View.VISIBLE);
			ChatBubbleList bubbles = new ChatBubbleList(activity, 1);
			int drawable = bubbles.getSelectedDrawable();
			activity.incomingTypingLayout.setBackgroundResource(drawable);
		} else {
			activity.incomingTypingLayout.setVisibility(View.GONE);					
		}
	}
}
