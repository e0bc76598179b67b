/*
 * Long-press handler for the conversation summary list that reads the pressed row's thread from
 * the adapter's cursor and asks for confirmation before deleting it. Cancel only closes the
 * dialog; Delete hands the number, thread id and name to DeleteThreadClickListener.
 */
package com.belrorix.voxox.ui.messages;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.belrorix.voxox.internal.database.cursor.ChatCursor;
import com.voicepass.R;

class ThreadLongClickListener implements AdapterView.OnItemLongClickListener {
	final MessagesSummaryActivity.MessagesFragment fragment;
	final FragmentActivity activity;
	ThreadLongClickListener(MessagesSummaryActivity.MessagesFragment fragment, FragmentActivity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has header views, so its adapter is a HeaderViewListAdapter wrapping the cursor
		// adapter, and the cursor is reached by unwrapping it.
		ChatCursor cursor 
			= (ChatCursor)((android.support.v4.widget.CursorAdapter)((HeaderViewListAdapter)fragment.getListView().getAdapter()).getWrappedAdapter()).getCursor();
		// Header rows shift positions: with one header, a press at position 3 is cursor row 2.
		cursor.moveToPosition(position - fragment.getListView().getHeaderViewsCount());
		
		// Get the required data from the cursor
		String mobileNumber = cursor.getNumberOrDefault();
		int threadId = cursor.getCmGroupId();
		// The group id read here becomes the display name passed to the delete handler.
		String displayName = cursor.getToGroupId();
		
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.prompt_messages_thread_delete_confirm));
        builder.setNegativeButton(activity.getString(R.string.action_cancel), new DismissOnClickListener(this));
        builder.setPositiveButton(activity.getString(R.string.action_delete), new DeleteThreadClickListener(this, mobileNumber, threadId, displayName));
        AlertDialog alert = builder.create();
        alert.show();
		// Consuming the long press stops an ordinary item click from following it.
		return true;
	}
	
}
