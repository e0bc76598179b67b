/*
 * Settings screen whose preferences are inflated from an XML resource and stored in the
 * "VoxoxSessionPref" shared preferences file. onCreate inflates the preferences, looks each one up
 * by its resource key, loads the do-not-disturb checkbox from SessionManager and fills the
 * summaries from session values. While the screen is resumed it listens to that file: every change
 * refreshes the chat bubble lists, and known keys also update their summary and send an analytics
 * event. Leaving with back or up compares the checkbox with its starting state; if it changed, the
 * new state is sent with a DataLoadTask and saved to the session. A keypad country chosen in
 * another screen comes back through onActivityResult.
 */
package com.belrorix.voxox.ui.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.http.DataLoadTask;
import com.voicepass.R;

/**
 * Shows preferences screen
 */
public class PreferenceActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    final Context context = this;

    /**
     * Two bubble option lists built in onCreate with second arguments 0 and 1. myBubbleOptions
     * feeds the "my bubbles" summary and friendBubbleOptions the friend summary, and both are
     * refreshed on every preference change so the names they return stay current.
     */
    private com.belrorix.voxox.internal.datatypes.ChatBubbleList myBubbleOptions;
    private com.belrorix.voxox.internal.datatypes.ChatBubbleList friendBubbleOptions;
    private CallModeDialogPreference callModePreference;
    private EditTextPreference callerIdPreference;
    Preference findMePreference;
    Preference keypadDefaultPreference;
    private CheckBoxPreference dndPreference;
    /**
     * Snapshot of the do-not-disturb checkbox, taken in initPreferences after the session value is
     * loaded. onBackPressed compares against it, so the server task and the analytics event run
     * only when the box ends up different from how it started.
     */
    private boolean dndWasChecked;
    private boolean callerIdChanged;
    private ChatBubbleListPreference myBubblesPreference;
    private ChatBubbleListPreference friendBubblesPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before addPreferencesFromResource so the inflated preferences read and write
        // the same "VoxoxSessionPref" file that onResume registers the listener on. Otherwise
        // edits would go to a different preferences file and no summary would update.
        getPreferenceManager().setSharedPreferencesName("VoxoxSessionPref");

        myBubbleOptions = new com.belrorix.voxox.internal.datatypes.ChatBubbleList(this, 0);
        friendBubbleOptions = new com.belrorix.voxox.internal.datatypes.ChatBubbleList(this, 1);

        addPreferencesFromResource(R.xml.preferences3);

        // Preferences can only be looked up after the XML is inflated, because findPreference
        // finds nothing before that. Summaries come next because they write into the preference
        // objects found here.
        initPreferences();
        initSummaries();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getString(R.string.pref_settings_title));
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBarDetail)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("VoxoxSessionPref", MODE_PRIVATE);
        // Listening only between onResume and onPause means changes are handled while the screen
        // is visible, and the activity stops being a listener once it leaves the foreground.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences prefs = getSharedPreferences("VoxoxSessionPref", MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it runs the same do-not-disturb check as the
                // back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Runs after super.onBackPressed and reads the checkbox, which still holds its value.
        // Example: the box loads unchecked (dndWasChecked false), the user checks it and presses
        // back. dndNow is true, so a DataLoadTask starts with true and the user id,
        // setCallerIdDisabled stores true and analytics records true. Checking and then unchecking
        // again sends nothing.
        boolean dndNow = dndPreference.isChecked();
        if (dndNow != dndWasChecked) {
            // Setting toggled. Update DND status.
            DataLoadTask dataLoadTask = new DataLoadTask(dndNow, com.belrorix.voxox.internal.SessionManager.INSTANCE.getUserId(this));
            dataLoadTask.execute();

            com.belrorix.voxox.internal.SessionManager.INSTANCE.setCallerIdDisabled(dndNow, this);
            AnalyticsTracker.getInstance().trackDoNotDisturb(dndNow);
        }
    }

    private void initPreferences() {

        dndPreference = (CheckBoxPreference) findPreference(getResources().getString(R.string.KEY_DND));
        findMePreference = (Preference) findPreference(getResources().getString(R.string.KEY_FIND_ME));
        callerIdPreference = (EditTextPreference) findPreference(getResources().getString(R.string.KEY_CID));
        callModePreference = (CallModeDialogPreference) findPreference(getResources().getString(R.string.KEY_CALL_MODE));
        keypadDefaultPreference = (Preference) findPreference(getResources().getString(R.string.KEY_KEYPAD_DEFAULT));
        myBubblesPreference = (ChatBubbleListPreference) findPreference(getResources().getString(R.string.KEY_MY_CHAT_BUBBLES));
        friendBubblesPreference = (ChatBubbleListPreference) findPreference(getResources().getString(R.string.KEY_FRIEND_CHAT_BUBBLES));

        // Determine do-not-disturb state and track change state
        loadDndState();
        // Must be read after loadDndState, otherwise the snapshot would hold the XML default
        // instead of the session value.
        dndWasChecked = dndPreference.isChecked();

        // Take action on click of preferences
        findMePreference.setOnPreferenceClickListener(preferenceClickListener);
        keypadDefaultPreference.setOnPreferenceClickListener(preferenceClickListener);
    }

    private void initSummaries() {
        updateCallerIdSummary();
        updateCallModeSummary();
        updateKeypadSummary();
        updateMyBubbleSummary();
        updateFriendBubbleSummary();
    }

    /**
     * Created during field initialization, which happens before onCreate, so the listener already
     * exists when initPreferences attaches it.
     */
    private Preference.OnPreferenceClickListener preferenceClickListener = new PreferenceClickListener(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled, and only when the result is RESULT_OK with data. The
        // SELECTED_COUNTRY extra is saved as the country code, the keypad summary is redrawn from
        // the session and the choice is tracked. Cancelled or empty results change nothing.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String country = data.getStringExtra("SELECTED_COUNTRY");
                com.belrorix.voxox.internal.SessionManager.INSTANCE.saveCountryCode(country, this);
                updateKeypadSummary();
                com.belrorix.voxox.utils.AnalyticsTracker.getInstance().trackKeypadDefault(country);
            }
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String changedKey) {
        // Every change, whatever its key, first refreshes both bubble option lists and both bubble
        // preferences. These calls come before the summary updates below, which read
        // getBubbleName.
        myBubbleOptions.refresh();
        friendBubbleOptions.refresh();
        myBubblesPreference.refresh();
        friendBubblesPreference.refresh();

        // Keys are compared with the resource strings. A ringback number change shares the call
        // mode branch because that summary shows both values. A key that matches no branch gets
        // only the refresh above.
        if (changedKey.equals(getResources().getString(R.string.KEY_CID))) {
            callerIdChanged = true;
            updateCallerIdSummary();
            AnalyticsTracker.getInstance().trackCallerId(com.belrorix.voxox.internal.SessionManager.INSTANCE.getCarrier(this));
        } else if (changedKey.equals(getResources().getString(R.string.KEY_CALL_MODE)) || changedKey.equals(getResources().getString(R.string.KEY_RINGBACK_NUMBER))) {
            updateCallModeSummary();
            AnalyticsTracker.getInstance().trackCallMode(com.belrorix.voxox.internal.SessionManager.INSTANCE.isSecondCallModeSelected(this));
        } else if (changedKey.equals(getResources().getString(R.string.KEY_MY_CHAT_BUBBLES))) {
            updateMyBubbleSummary();
            AnalyticsTracker.getInstance().trackAppearance(com.belrorix.voxox.utils.AnalyticsTracker.BubbleStyle.MY_BUBBLE);
        } else if (changedKey.equals(getResources().getString(R.string.KEY_FRIEND_CHAT_BUBBLES))) {
            updateFriendBubbleSummary();
            AnalyticsTracker.getInstance().trackAppearance(com.belrorix.voxox.utils.AnalyticsTracker.BubbleStyle.CONTACT_BUBBLE);
        }
    }

    private void loadDndState() {
        // Do-not-disturb is stored in the session as the caller-id-disabled flag, the same flag
        // onBackPressed writes with setCallerIdDisabled.
        dndPreference.setChecked(com.belrorix.voxox.internal.SessionManager.INSTANCE.isCallerIdDisabled(this));
    }

    private void updateCallerIdSummary() {
        String callerId = com.belrorix.voxox.internal.SessionManager.INSTANCE.getCarrier(this);
        // The summary shows the carrier value from the session, run through
        // PhoneNumbers.formatPhone, not the raw text of the edit field.
        callerIdPreference.setSummary(PhoneNumbers.formatPhone(callerId));
    }

    private void updateCallModeSummary() {

        String callMode = com.belrorix.voxox.internal.SessionManager.INSTANCE.getDialingPrefix(this);
        String ringbackNumber = com.belrorix.voxox.internal.SessionManager.INSTANCE.getAlternateDialCode(this);
        boolean callModeUnchanged = com.belrorix.voxox.internal.SessionManager.INSTANCE.isSecondCallModeSelected(this);
        // When isSecondCallModeSelected is true, the summary joins the dialing prefix and the
        // formatted ringback number: prefix "P" and formatted number "F" give "P - F". Otherwise
        // only the prefix is shown.
        if (callModeUnchanged) {
            String summary = callMode + " - " + PhoneNumbers.formatPhone(ringbackNumber);
            callModePreference.setSummary(summary);
        } else {
            callModePreference.setSummary(callMode);
        }
    }

    private void updateKeypadSummary() {
        String countryCode = com.belrorix.voxox.internal.SessionManager.INSTANCE.getCountryPrefix(this);
        // The country prefix also goes through the phone number formatter before it is shown.
        keypadDefaultPreference.setSummary(PhoneNumbers.formatPhone(countryCode));
    }

    private void updateMyBubbleSummary() {
        myBubblesPreference.setSummary(myBubbleOptions.getBubbleName());
    }

    private void updateFriendBubbleSummary() {
        friendBubblesPreference.setSummary(friendBubbleOptions.getBubbleName());
    }
}
