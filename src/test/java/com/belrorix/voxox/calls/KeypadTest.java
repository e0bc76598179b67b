/*
 * Drives the dialer fragment inside its host activity under Robolectric and checks its secondary
 * features through the views, menu items and activity results a user would trigger. setUp logs in,
 * shows a fresh DialerFragment and keeps its host, so each test starts from the same logged-in
 * keypad; digits and type read and write the number field by id. Started activities and services
 * are read back from Robolectric's shadows, and results are fed in with receiveResult, so each
 * check follows the order of the real flow.
 */
package com.belrorix.voxox.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.calls.DialerFragment;
import com.belrorix.voxox.ui.calls.SearchContactsActivity;
import com.belrorix.voxox.ui.preferences.CountrySelectionActivity;
import com.csipsimple.service.SipService;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The keypad's other jobs: the country and its rate line, copy and paste, picking or adding a
 * contact, a chosen caller ID, and the call-back call mode.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    private Application app;
    /**
     * Activity the fragment is attached to; views are found on it, and its shadow records the
     * activities it starts.
     */
    private SherlockFragmentActivity host;
    private DialerFragment dialer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Logging in comes before the fragment is shown, so the dialer is created with a session
        // in place.
        Calls.logIn(app);
        dialer = Fixtures.show(new DialerFragment());
        // The cast throws ClassCastException if the host is some other activity; the caller-ID
        // test needs its support fragment manager.
        host = (SherlockFragmentActivity) dialer.getActivity();
    }

    private String digits() {
        return ((TextView) host.findViewById(R.id.digitsText)).getText().toString();
    }

    private void type(String number) {
        TextView field = (TextView) host.findViewById(R.id.digitsText);
        // Clearing first makes each call replace the whole number; the cast to EditText fails if
        // the field is a plain TextView.
        field.setText("");
        ((android.widget.EditText) field).append(number);
    }

    @Test
    public void pickedCountrySetsTheCodeAndRateLine() {
        TextView rate = (TextView) host.findViewById(R.id.Dialer_country_callrate_text);
        // Before any pick the line shows the default country, so the later assertion proves the
        // change came from the picker.
        assertEquals("+1 United States", rate.getText().toString());
        rate.performClick();
        // getNextStartedActivity returns null if the click started nothing, and the next line
        // would then throw.
        Intent picker = shadowOf(host).getNextStartedActivity();
        assertEquals(CountrySelectionActivity.class.getName(), picker.getComponent().getClassName());
        // The result carries the country code, dialing code and name in the picker's extras; after
        // it the digits hold only the dialing code, the line reads code then name, and the code is
        // saved in the session.
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SELECTED_COUNTRY", "gb")
                .putExtra("SELECTED_DIALING_CODE", "+44").putExtra("SELECTED_COUNTRY_NAME", "United Kingdom"));
        assertEquals("+44", digits().trim());
        assertEquals("+44 United Kingdom", rate.getText().toString());
        assertEquals("gb", SessionManager.INSTANCE.getSavedCountryCode(app));
    }

    @Test
    public void copiedNumberIsPastedBack() {
        type("+15551234567");
        // A long click on the number field opens the actions dialog, which is then the latest
        // dialog ShadowDialog knows.
        host.findViewById(R.id.digitsText).performLongClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        actions.findViewById(R.id.Dialpad_actions_dialog_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Only digits are compared, so spaces or dashes the copy adds don't matter: +15551234567
        // strips to 15551234567.
        assertEquals("15551234567", copied.replaceAll("[^0-9]", ""));

        // Starting from +1 means the check also proves paste doesn't keep that prefix: +1 followed
        // by the copied number would strip to 115551234567.
        type("+1");
        host.findViewById(R.id.digitsText).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Dialpad_actions_dialog_paste).performClick();
        assertEquals("15551234567", digits().replaceAll("[^0-9]", ""));
    }

    @Test
    public void pickedContactFillsTheNumberAndTheTypedOneCanBeAdded() {
        // The menu item comes from Fixtures and goes straight to onOptionsItemSelected, not
        // through a real options menu.
        dialer.onOptionsItemSelected(Fixtures.menuItem(R.id.options_select_contact_dialpad));
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchContactsActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(host).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("phoneNumber", "+15557654321"));
        assertEquals("15557654321", digits().replaceAll("[^0-9]", ""));

        dialer.onOptionsItemSelected(Fixtures.menuItem(R.id.options_add_contact_dialpad));
        Intent insert = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The insert intent must carry exactly what the field shows after the pick.
        assertEquals(digits(), insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void callerIdChoiceDialsTheNumber() throws Exception {
        // The SIP service controller is created before dialing so the call can later be read from
        // its binder.
        ServiceController<SipService> sip = Calls.sip(app);
        type("+15551234567");
        // A long press on call, unlike a tap, opens the caller ID dialog;
        // executePendingTransactions commits it so findFragmentByTag sees it under
        // DialerFragment's simple name.
        host.findViewById(R.id.DialFragment_action_call).performLongClick();
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull("caller ID dialog", host.getSupportFragmentManager().findFragmentByTag(DialerFragment.class.getSimpleName()));
        // Choosing an ID is simulated by calling the fragment's callback with the ID and its
        // display form.
        dialer.onCallerIdSelected("15550001111", "(555) 123-4567");
        Calls.runStarts(app, sip);
        // runStarts runs the queued service starts; the one call's e() must hold the last ten
        // typed digits followed by @, whatever prefix comes before them.
        assertTrue(Calls.onlyCall(Calls.binder(sip)).e().contains("5551234567@"));
    }

    @Test
    public void callBackModeGoesThroughTheApiNotSip() throws Exception {
        // The value from getSecondCallMode is saved as the dialing prefix, which puts the keypad
        // in call-back mode before the tap.
        SessionManager.INSTANCE.saveDialingPrefix(SessionManager.INSTANCE.getSecondCallMode(app), app);
        type("+15551234567");
        host.findViewById(R.id.DialFragment_action_call).performClick();
        // A plain tap in this mode shows a progress dialog while the request runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue("the call-back request is under way", progress.isShowing());
        // Waiting until the dialog closes lets the request finish before the started services are
        // inspected.
        Fixtures.await(() -> !progress.isShowing());
        Intent started;
        // Every queued service start is drained and none may carry the SipService action; an empty
        // queue passes.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertTrue("no SIP start", !"com.csipsimple.service.SipService".equals(started.getAction()));
        }
    }
}
