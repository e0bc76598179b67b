/*
 * Shows the chat settings screen: an action bar with an Up arrow, and a list with one header and
 * three rows for voice mails, recorded calls and fax, drawn by FeatureSettingsAdapter. onCreate
 * sets the layout, then sets up the action bar, finds the list view and fills it. findViews must
 * come before populateSections, because setSectionAdapter attaches the adapter to sectionList and
 * would fail on a null list. Up is the only menu item handled here; all others go to the base
 * activity.
 */
package com.belrorix.voxox.ui.preferences;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.ui.BaseActivity;
import com.belrorix.voxox.ui.adapters.FeatureSettingsAdapter;
import com.belrorix.voxox.ui.settings.ActionItem;
import com.belrorix.voxox.ui.settings.HeaderItem;
import com.belrorix.voxox.ui.settings.SettingsItem;
import com.voicepass.R;

import java.util.ArrayList;

public class ChatSettingsActivity extends BaseActivity {
	private FeatureSettingsAdapter sectionAdapter;
	private ListView sectionList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		setUpActionBar();

		findViews();

		populateSections();
	}
	
	private void setUpActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getString(R.string.chat_settings_title));
		// The color resource is read as a string and parsed, so it must resolve to text that
		// Color.parseColor accepts, such as #RRGGBB.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
	}

	private void populateSections() {
		ArrayList<SettingsItem> sections = new ArrayList<SettingsItem>();

		// The header takes position 0, and the three rows follow at positions 1 to 3 in the order
		// they are added.
		sections.add(new HeaderItem(this.getString(R.string.chat_settings_screen_header)));
		// Each row has empty detail text, so only its title shows.
		sections.add(new ActionItem(this.getString(R.string.chat_settings_voice_mails_title), ""));
		sections.add(new ActionItem(this.getString(R.string.chat_settings_recorded_calls_title), ""));
		sections.add(new ActionItem(this.getString(R.string.chat_settings_fax_title), ""));

		setSectionAdapter(sections);
	}

	private void setSectionAdapter(ArrayList<SettingsItem> sections) {
		sectionAdapter = new FeatureSettingsAdapter(this, sections);
		sectionList.setAdapter(sectionAdapter);
	}

	private void findViews() {
		sectionList = (ListView) findViewById(R.id.Settings_section_listview);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		// Respond to the action bar's Up/Home button
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes through onBackPressed, so it acts like the back key and is reported as
			// handled.
			this.onBackPressed();
			handled = true;
			break;
		default:
			// Any other item is passed to the base class, and its result is returned.
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
}
