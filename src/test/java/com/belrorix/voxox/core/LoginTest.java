/*
 * Runs the account life cycle against a running API replacement. SignUpActivity creates an account
 * with a per-run name, SmsVerifyActivity takes the code the server recorded, and both the sign-up
 * and a later LoginActivity login reach VoxoxTabsActivity. Screens are chained by next, which
 * checks and builds whatever activity the previous screen started and takes that intent off the
 * queue. SessionManager.INSTANCE is the shared state read between steps. Fixtures.advance moves
 * the scheduler past the delayed hop to the tabs, and await polls for conditions that depend on
 * server replies.
 */
package com.belrorix.voxox.core;

import static com.belrorix.voxox.Fixtures.await;
import static com.belrorix.voxox.Fixtures.lastToast;
import static com.belrorix.voxox.Fixtures.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.calls.DialerFragment;
import com.belrorix.voxox.ui.login.LoginActivity;
import com.belrorix.voxox.ui.login.SignUpActivity;
import com.belrorix.voxox.ui.login.SmsVerifyActivity;
import com.voicepass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * Sign-up, SMS verification and login against the API replacement (stubs/servers.sh start; run
 * with the JVM flags it writes). An account signs up in the app, verifies its phone with the code
 * the server sends, and ends at the tabs; logging in again with it goes straight to the tabs, while
 * an empty field or a wrong password shows the error the code has.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Takes the next started intent off the queue and checks its target class. It then builds and
     * sets up that activity from the same intent, so the activity sees the extras it was started
     * with.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signUpVerifyAndLogIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The millisecond clock modulo 100000000 makes the name differ between runs; for example,
        // a clock value of 123456789 gives core23456789.
        final String user = "core" + System.currentTimeMillis() % 100000000;
        // The clock modulo 10000000, zero-padded to seven digits and placed after 555, makes a
        // ten-digit number; for example, a clock value of 42 gives 5550000042.
        final String mobile = "555" + String.format("%07d", System.currentTimeMillis() % 10000000);

        final ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        type(signUp.get(), R.id.signUpUserName, user);
        type(signUp.get(), R.id.signUpPassword, "secret1");
        type(signUp.get(), R.id.signUpemail, user + "@mail.example");
        type(signUp.get(), R.id.signUpMobileNumber, mobile);
        signUp.get().findViewById(R.id.action_signup_activity_signup).performClick();

        // Signed up and logged in: the phone is not verified yet, so verification opens
        await(() -> shadowOf(signUp.get()).peekNextStartedActivity() != null);
        // The intent is peeked rather than taken because next consumes it, and the same intent is
        // needed later to return the verification result to sign-up.
        Intent verifyIntent = shadowOf(signUp.get()).peekNextStartedActivity();
        final SmsVerifyActivity verify = next(signUp.get(), SmsVerifyActivity.class);
        // Until the phone is verified, the session does not count as logged in.
        assertFalse(SessionManager.INSTANCE.isLoggedIn(app));

        // Sign-up sent the code: the screen takes it without a resend
        await(() -> smsCode("1" + mobile) != null);
        // The recorded code is keyed by the mobile number with 1 in front, so the lookup uses the
        // same form.
        String code = smsCode("1" + mobile);
        // Four digit fields take one character each, so only the first four characters of the code
        // are typed; a shorter code would make substring throw.
        for (int i = 0; i < 4; i++) {
            EditText digit = (EditText) verify.findViewById(new int[]{R.id.SmsVerify_pin_digit_1,
                    R.id.SmsVerify_pin_digit_2, R.id.SmsVerify_pin_digit_3, R.id.SmsVerify_pin_digit_4}[i]);
            // Each field is focused before its text is set, as a user typing would do, so any
            // focus-driven handling in the screen runs.
            digit.requestFocus();
            digit.setText(code.substring(i, i + 1));
        }
        await(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // Back in sign-up with the phone verified: logged in, then the tabs after the profile delay
        shadowOf(signUp.get()).receiveResult(verifyIntent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        await(() -> SessionManager.INSTANCE.isLoggedIn(app));
        // Moves the clock 10 s so the delayed start of the tabs has run before next looks for it.
        Fixtures.advance(10000);
        next(signUp.get(), VoxoxTabsActivity.class);
        // A first push registration succeeds: its id is the session key and nothing logged out
        assertTrue(SessionManager.INSTANCE.isLoggedIn(app));
        assertFalse(SessionManager.INSTANCE.getSessionKey(app).isEmpty());

        // Log in again with the account on a fresh start
        SessionManager.INSTANCE.clearLoggedInFlag(app);
        // A newly built login screen, with the logged-in flag cleared, stands for a fresh start.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name, user);
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.action_login_activity_login).performClick();
        await(() -> SessionManager.INSTANCE.isLoggedIn(app));
        // The stored account name is the user name typed at sign-up.
        assertEquals(user, SessionManager.INSTANCE.getAccountName(app));
        Fixtures.advance(10000);
        next(login, VoxoxTabsActivity.class);
        // The login screen finishes once it has handed off to the tabs.
        assertTrue(login.isFinishing());
        // No country chosen on this install: the keypad shows the account's sign-up country
        TextView rate = (TextView) Fixtures.show(new DialerFragment()).getView().findViewById(R.id.Dialer_country_callrate_text);
        assertEquals("+1 United States", rate.getText().toString());
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsTheError() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.action_login_activity_login);

        // With both fields empty, the click is refused locally. The toast asks for a user name,
        // and an error icon is set at index 2 of the compound drawables (left, top, right,
        // bottom), the right end of the field.
        button.performClick();
        assertEquals(login.getString(R.string.error_enter_username), lastToast());
        assertNotNull(((EditText) login.findViewById(R.id.user_name)).getCompoundDrawables()[2]);

        type(login, R.id.user_name, "nobody-here");
        type(login, R.id.password, "wrong-password");
        button.performClick();
        // The wrong-password text comes back from the server, so the toast is awaited rather than
        // read at once.
        await(() -> "Invalid username or password".equals(lastToast()));
        assertFalse(SessionManager.INSTANCE.isLoggedIn(RuntimeEnvironment.getApplication()));
        // This time the error icon marks the password field.
        assertNotNull(((EditText) login.findViewById(R.id.password)).getCompoundDrawables()[2]);
    }

    @Test
    public void linksOpenTheirPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot-password link starts a view intent, whose data is compared with the expected
        // page.
        login.findViewById(R.id.activityLogin_forgot_password_link).performClick();
        assertEquals(android.net.Uri.parse("https://accounts.example/password/forgot"),
                shadowOf(login).getNextStartedActivity().getData());

        login.onSignUpClicked(null);
        // The sign-up screen started from login is built from its intent; its terms link and
        // country code field are then checked.
        SignUpActivity signUp = next(login, SignUpActivity.class);
        signUp.findViewById(R.id.terms_link).performClick();
        assertEquals(android.net.Uri.parse("http://www.service.example/index/terms"),
                shadowOf(signUp).getNextStartedActivity().getData());
        signUp.findViewById(R.id.signUpCountryCode).performClick();
        assertEquals(com.belrorix.voxox.ui.preferences.CountrySelectionActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());

        // Auto-login is switched on before the verification screen is built. The help button
        // starts an intent that carries the page intent in EXTRA_INTENT, so the address is read
        // from that inner intent.
        SessionManager.INSTANCE.setAutoLoginEnabled(RuntimeEnvironment.getApplication(), true);
        SmsVerifyActivity verify = Robolectric.buildActivity(SmsVerifyActivity.class).setup().get();
        verify.activationCodeHelpOnClick(null);
        Intent help = shadowOf(verify).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(android.net.Uri.parse(verify.getString(R.string.info_support_sms_code_url)), help.getData());
    }
}
