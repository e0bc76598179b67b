/*
 * Drives the settings screens under Robolectric by building each activity, clicking list rows,
 * switches or buttons, and checking what is started, shown, broadcast or stored. State is shared
 * through the SessionManager singleton, which both the screens and the assertions read, and
 * Fixtures.idle lets pending fragment and dialog work run before they are looked up. Several tests
 * click fixed row positions in the settings list (1 for find-me, 6 for keypad country, 9 for
 * support), so reordering that list changes what they exercise.
 */
package com.belrorix.voxox.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.customswitch.Switch;
import com.belrorix.voxox.ui.preferences.AdvancedPreferencesActivity;
import com.belrorix.voxox.ui.preferences.CallModeActivity;
import com.belrorix.voxox.ui.preferences.ChatBubbleActivity;
import com.belrorix.voxox.ui.preferences.ChatBubbleSettingsActivity;
import com.belrorix.voxox.ui.preferences.ChatSettingsActivity;
import com.belrorix.voxox.ui.preferences.CountrySelectionActivity;
import com.belrorix.voxox.ui.preferences.FindMeNumbersActivity;
import com.belrorix.voxox.ui.preferences.PreferenceActivity;
import com.belrorix.voxox.ui.preferences.SettingsActivity;
import com.belrorix.voxox.ui.preferences.SupportDialogFragment;
import com.belrorix.voxox.ui.preferences.UpgradePlanDialogFragment;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings list and the screens it opens: find-me gate, keypad country, chat bubbles, chat
 * settings, call mode, advanced SIP and support.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Application of the current run, used for resources, broadcast inspection and preference
     * reads that are not tied to one activity.
     */
    private Application app;

    @Before
    public void setUp() {
        // Fetched before every test so each test reads the application of its own run.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a fresh row through the adapter instead of reading the list's child views, so it
     * works whether or not the list was laid out; the id must name a TextView in that row, or the
     * cast or getText throws.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void findMeOpensOnlyWhenTheFeatureIsEnabled() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.Settings_section_listview);
        // Ten rows; this count pins the layout that the fixed positions used below depend on.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(settings.getString(R.string.info_find_me), rowText(list, 1, R.id.SettingsListItem_title_label));

        // No view and an id of 0 are passed, so the click handler has to act on the position
        // alone.
        list.performItemClick(null, 1, 0);
        Fixtures.idle();
        // While the feature is not enabled nothing is started; the upgrade dialog fragment appears
        // instead and is only found after idling lets its transaction commit.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNotNull(Fixtures.fragment(settings, UpgradePlanDialogFragment.class));

        // Setting the first feature status to FEATURE_ENABLED lifts the gate on the same row, and
        // the start is recorded at once, without idling.
        SessionManager.INSTANCE.setFeatureStatusOne("FEATURE_ENABLED", settings);
        list.performItemClick(null, 1, 0);
        assertEquals(FindMeNumbersActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** Fault: the upgrade dialog could not be restored, so turning the phone while it showed crashed. */
    @Test
    public void theUpgradeDialogComesBackWithItsMessage() {
        // The message is stored before the screen is built, so the dialog reads it from
        // SessionManager rather than from the click.
        SessionManager.INSTANCE.setUpgradeMessageOne("Find me needs the Pro plan", app);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((ListView) controller.get().findViewById(R.id.Settings_section_listview)).performItemClick(null, 1, 0);
        Fixtures.idle();
        // recreate destroys and rebuilds the activity, so the dialog must be restored by the
        // fragment manager; idling again lets that restore finish before the text is read.
        controller.recreate();
        Fixtures.idle();
        UpgradePlanDialogFragment upgrade = Fixtures.fragment(controller.get(), UpgradePlanDialogFragment.class);
        assertEquals("Find me needs the Pro plan", ((TextView) upgrade.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void keypadCountryIsChosenAndSaved() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView settingsList = (ListView) settings.findViewById(R.id.Settings_section_listview);
        settingsList.performItemClick(null, 6, 0);
        // The intent is kept so the result can be delivered back under the same request below.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;

        CountrySelectionActivity countries = Robolectric.buildActivity(CountrySelectionActivity.class, pick).setup().get();
        ListView list = (ListView) countries.findViewById(android.R.id.list);
        // Germany is searched for by its visible name because its position depends on the list's
        // order; rows without a countryName view are skipped, and if no match is found germany
        // stays -1 and the click below fails.
        int germany = -1;
        for (int i = 0; i < list.getAdapter().getCount() && germany < 0; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.countryName);
            if (name != null && "Germany".contentEquals(name.getText())) {
                germany = i;
            }
        }
        // Passes the built row and uses the position as the id, for a handler that reads either.
        list.performItemClick(list.getAdapter().getView(germany, null, list), germany, germany);
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        Intent result = shadowOf(countries).getResultIntent();
        assertEquals("de", result.getStringExtra("SELECTED_COUNTRY"));

        // Feeds the picker's result into the settings screen, which is expected to store the code
        // "de", derive the prefix "+49" and show 49 in row 6's details.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("de", SessionManager.INSTANCE.getSavedCountryCode(settings));
        assertEquals("+49", SessionManager.INSTANCE.getCountryPrefix(settings));
        assertTrue(rowText(settingsList, 6, R.id.SettingsListItem_details_label).contains("49"));
    }

    @Test
    public void contactsBubbleStyleIsStored() {
        ChatBubbleSettingsActivity bubbles = Robolectric.buildActivity(ChatBubbleSettingsActivity.class).setup().get();
        ((ListView) bubbles.findViewById(R.id.Settings_section_listview)).performItemClick(null, 2, 0);
        // Row 2 opens the bubble style picker for type 1; the default of -1 makes a missing extra
        // fail the check.
        Intent open = shadowOf(bubbles).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("BUBBLE_TYPE", -1));

        ChatBubbleActivity styles = Robolectric.buildActivity(ChatBubbleActivity.class, open).setup().get();
        ((ListView) styles.findViewById(R.id.chat_bubble_list)).performItemClick(null, 3, 3);

        // Clicking position 3 must store the value at index 3 of the value array, so the list
        // order has to match that array.
        String[] values = app.getResources().getStringArray(R.array.chat_bubble_value_array);
        assertEquals(values[3], SessionManager.INSTANCE.getOptionTwo(app));
    }

    @Test
    public void callBackModeNeedsANumber() {
        CallModeActivity modes = Robolectric.buildActivity(CallModeActivity.class).setup().get();
        ListView list = (ListView) modes.findViewById(R.id.call_mode_list);
        EditText number = (EditText) modes.findViewById(R.id.callConnectNumber);

        // "12" is too short to be a phone number, so a toast is shown and the second call mode
        // stays unselected.
        number.setText("12");
        list.performItemClick(null, 1, 1);
        assertEquals(modes.getString(R.string.error_invalid_phone_number), Fixtures.lastToast());
        assertFalse(SessionManager.INSTANCE.isSecondCallModeSelected(modes));

        number.setText("(212) 555-0123");
        list.performItemClick(null, 1, 1);
        assertTrue(SessionManager.INSTANCE.isSecondCallModeSelected(modes));
        // The stored value is reduced to digits and checked with endsWith, so any prefix or
        // formatting the activity adds does not matter.
        assertTrue(SessionManager.INSTANCE.getAlternateDialCode(modes).replaceAll("[^0-9]", "").endsWith("2125550123"));
    }

    @Test
    public void advancedSipSettingsAreAppliedWithARestart() {
        AdvancedPreferencesActivity advanced = Robolectric.buildActivity(AdvancedPreferencesActivity.class).setup().get();
        ((CheckBox) advanced.findViewById(R.id.activate_stun)).setChecked(true);
        ((TextView) advanced.findViewById(R.id.stun_server)).setText("stun.service.example");
        advanced.findViewById(R.id.apply_button).performClick();

        // The last broadcast is taken because other broadcasts may have been sent before the
        // restart request.
        Intent restart = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.csipsimple.service.ACTION_SIP_REQUEST_RESTART", restart.getAction());

        // A second, fresh activity must read the settings back, which shows Apply persisted them
        // rather than leaving them only in the views.
        AdvancedPreferencesActivity again = Robolectric.buildActivity(AdvancedPreferencesActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.activate_stun)).isChecked());
        assertEquals("stun.service.example", ((TextView) again.findViewById(R.id.stun_server)).getText().toString());
    }

    @Test
    public void supportCallsTheSupportNumber() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.Settings_section_listview)).performItemClick(null, 9, 0);
        // Lets the support dialog fragment commit so it can be found.
        Fixtures.idle();
        SupportDialogFragment support = Fixtures.fragment(settings, SupportDialogFragment.class);
        ListView methods = (ListView) support.getView().findViewById(R.id.help_listview);
        // Row 0 of the help list is the call option; its built view is passed to the click.
        View call = methods.getAdapter().getView(0, null, methods);
        methods.performItemClick(call, 0, 0);

        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The dial intent is expected to use ACTION_CALL with this exact tel URI.
        assertEquals("tel:+15555550100", dial.getDataString());
    }

    @Test
    public void preferenceScreenKeepsItsSettings() {
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();

        // Preferences are looked up by keys held in string resources; changing the caller-ID text
        // must both store it for getCarrier and refresh the summary through
        // PhoneNumbers.formatPhone.
        EditTextPreference callerId = (EditTextPreference) prefs.findPreference(prefs.getString(R.string.KEY_CID));
        callerId.setText("3105550199");
        assertEquals("3105550199", SessionManager.INSTANCE.getCarrier(prefs));
        assertEquals(PhoneNumbers.formatPhone("3105550199"), callerId.getSummary().toString());

        ListPreference bubbles = (ListPreference) prefs.findPreference(prefs.getString(R.string.KEY_MY_CHAT_BUBBLES));
        bubbles.setValue(app.getResources().getStringArray(R.array.chat_bubble_value_array)[2]);
        // The summary shows the name at the same index as the chosen value, so the name and value
        // arrays must stay parallel.
        assertEquals(app.getResources().getStringArray(R.array.chat_bubble_name_array)[2], bubbles.getSummary().toString());

        CheckBoxPreference dnd = (CheckBoxPreference) prefs.findPreference(prefs.getString(R.string.KEY_DND));
        assertFalse(dnd.isChecked());
        dnd.setChecked(true);
        // The DND box starts unchecked; after checking it and leaving, the flag read by
        // isCallerIdDisabled must be true.
        prefs.onBackPressed();
        assertTrue(SessionManager.INSTANCE.isCallerIdDisabled(prefs));
    }

    /** Fault: a chat setting whose feature is gated springs back and offers the upgrade. */
    @Test
    public void gatedFaxSwitchSpringsBack() {
        ChatSettingsActivity chat = Robolectric.buildActivity(ChatSettingsActivity.class).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.Settings_section_listview);
        // Row 3 holds the gated switch; its view comes from the adapter, so it reflects state only
        // as of the moment it is built.
        Switch fax = (Switch) list.getAdapter().getView(3, null, list).findViewById(R.id.SettingsListItem_dnd_switch);
        assertFalse(fax.isChecked());
        // Forcing the notification flag off first shows whether toggling the switch writes it.
        SessionManager.INSTANCE.setMessageNotificationEnabled(false, chat);

        // While the feature is gated, turning the switch on must revert it after idling, leave the
        // flag false and show the upgrade dialog.
        fax.setChecked(true);
        Fixtures.idle();
        assertFalse(fax.isChecked());
        assertFalse(SessionManager.INSTANCE.isMessageNotificationEnabled(chat));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        SessionManager.INSTANCE.setFeatureStatusThree("FEATURE_ENABLED", chat);
        // A fresh row is built after the third feature status is enabled so the switch carries the
        // new state; checking it must now store the flag.
        Switch enabled = (Switch) list.getAdapter().getView(3, null, list).findViewById(R.id.SettingsListItem_dnd_switch);
        enabled.setChecked(true);
        assertTrue(SessionManager.INSTANCE.isMessageNotificationEnabled(chat));
    }
}
