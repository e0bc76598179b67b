/*
 * Shows a sound settings screen containing one header and three action rows, for incoming call,
 * incoming chat and outgoing call, each with an empty summary. The rows are set up once in
 * onCreate and are not refreshed later. The up button goes back.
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

public class SoundSettingsActivity extends BaseActivity {

	/** UI elements */
	private ListView sectionListView;
	/**
	 * The adapter is created once per onCreate from the fixed list of rows.
	 */
	private FeatureSettingsAdapter soundAdapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		configureActionBar();
		// The list view has to be found before buildSoundList, because populateAdapter attaches
		// the adapter to it and would otherwise use a null field.
		findSectionListView();
		buildSoundList();
	}


	/**
	 * Customizes Android Actionbar
	 */
	private void configureActionBar() {
		final ActionBar bar = getSupportActionBar();
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setTitle(getString(R.string.settings_sounds_title));
		// The action bar color comes from parsing the color resource's string form with
		// Color.parseColor.
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
	}
	
	/**
	 * Builds the list of sound settings entries
	 */
	private void buildSoundList() {
		final ArrayList<SettingsItem> sections = new ArrayList<SettingsItem>();
		
		// The header is the screen title in upper case, followed by the three sound rows in a
		// fixed order.
		sections.add(new HeaderItem(getString(R.string.settings_sounds_title).toUpperCase()));
		sections.add(new ActionItem(getString(R.string.sound_settings_incoming_call_title), ""));
		sections.add(new ActionItem(getString(R.string.sound_settings_incoming_chat_title), ""));
		sections.add(new ActionItem(getString(R.string.sound_settings_outgoing_call_title), ""));

		populateAdapter(sections);
	}
	
	/**
	 * Specify the section list items to display
	 * @param featureList
	 */
	private void populateAdapter(final ArrayList<SettingsItem> featureList) {
		soundAdapter = new FeatureSettingsAdapter(this, featureList);
		sectionListView.setAdapter(soundAdapter);
	}
	
	/**
	 * Retrieves UI elements using assigned IDs
	 */
	private void findSectionListView() {
		sectionListView = (ListView) findViewById(R.id.Settings_section_listview);
	}
	
	/*
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockFragmentActivity#onOptionsItemSelected
	 * (com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean handled;
		
		// Only the home item is handled here, by acting as back. Every other item goes to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}


}
