/*
 * Routes message-list actions from the adapter back to the conversation: a deletion reloads the
 * fragment's cursor, and a selected item starts a SIP session with it.
 */
package com.belrorix.voxox.ui.messages;

import com.belrorix.voxox.ui.adapters.UniversalMessagingAdapter;

class ContactsCallbackAdapter implements UniversalMessagingAdapter.MessageActionListener {
	final UniversalMessagingActivity.MessagesFragment fragment;
	
	ContactsCallbackAdapter(UniversalMessagingActivity.MessagesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onMessageDeleted() {
		fragment.reloadCursor();
	}
	
	@Override
	public void onItemSelected(String item) {
		// The cast requires the fragment to be hosted by UniversalMessagingActivity.
		UniversalMessagingActivity activity 
        	= (UniversalMessagingActivity)fragment.getActivity();
        activity.startSipSession(item);				
	}
}
