/*
 * Lets the user pick a chat bubble style, either for their own messages or for contacts' messages,
 * chosen by the integer "BUBBLE_TYPE" intent extra. onCreate builds a ChatBubbleList for that type
 * and shows it in the list view through ChatBubbleAdapter. It then calls updateHeader, which sets
 * the action bar and header text and marks the stored style as selected. Each tap moves the
 * selection to the tapped option, redraws the list and saves the choice at once through
 * SessionManager; pressing back saves again.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.ui.adapters.ChatBubbleAdapter;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.voicepass.R;

public class ChatBubbleActivity extends SherlockActivity implements AdapterView.OnItemClickListener {
	private TextView header;
	private ListView listView;
	private ChatBubbleList bubbles;
	private ChatBubbleAdapter adapter;
	/**
	 * Starts as the user's own bubbles; onCreate replaces it with the value from the intent.
	 */
	private int bubbleType = BUBBLE_TYPE_MINE;
	/**
	 * Style value read from the list in updateHeader, used only to preselect the matching option.
	 */
	private String bubbleStyle = "";
	
	private final static int BUBBLE_TYPE_MINE = 0;
	private final static int BUBBLE_TYPE_FRIENDS = 1;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.chat_bubbles);
		
		// Read before the list is built, because ChatBubbleList takes the type when it is
		// constructed.
		bubbleType = getBubbleType();
		
		bubbles = new ChatBubbleList(this, bubbleType);
		
		adapter = new ChatBubbleAdapter(this, R.layout.chat_bubble_item, bubbles);
		
		header = (TextView)findViewById(R.id.chat_bubble_list_hdr);
		
		listView = (ListView)findViewById(R.id.chat_bubble_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// Runs last, because it writes to the header view and reads the stored value from the
		// bubble list.
		updateHeader();
	}
	
	private void setUpActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getResources().getString(R.string.pref_chat_bubbles_header));
		// The color resource is read as a string and parsed, so it must resolve to text that
		// Color.parseColor accepts, such as #RRGGBB.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
	}
	
	private int getBubbleType() {
		Intent intent = getIntent();
		// A missing extra gives 0, the user's own bubbles. ChatBubbleSettingsActivity sends 1 for
		// the contacts row.
		return intent.getIntExtra("BUBBLE_TYPE", BUBBLE_TYPE_MINE);
	}
	
	private void updateHeader() {
		// Any type other than 0 or 1 is reset to 0, so the second switch always matches one of its
		// cases.
		switch (bubbleType) {
			case BUBBLE_TYPE_MINE:
			case BUBBLE_TYPE_FRIENDS: {
				break;
			}
			default: {
				bubbleType = BUBBLE_TYPE_MINE;
				Log.d("ChatBubbleActivity", "Invalid TYPE: " + bubbleType);
				break;
			}
		}
		
		switch (bubbleType) {
			case BUBBLE_TYPE_MINE: {
				setUpActionBar();
				header.setText(getResources().getString(R.string.pref_appearance_my_chat_bubbles).toUpperCase());
				bubbleStyle = bubbles.getStoredValue();
				break;
			}

			case BUBBLE_TYPE_FRIENDS: {
				setUpActionBar();
				header.setText(getResources().getString(R.string.pref_appearance_contacts_chat_bubbles).toUpperCase());
				bubbleStyle = bubbles.getStoredValue();
				break;
			}
		}
		// Selects the option whose value equals the stored style, so the list opens with the
		// current choice marked.
		bubbles.selectByValue(bubbleStyle);
	}
	
	/**
	 * Saves the selected option's value in the slot for this type, saveOptionOne for own bubbles
	 * and saveOptionTwo for contacts, then records an analytics event of the same kind.
	 */
	private boolean saveBubbleSetting() {
		String style = bubbles.getSelectedValue();
		
		switch (bubbleType) {
			case BUBBLE_TYPE_MINE: {
				SessionManager.INSTANCE.saveOptionOne(style, this);
				AnalyticsTracker.getInstance().trackAppearance(AnalyticsTracker.BubbleStyle.MY_BUBBLE);
				break;
			}

			case BUBBLE_TYPE_FRIENDS: {
				SessionManager.INSTANCE.saveOptionTwo(style, this);
				AnalyticsTracker.getInstance().trackAppearance(AnalyticsTracker.BubbleStyle.CONTACT_BUBBLE);
				break;
			}
			default:
				Log.d("ChatBubbleActivity", "Invalid TYPE: " + bubbleType);
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		 //Respond to the action bar's Up/Home button
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    	    // Up only closes the screen, because each tap has already saved the choice.
	    	    this.finish();
	    		break;
	    	default:
	    		handled = super.onOptionsItemSelected(item);
	    }
		
		return handled;
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    saveBubbleSetting();
	    this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Clears every flag first so that the tapped option is the only one left selected when the
		// value is saved.
		for (int i = 0; i < bubbles.size(); i++) {
			ChatBubbleList.Option option = bubbles.get(i);
			option.selected = false;
		}
		
		ChatBubbleList.Option option = bubbles.get(position);
		option.selected = true;
		
		// Redraws before saving so the new mark shows at once.
		this.adapter.refresh();
		saveBubbleSetting();
	}
}
