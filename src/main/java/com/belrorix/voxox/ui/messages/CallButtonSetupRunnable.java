/*
 * Looks up the call button in the fragment's activity and, if the layout has it, attaches a
 * long-press listener that reaches the fragment through this runnable.
 */
package com.belrorix.voxox.ui.messages;

import android.view.View;

import com.voicepass.R;

class CallButtonSetupRunnable implements Runnable {
	final UniversalMessagingActivity.MessagesFragment fragment;
	CallButtonSetupRunnable(UniversalMessagingActivity.MessagesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		View view 
			= fragment.getActivity().findViewById(R.id.universalMessages_call);
		if (view != null) {
			view.setOnLongClickListener(new CallLongClickListener(this));
		}		
	}
	
}
