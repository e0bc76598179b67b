/*
 * Click handler on the summary screen that opens the group-name screen, building the intent from
 * the fragment's activity and starting it through the fragment.
 */
package com.belrorix.voxox.ui.messages;

import android.content.Intent;
import android.view.View;

import com.belrorix.voxox.ui.groupmessaging.GroupMessagingGroupNameActivity;

class GroupNameClickListener implements View.OnClickListener {
	final MessagesSummaryActivity.MessagesFragment fragment;
	GroupNameClickListener(MessagesSummaryActivity.MessagesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(fragment.getActivity(), GroupMessagingGroupNameActivity.class); 
    	fragment.startActivity(intent);
	}
}
