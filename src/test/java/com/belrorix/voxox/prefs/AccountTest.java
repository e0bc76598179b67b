/*
 * Runs the account settings screens against the API replacement, each test on a new account
 * created after Fixtures.reset. Credit purchases go through the store helper and are checked by
 * the message dialog and the refreshed balance. Profile edits, find-me numbers and caller id
 * changes are checked through what SessionManager and the database hold afterwards, with
 * Fixtures.refresh reloading the account between the action and the check. dialogMessage reads the
 * dialog on screen, and addNumber answers the add-number screen with a built result.
 */
package com.belrorix.voxox.prefs;

import static com.belrorix.voxox.Fixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.billing.IabHelper;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.NameValuePair2;
import com.belrorix.voxox.ui.preferences.AddReachMeNumberActivity;
import com.belrorix.voxox.ui.preferences.CredtisActivity;
import com.belrorix.voxox.ui.preferences.EditProfileActivity;
import com.belrorix.voxox.ui.preferences.FindMeNumbersActivity;
import com.belrorix.voxox.ui.preferences.SetCallerIdActivity;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Credits, profile, find-me numbers and caller id against the API replacement (stubs/servers.sh
 * start; run with the JVM flags it writes).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Application app;

    /**
     * Every test starts from Fixtures.reset and a newly created account, whose starting credit the
     * first test relies on.
     */
    @Before
    public void logIn() throws Exception {
        Fixtures.reset();
        app = RuntimeEnvironment.getApplication();
        Fixtures.newAccount(app);
    }

    /**
     * Returns the latest dialog's text only when that dialog is showing and uses the message
     * layout. A missing, dismissed or differently laid out dialog gives null, which lets the
     * unpaid test assert that no message appeared.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.message_text_dialog) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.message_text_dialog)).getText().toString();
    }

    @Test
    public void creditIsBoughtThroughTheStore() throws Exception {
        final float before = SessionManager.INSTANCE.getExtendVersion(app);
        // A new account starts with 1.0 credit, as read through getExtendVersion.
        assertEquals("the credit a new account is given", 1.0f, before, 0.001f);
        final CredtisActivity credits = Robolectric.buildActivity(CredtisActivity.class).setup().get();
        final View small = credits.findViewById(R.id.Credits_purchase_small_layout);
        // The small purchase option's visibility is the sign the credits screen is ready; its
        // price label is read before buying.
        await(() -> small.getVisibility() == View.VISIBLE);
        String price = ((TextView) credits.findViewById(R.id.Credits_purchase_less_label)).getText().toString();

        // The next purchase is paid only after payNextPurchase; the unpaid test leaves this call
        // out.
        IabHelper.payNextPurchase();
        small.performClick();
        final String success = credits.getString(R.string.info_purchase_success);
        await(() -> success.equals(dialogMessage()));

        Fixtures.refresh();
        // The label's first character is dropped before parsing, so a label of $5 would raise 1.0
        // to 6.0; the balance is compared after Fixtures.refresh, within 0.001.
        assertEquals(before + Float.parseFloat(price.substring(1)), SessionManager.INSTANCE.getExtendVersion(app), 0.001f);
    }

    @Test
    public void unpaidPurchaseAddsNoCredit() throws Exception {
        final float before = SessionManager.INSTANCE.getExtendVersion(app);
        final CredtisActivity credits = Robolectric.buildActivity(CredtisActivity.class).setup().get();
        final View small = credits.findViewById(R.id.Credits_purchase_small_layout);
        await(() -> small.getVisibility() == View.VISIBLE);

        small.performClick();
        // The store's answer, then whatever the app starts on it
        Fixtures.idle();
        Fixtures.awaitTasks();
        // No message dialog and an unchanged balance after refresh mean the unpaid purchase added
        // nothing.
        assertEquals(null, dialogMessage());
        Fixtures.refresh();
        assertEquals(before, SessionManager.INSTANCE.getExtendVersion(app), 0.001f);
    }

    @Test
    public void profileAndPasswordAreSaved() throws Exception {
        final EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.EditProfile_firstname_value_label)).setText("Grace");
        ((EditText) edit.findViewById(R.id.EditProfile_lastname_value_label)).setText("Hopper");
        edit.findViewById(R.id.edit_password_layout).performClick();
        ((EditText) edit.findViewById(R.id.EditProfile_old_password_value_label)).setText("secret1");
        ((EditText) edit.findViewById(R.id.EditProfile_new_password_value_label)).setText("secret2");
        ((EditText) edit.findViewById(R.id.EditProfile_confirm_password_value_label)).setText("secret2");
        edit.findViewById(R.id.EditProfile_save_btn).performClick();
        // The toast and the session values are checked only once the screen is finishing.
        await(() -> edit.isFinishing());

        assertEquals(edit.getString(R.string.prompt_profile_changed), Fixtures.lastToast());
        // The first and last names are read back through getContactTwo and getContactThree, and
        // the new password through getPhoneNumber.
        assertEquals("Grace", SessionManager.INSTANCE.getContactTwo(app));
        assertEquals("Hopper", SessionManager.INSTANCE.getContactThree(app));
        assertEquals("secret2", SessionManager.INSTANCE.getPhoneNumber(app));
    }

    /**
     * Starts the add-number screen through findMe.addNumber, checks which activity was asked for,
     * and answers with a result holding the number and label. receiveResult is given the started
     * intent so that Robolectric can match it to its request code.
     */
    private static void addNumber(FindMeNumbersActivity findMe, String number, String label) {
        findMe.addNumber();
        Intent add = shadowOf(findMe).getNextStartedActivityForResult().intent;
        assertEquals(AddReachMeNumberActivity.class.getName(), add.getComponent().getClassName());
        Intent added = new Intent().putExtra("ADD_NEW_NUMBER", number).putExtra("USER_INPUT_LABEL", label);
        shadowOf(findMe).receiveResult(add, Activity.RESULT_OK, added);
    }

    @Test
    public void reachMeNumberIsSavedToTheAccount() throws Exception {
        // The free plan has the feature and lets the account add a number.
        assertEquals("FEATURE_ENABLED", SessionManager.INSTANCE.getFeatureStatusOne(app));
        assertTrue(SessionManager.INSTANCE.isFeatureUnlocked(app));
        final FindMeNumbersActivity findMe = Robolectric.buildActivity(FindMeNumbersActivity.class).setup().get();
        // The header shows the account's own number as formatted by PhoneNumbers.formatPhone.
        assertEquals(PhoneNumbers.formatPhone(SessionManager.INSTANCE.getUserId(app)),
                ((TextView) findMe.findViewById(R.id.reach_me_voxox_number_tv)).getText().toString());
        final ListView list = (ListView) findMe.findViewById(R.id.find_me_list);

        addNumber(findMe, "13105550199", "Work");
        // The new number is listed right away. The server save is checked on its own: each await
        // check refreshes and counts the stored find-me numbers until there is one.
        assertEquals(1, list.getAdapter().getCount());
        await(() -> {
            Fixtures.refresh();
            return DatabaseManager.INSTANCE.countFindMeNumbers() == 1;
        });

        // Fault: the free plan allows one number, so a second is refused and the list goes back to
        // the saved one.
        addNumber(findMe, "12125550123", "Home");
        // The second number is listed at first; then the error toast follows and the list drops
        // back to one entry.
        assertEquals(2, list.getAdapter().getCount());
        final String error = findMe.getString(R.string.error_updating_reach_me_info);
        await(() -> error.equals(Fixtures.lastToast()));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void callerIdIsChangedOnTheAccount() throws Exception {
        final SetCallerIdActivity callerId = Robolectric.buildActivity(SetCallerIdActivity.class).setup().get();
        List<NameValuePair2> ids = SessionManager.INSTANCE.getCallModes(app);
        // The account has exactly two call modes, and the screen lists both.
        assertEquals(2, ids.size());
        ListView list = (ListView) callerId.findViewById(R.id.settings_section_listview);
        assertEquals(2, list.getAdapter().getCount());
        String current = PhoneNumbers.getLast15Digits(SessionManager.INSTANCE.getCarrier(app));
        // Picks whichever mode is not the current caller id: if the first mode's last 15 digits
        // match the current one, index 1 is chosen, otherwise index 0.
        int other = PhoneNumbers.getLast15Digits(ids.get(0).getName()).equals(current) ? 1 : 0;
        String chosen = PhoneNumbers.getLast15Digits(ids.get(other).getName());

        list.performItemClick(null, other, other);
        await(() -> callerId.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(callerId).getResultCode());
        // Right after the click, the stored caller id equals the chosen digits exactly.
        assertEquals(chosen, SessionManager.INSTANCE.getCarrier(app));

        Fixtures.refresh();
        // After refresh only the last 15 digits are compared, so a reloaded value with more
        // leading digits still passes.
        assertEquals(chosen, PhoneNumbers.getLast15Digits(SessionManager.INSTANCE.getCarrier(app)));
    }
}
