/*
 * Shows a settings list with one header and two rows, one for the user's own chat bubbles and one
 * for contacts' bubbles. Tapping row 1 or row 2 starts ChatBubbleActivity with BUBBLE_TYPE 0 or 1.
 * When that activity returns, the rows are rebuilt and the adapter is notified. In onCreate the
 * list view is found before populateSections gives it an adapter and before setListeners attaches
 * the click handler. Two ChatBubbleList instances, one for each type, are refreshed together with
 * the two bubble preferences whenever a shared preference changes.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.ui.BaseActivity;
import com.belrorix.voxox.ui.adapters.SettingsAdapter2;
import com.belrorix.voxox.ui.settings.ActionItem;
import com.belrorix.voxox.ui.settings.HeaderItem;
import com.belrorix.voxox.ui.settings.SettingsItem;
import com.voicepass.R;

import java.util.ArrayList;

public class ChatBubbleSettingsActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener {
	private SettingsAdapter2 sectionAdapter;
	private ListView sectionList;
	private ChatBubbleListPreference myBubblePreference;
	private ChatBubbleListPreference contactBubblePreference;
	private ChatBubbleList myBubbles;
	private ChatBubbleList contactBubbles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		createBubbleLists();
		
		setUpActionBar();

		findViews();

		populateSections();

		setListeners();
	}
	
	private void setListeners() {
		sectionList.setOnItemClickListener(this);
	}
	
	// Bubble type 0 is the user's own bubbles, 1 the contacts' bubbles
	private void createBubbleLists() {
		myBubbles = new ChatBubbleList(this, 0);
		contactBubbles = new ChatBubbleList(this, 1);
	}
	
	private void setUpActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getString(R.string.pref_chat_bubbles_header));
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
	}

	private void populateSections() {
		ArrayList<SettingsItem> sections = new ArrayList<SettingsItem>();

		// The header takes position 0, so the two rows sit at positions 1 and 2, which is what
		// onItemClick checks.
		sections.add(new HeaderItem(this.getString(R.string.pref_chat_bubbles_header).toUpperCase()));
		
		// The rows have empty detail text; the chosen style is not shown here.
		sections.add(new ActionItem(getString(R.string.pref_appearance_my_chat_bubbles), ""));
		sections.add(new ActionItem(getString(R.string.pref_appearance_contacts_chat_bubbles), ""));

		setSectionAdapter(sections);
	}

	private void setSectionAdapter(ArrayList<SettingsItem> sections) {
		sectionAdapter = new SettingsAdapter2(this, sections);
		sectionList.setAdapter(sectionAdapter);
	}

	private void findViews() {
		sectionList = (ListView) findViewById(R.id.Settings_section_listview);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Position 0 is the header and does nothing; any other position outside 1 and 2 is also
		// ignored.
		if (position == 1) {
			openBubbleEditor(0);
		}
		else if (position == 2) {
			openBubbleEditor(1);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {
		// Reloads both lists and both preferences so that each one picks up the newly stored
		// style.
		myBubbles.refresh();
		contactBubbles.refresh();
		myBubblePreference.refresh();
		contactBubblePreference.refresh();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		// Respond to the action bar's Up/Home button
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes through onBackPressed, so it acts like the back key.
			this.onBackPressed();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	/**
	 * The only request code this activity starts with, and the only one onActivityResult handles.
	 */
	private static final int REQUEST_BUBBLE_STYLE = 0;

	private void openBubbleEditor(int bubbleType) {
		Intent i = new Intent(this, ChatBubbleActivity.class);
		i.putExtra("BUBBLE_TYPE", bubbleType);
		this.startActivityForResult(i, REQUEST_BUBBLE_STYLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_BUBBLE_STYLE: {
				// Rebuilds the rows whatever the resultCode is, since ChatBubbleActivity saves on
				// each tap and sets no result of its own.
				populateSections();
				sectionAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
