/*
 * Provides a ListPreference whose dialog rows are drawn by ChatBubbleAdapter over a ChatBubbleList
 * built from the preference's entries and entry values. The preference key decides whether it
 * edits the user's own bubbles or contacts' bubbles. Each click refreshes the list and the adapter
 * before the dialog opens, so it shows the values stored at that moment.
 */
package com.belrorix.voxox.ui.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;

import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.ui.adapters.ChatBubbleAdapter;
import com.voicepass.R;

public class ChatBubbleListPreference extends ListPreference implements Preference.OnPreferenceClickListener {
	private Context context;
	private ChatBubbleList bubbles;
	private ChatBubbleAdapter adapter;
	
	private final static int BUBBLE_TYPE_MINE = 0;
	private final static int BUBBLE_TYPE_FRIENDS = 1;
	
	private int bubbleType = BUBBLE_TYPE_MINE;

	public ChatBubbleListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		// Must run before the list is built, since the list takes bubbleType; it reads the key
		// that the superclass constructor took from attrs.
		setBubbleTypeFromKey();
		
		bubbles = new ChatBubbleList(this.context, bubbleType, getEntries(), getEntryValues());
		adapter = new ChatBubbleAdapter(this.context, R.layout.chat_bubble_item, bubbles);
		
		setOnPreferenceClickListener(this);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The dialog's rows come from the bubble adapter, and the preference itself receives the
		// tapped index as the dialog's click listener.
		builder.setAdapter(adapter, this);
		super.onPrepareDialogBuilder(builder);
	}
	
	private void setBubbleTypeFromKey() {
		String key = this.getKey();
		
		if (key.equals(context.getResources().getString(R.string.KEY_MY_CHAT_BUBBLES))) {
			bubbleType = BUBBLE_TYPE_MINE;
		}
		else if (key.equals(context.getResources().getString(R.string.KEY_FRIEND_CHAT_BUBBLES))) {
			bubbleType = BUBBLE_TYPE_FRIENDS;
		}
		else {
			// An unknown key falls back to the user's own bubbles.
			bubbleType = BUBBLE_TYPE_MINE;
			Log.d("ChatBubbleListPreference", "Invalid TYPE: " + bubbleType);
		}
	}
	
	public void refresh() {
		bubbles.refresh();
		adapter.refresh();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		refresh();
		// Returning false leaves the click unhandled, so the preference still goes on to open its
		// dialog.
		return false;
	}
}
