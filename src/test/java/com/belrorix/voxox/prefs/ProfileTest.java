/*
 * Drives the More tab, the profile screen and the profile editor under Robolectric, with a fixture
 * account logged in before every test. Tests that need the server's data summary call storeSummary
 * first, because the screen reads it when it is built and the checks run right after. The
 * assertions check what each screen shows and which activity or dialog a click opens. Feature
 * flags saved in SessionManager between two clicks move the fax click from the upgrade dialog to
 * the real screen.
 */
package com.belrorix.voxox.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.api.response.GroupDetailsModel;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.messages.SendFaxActivity;
import com.belrorix.voxox.ui.preferences.EditProfileActivity;
import com.belrorix.voxox.ui.preferences.MoreFragment;
import com.belrorix.voxox.ui.preferences.ProfileActivity;
import com.belrorix.voxox.ui.preferences.UpgradePlanDialogFragment;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The More tab, the profile screen and its editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The Context that every SessionManager call here uses; logIn sets it again before each test.
     */
    private Application app;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        // The profile assertions below expect the name and email that this login stores.
        Fixtures.logIn(app);
    }

    /** Stores a data summary as the server sends it after login. */
    static void storeSummary(Application app, String balance) {
        // Each listed setter is called by reflection with an empty string, so every one of those
        // fields holds "" rather than its default; only Cid, FindmeOn and Balance get real values
        // below.
        GroupDetailsModel summary = new GroupDetailsModel();
        for (String field : new String[]{"Timezone", "TurnIp", "TurnPassword", "TurnUsername", "UserKey", "Name",
                "UserId", "ProductId", "CallingPlan", "TextingPlanId", "TextingPlan", "VmCount", "FaxCount",
                "RecCount", "SmsVerified", "PaymentVerified", "SipServer", "TurnServer", "Phone", "DisplayDid"}) {
            try {
                // getMethod needs a public setX(String) for every name in the list, so a misspelt
                // or removed field fails the test through the AssertionError instead of being
                // skipped.
                GroupDetailsModel.class.getMethod("set" + field, String.class).invoke(summary, "");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        summary.setCid("3105550100");
        summary.setFindmeOn("1");
        // The balance is given as text with as many decimals as the caller wants;
        // moreTabShowsTheBalanceAndGatesFax passes 12.3456.
        summary.setBalance(balance);
        // Saved once, after all the setters, so the whole summary reaches SessionManager in one
        // call.
        SessionManager.INSTANCE.saveUserProfile(app, summary);
    }

    @Test
    public void moreTabShowsTheBalanceAndGatesFax() {
        storeSummary(app, "12.3456");
        MoreFragment more = Fixtures.show(new MoreFragment());
        SherlockFragmentActivity host = (SherlockFragmentActivity) more.getActivity();

        // The label keeps two decimals by cutting, not rounding: 12.3456 is shown as $12.34, where
        // rounding would give $12.35.
        assertEquals("$12.34", ((TextView) more.getView().findViewById(R.id.More_credits_label)).getText().toString());

        // Fax is not enabled yet, so the click starts no activity and shows the upgrade dialog
        // instead. Fixtures.idle runs first because a dialog fragment is only found by tag after
        // its asynchronous transaction has run.
        more.getView().findViewById(R.id.More_fax_layout).performClick();
        Fixtures.idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("UpgradeDialog"));
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("UpgradeDialog") instanceof UpgradePlanDialogFragment);

        // Enabling feature three is what opens fax, so the same click now starts SendFaxActivity.
        // The shadow records started activities at once, so no idle is needed here.
        SessionManager.INSTANCE.setFeatureStatusThree("FEATURE_ENABLED", app);
        more.getView().findViewById(R.id.More_fax_layout).performClick();
        assertEquals(SendFaxActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileShowsTheAccountAndOffersAPhoto() {
        // setup() runs the activity through create, start and resume, so its views are filled
        // before they are read.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Ada", ((TextView) profile.findViewById(R.id.Profile_first_name_value_label)).getText().toString());
        assertEquals("Lovelace", ((TextView) profile.findViewById(R.id.Profile_last_name_value_label)).getText().toString());
        assertEquals("ada@example.com", ((TextView) profile.findViewById(R.id.Profile_email_value_label)).getText().toString());
        // The avatar text is the initials of the first and last names: Ada Lovelace gives AL.
        assertEquals("AL", ((TextView) profile.findViewById(R.id.Profile_avatar_text)).getText().toString());

        profile.findViewById(R.id.Profile_avatar_image).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The photo picker offers two choices; item 1 is the one that starts the chooser checked
        // below.
        assertEquals(2, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(1);
        // The pick is started for a result so that the image comes back to the profile. It is
        // wrapped in a chooser whose EXTRA_INTENT is a GET_CONTENT request.
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /** Faults: a new password that is mistyped, too short or given with a wrong old one is refused and nothing is sent. */
    @Test
    public void badPasswordsAreRefused() {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("Ada", ((EditText) edit.findViewById(R.id.EditProfile_firstname_value_label)).getText().toString());
        edit.findViewById(R.id.edit_password_layout).performClick();
        EditText old = (EditText) edit.findViewById(R.id.EditProfile_old_password_value_label);
        EditText fresh = (EditText) edit.findViewById(R.id.EditProfile_new_password_value_label);
        EditText confirm = (EditText) edit.findViewById(R.id.EditProfile_confirm_password_value_label);

        // Mismatch case: the new password and its confirmation differ only in the last letter.
        // Both new fields are cleared, so the user has to type them again.
        old.setText("secret");
        fresh.setText("abcdef");
        confirm.setText("abcdeg");
        edit.findViewById(R.id.EditProfile_save_btn).performClick();
        assertEquals(edit.getString(R.string.prompt_password_not_matched), Fixtures.lastToast());
        assertEquals("", fresh.getText().toString());
        assertEquals("", confirm.getText().toString());

        // Wrong-old case: the new passwords match, but the old one is not "secret", which gives a
        // toast and also an error on the old-password field.
        old.setText("wrong");
        fresh.setText("abcdef");
        confirm.setText("abcdef");
        edit.findViewById(R.id.EditProfile_save_btn).performClick();
        assertEquals(edit.getString(R.string.prompt_password_incorrect), Fixtures.lastToast());
        assertEquals(edit.getString(R.string.prompt_password_incorrect), old.getError().toString());

        // Too-short case: old, new and confirm are all consistent, and a one-character password is
        // still refused, so length is checked apart from matching.
        old.setText("secret");
        fresh.setText("a");
        confirm.setText("a");
        edit.findViewById(R.id.EditProfile_save_btn).performClick();
        assertEquals(edit.getString(R.string.error_invalid_password_to_short), Fixtures.lastToast());

        // After three refusals no dialog has appeared and the editor is still open.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(edit.isFinishing());
        assertEquals("secret", SessionManager.INSTANCE.getPhoneNumber(edit));
    }
}
