/*
 * Shows the main settings list, made up of section headers and action rows, and routes row taps
 * and the logout button to sub-screens, dialogs or the session. The list is rebuilt from the
 * session and database on resume, when the session summary broadcast arrives, when a watched
 * shared preference changes, and after some child activities return. While resumed, it listens to
 * the session shared preferences and a local broadcast. Both registrations are removed in onPause.
 */
package com.belrorix.voxox.ui.preferences;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.flavor.BuildCheck;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.ui.adapters.SettingsAdapter;
import com.belrorix.voxox.ui.settings.ActionItem;
import com.belrorix.voxox.ui.settings.HeaderItem;
import com.belrorix.voxox.ui.settings.SettingsItem;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

import java.util.ArrayList;

/**
 * Tap handling in onItemClick depends on the fixed row order produced by buildSettingsList.
 */
public class SettingsActivity extends SherlockFragmentActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** UI elements */
	private ListView sectionListView;

	/**
	 * These are the two chat-bubble handlers created in onCreate with indexes 0 and 1, and they
	 * are refreshed on non-matching preference changes.
	 */
	private ChatBubbleList primaryPrefHandler;
	private ChatBubbleList secondaryPrefHandler;
	private ChatBubbleListPreference bubbleStylePreference;
	private ChatBubbleListPreference bubbleColorPreference;

	private SettingsAdapter sectionAdapter;

	/**
	 * This is overwritten on each call to findMeSummary; a negative value selects the generic
	 * state text.
	 */
	private int findMeCount;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		primaryPrefHandler = new ChatBubbleList(this, 0);
		secondaryPrefHandler = new ChatBubbleList(this,
				1);

		configureActionBar();

		// The list view must be assigned before buildSettingsList, because populateAdapter
		// attaches the adapter to it.
		sectionListView = (ListView) findViewById(R.id.Settings_section_listview);
		findViewById(R.id.Settings_logout_button).setOnClickListener(this);
		buildSettingsList();
		sectionListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This pairs with the unregister call in onPause so that preference callbacks arrive only
		// while the screen is resumed.
		getSharedPreferences(
				"VoxoxSessionPref",
				Context.MODE_PRIVATE)
				.registerOnSharedPreferenceChangeListener(this);

		// listen for changes to the session summary data
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.belrorix.voxox.internal.SessionManager.DATA_SUMMARY_UPDATED");

		LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver,
				filter);

		// The list built in onCreate is rebuilt here, so data changed in other screens appears
		// when this one returns.
		refreshSettings();
	}

	@Override
	protected void onPause() {
		super.onPause();

		getSharedPreferences(
				"VoxoxSessionPref",
				Context.MODE_PRIVATE)
				.unregisterOnSharedPreferenceChangeListener(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
	}

	/**
	 * Customizes Android Actionbar
	 */
	private void configureActionBar() {
		final ActionBar bar = getSupportActionBar();
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setTitle(getString(R.string.pref_settings_title));
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.colorActionBarDetail)));
	}

	/**
	 * @return the Find Me summary for the current number count
	 */
	private String findMeSummary() {
		findMeCount = DatabaseManager.INSTANCE.countFindMeNumbers();

		final String findMeSummary;
		// A positive count replaces every "#" in the enabled text; for example, 3 numbers turn "#"
		// into "3". A count of 0 uses the no-numbers text, and a negative count falls back to a
		// formatted state string.
		if (findMeCount > 0) {
			findMeSummary = getResources().getString(R.string.find_me_enabled)
					.replace("#", String.valueOf(findMeCount));
		} else if (findMeCount == 0) {
			findMeSummary = getResources().getString(
					R.string.info_no_find_me_numbers);
		} else {
			findMeSummary = getResources().getString(
					R.string.info_find_me_state, getString(R.string.info_find_me));
		}
		return findMeSummary;
	}

	/**
	 * The row order is fixed: 0 phone header, 1 Find Me, 2 caller ID, 3 personalize header, 4
	 * chat, 5 chat bubbles, 6 default keypad, 7 about header, 8 version, 9 contact support.
	 */
	private void buildSettingsList() {
		final ArrayList<SettingsItem> settingsSections = new ArrayList<SettingsItem>();

		settingsSections.add(new HeaderItem(getString(R.string.phone_settings_title)));
		settingsSections.add(new ActionItem(getString(R.string.info_find_me),
				findMeSummary()));
		settingsSections.add(new ActionItem(
				getString(R.string.pref_callerid_title), getFormattedCallerId()));
		settingsSections.add(new HeaderItem(getString(R.string.settings_prsonalize_title)));
		settingsSections.add(new ActionItem(getString(R.string.chat_settings_title), ""));
		settingsSections.add(new ActionItem(getString(R.string.pref_chat_bubbles_header), ""));
		settingsSections.add(new ActionItem(getString(R.string.default_keypad_value), SessionManager.INSTANCE.getCountryPrefix(this)));
		settingsSections.add(new HeaderItem(getString(R.string.pref_about_title).toUpperCase()));
		settingsSections.add(new ActionItem(getString(R.string.pref_version_info), DeviceInfo.getAppVersion(this)));
		settingsSections.add(new ActionItem(getString(R.string.pref_contact_support), ""));

		populateAdapter(settingsSections);

	}

	/**
	 * Specify the section list items to display
	 */
	private void populateAdapter(ArrayList<SettingsItem> sections) {
		// Each rebuild creates a new adapter and replaces the old one on the list view.
		sectionAdapter = new SettingsAdapter(this, sections);

		sectionListView.setAdapter(sectionAdapter);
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

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/*
	 *
	 * @see
	 * android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged
	 * (android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
			final String key) {
		// This key triggers a full list rebuild. Every other key only refreshes the chat-bubble
		// objects.
		if ("params_1201".equals(key)) {
			refreshSettings();
			return;
		}

		processChatStylePreferenceChange(key);
	}

	/**
	 * Detect changes to cached Preferences
	 */
	private void processChatStylePreferenceChange(final String key) {
		// Each object is refreshed only when non-null, so a change that arrives before any of them
		// exists is ignored.
		if (primaryPrefHandler != null) {
			primaryPrefHandler.refresh();
		}

		if (secondaryPrefHandler != null) {
			secondaryPrefHandler.refresh();
		}

		if (bubbleStylePreference != null) {
			bubbleStylePreference.refresh();
		}

		if (bubbleColorPreference != null) {
			bubbleColorPreference.refresh();
		}
	}

	/**
	 * Force preference refresh
	 */
	final void refreshSettings() {
		// buildSettingsList already installs a new adapter, and the notify call is then made on
		// that new adapter.
		buildSettingsList();
		sectionAdapter.notifyDataSetChanged();
	}

	/*
	 * Open the Find Me Numbers Activity
	 */
	public void openFindMeNumbers() {
		final Intent intent = new Intent(this, FindMeNumbersActivity.class);
		startActivity(intent);
	}

	/*
	 * Open the Caller ID Activity
	 */
	public void openCallerIdSettings() {
		final Intent intent = new Intent(this, SetCallerIdActivity.class);
		// Request code 3 refreshes the list in onActivityResult only when the result is OK with
		// data.
		startActivityForResult(intent, 3);
	}

	/**
	 * Open the Country Selection Activity
	 * 
	 */
	public void openCountrySelection() {
		final Intent intent = new Intent(this, CountrySelectionActivity.class);
		intent.putExtra("TITLE", getString(R.string.default_keypad_value));
		intent.putExtra("SELECTED_COUNTRY",
				SessionManager.INSTANCE.getSavedCountryCode(this));
		// Request code 0 carries the chosen country back to onActivityResult.
		startActivityForResult(intent, 0);
	}

	/*
	 *
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		if (requestCode == 0) {
			// A cancelled selection or missing data leaves the saved country unchanged. Otherwise
			// the country is saved before the rebuild, so row 6 shows the new prefix.
			if (resultCode == Activity.RESULT_OK && intent != null) {
				final String selectedCountry = intent
						.getStringExtra("SELECTED_COUNTRY");

				SessionManager.INSTANCE.saveCountryCode(selectedCountry, this);
				buildSettingsList();
				sectionAdapter.notifyDataSetChanged();
				AnalyticsTracker.getInstance().trackKeypadDefault(selectedCountry);
			}

		} else if (2 == requestCode) {
			// Request code 2 rebuilds the list whatever the result code is.
			buildSettingsList();
			sectionAdapter.notifyDataSetChanged();
		} else if(3 == requestCode) {
			if (resultCode == Activity.RESULT_OK && intent != null) {
				buildSettingsList();
				sectionAdapter.notifyDataSetChanged();
			}
		}
	}

	private void openChatBubbleSettings() {
		final Intent intent = new Intent(this, ChatBubbleSettingsActivity.class);
		startActivity(intent);
	}

	private void openChatSettings() {
		final Intent intent = new Intent(this, ChatSettingsActivity.class);
		startActivity(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.
	 * widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		// Positions follow the row order built in buildSettingsList, so adding or moving rows
		// requires updating these numbers. Header rows 0, 3 and 7 and the version row 8 do nothing
		// when tapped.
		if (position == 1) {

			// Find Me opens only when feature status one equals "FEATURE_ENABLED". Otherwise an
			// upgrade dialog shows the session's upgrade message.
			if ("FEATURE_ENABLED".equals(SessionManager.INSTANCE.getFeatureStatusOne(this))) {
				openFindMeNumbers();
			} else {
				new UpgradePlanDialogFragment(SessionManager.INSTANCE.getUpgradeMessageOne(this)).show(getSupportFragmentManager(), null);
			}

		} else if (position == 2) {
			openCallerIdSettings();
		} else if (position == 6) {
			openCountrySelection();
		} else if(position == 4) {
			openChatSettings();
		} else if (position == 5) {
			openChatBubbleSettings();
		} else if(position == 9) {
			// The support action depends on the build check: a help page viewer for one build, a
			// support dialog for another, and an email chooser for all others. The tap is tracked
			// in every case.
			if (BuildCheck.INSTANCE.matchesVoxox()) {
				final Uri uri = Uri.parse(getString(R.string.info_support_help_url));
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(Intent.createChooser(intent, getResources().getString(
						R.string.title_complete_action_with)));
			} else if (BuildCheck.INSTANCE.matchesHp()) {
				final DialogFragment fragment = new SupportDialogFragment();
				fragment.show(getSupportFragmentManager(), null);
			} else {
				final Intent emailIntent = AppUtils.buildSupportEmailIntent(this);
				startActivity(Intent.createChooser(emailIntent,
						getResources().getString(R.string.title_complete_action_with)));
			}

			AnalyticsTracker.getInstance().trackContactSupport();
		}
	}

	/**
	 * @return the caller ID number, formatted for display
	 */
	private String getFormattedCallerId() {

		// The session's getCarrier value is what gets formatted for the caller ID row.
		final String callerIdPref = SessionManager.INSTANCE.getCarrier(this);

		return PhoneNumbers.formatPhone(callerIdPref);
	}

	
	@Override
	public void onClick (final View v) {		
		switch (v.getId()) {
			case R.id.Settings_logout_button:
				logout();
				break;
			default:
				break;
		}
	}

	private void logout() {
		AnalyticsTracker.getInstance().trackLogout(true);

		// The logout is tracked before the session is logged out, and the screen closes
		// afterwards.
		SessionManager2.INSTANCE.logout();

		finish();
	}

	// region Receiver

	private final BroadcastReceiver sessionReceiver = new SessionSummaryReceiver(this);

	// endregion
}
