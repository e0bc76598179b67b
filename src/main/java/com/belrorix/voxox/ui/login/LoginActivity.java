/*
 * Runs the login screen. attemptLogin validates the typed credentials, checks for a network, shows
 * a non-cancelable splash dialog and starts a LoginAsyncTask. postLoginStatus hands a status to
 * the UI thread, and handleLoginStatus turns a status into account creation, SMS verification or
 * an error on the password field. Results from sign-up (request 10) and SMS verification (request
 * 11) come back through onActivityResult, which retries the login. The username, password and
 * smsNumber fields carry state between these steps.
 */
package com.belrorix.voxox.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.datatypes.StringPair;
import com.belrorix.voxox.protocols.sip.SipManager.ProfileMode;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.NetworkUtils;
import com.belrorix.voxox.utils.TestContactCleaner;
import com.belrorix.voxox.utils.query.InputValidator;
import com.voicepass.R;

public class LoginActivity extends SherlockActivity {
	private Context context;
	private EditText usernameField;
	private EditText passwordField;
	private String username;
	private String password;
	/**
	 * Starts empty rather than null, so handleLoginStatus can call length() on it before any
	 * sign-up result arrives.
	 */
	private String smsNumber = "";
	/**
	 * Null whenever no splash dialog is showing; dismissSplashDialog relies on this.
	 */
	protected Dialog progressDialog;
	/**
	 * Created along with the activity, so it posts to the UI thread; startAccountCreation
	 * schedules its delayed refresh on it.
	 */
	final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Check if user is already logged in.
		if (SessionManager.INSTANCE.isLoggedIn(this)) {
			// Finishing here leaves every view field unset. onDestroy still runs, and
			// dismissSplashDialog tolerates the null dialog.
			finish();
		} else {
			setContentView(R.layout.activity_login);
			AppUtils.noOp(this);
			configureActionBar();
			// A username passed in from the sign-up flow pre-fills the field.
			username = getIntent().getStringExtra("com.belrorix.voxox.ui.signup.extra.USERNAME");
			usernameField = (EditText) findViewById(R.id.user_name);
			usernameField.setText(username);
			usernameField.addTextChangedListener(new LoginFieldWatcher(usernameField));

			passwordField = (EditText) findViewById(R.id.password);
			passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));
			passwordField.addTextChangedListener(new LoginFieldWatcher(passwordField));
			((Button) findViewById(R.id.action_login_activity_login)).setOnClickListener(new LoginClickListener(this));

			((Button) findViewById(R.id.activityLogin_forgot_password_link)).setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Configures the actionbar with the proper title string and background.
	 */
	private void configureActionBar() {
		// Home-as-up is enabled so the up arrow reaches onOptionsItemSelected as
		// android.R.id.home, which goes back to the sign-up/login choice.
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setTitle(getString(R.string.screenname_login));
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBarDetail)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissSplashDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK, so back opens SignUpLoginActivity instead of simply
		// closing this screen.
		return 4 == keyCode ? goBackToSignUpLogin() : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean success = false;

		switch (menuItem.getItemId()) {
		case android.R.id.home:
			success = goBackToSignUpLogin();
			break;
		default:
			success = super.onOptionsItemSelected(menuItem);
			break;
		}

		return success;
	}

	/**
	 * Always returns true, so both callers report the event as handled.
	 */
	private boolean goBackToSignUpLogin() {
		startActivity(new Intent(this, SignUpLoginActivity.class));
		finish();

		return true;
	}

	/**
	 * Attempts to sign in with the account specified by the login form.
	 * If there are form errors, the errors are presented and no actual
	 * login attempt is made.
	 */
	public void attemptLogin() {
		boolean cancel = false;
		View focusView = null;

		// Error styling from a previous attempt is cleared first, so only the current problems
		// show.
		setFieldError(usernameField, false, null);
		setFieldError(passwordField, false, null);


		// Store values at the time of the login attempt.
		username = InputValidator.trimUsername(usernameField.getText().toString());
		password = InputValidator.normalizePasswordField(passwordField.getText().toString());

		// A positive result is a string resource id for the error, formatted with the application
		// name. Zero or less means the username is valid.
		int res = InputValidator.validateUsername(username);
		if (res > 0) {
			cancel = true;
			focusView = usernameField;
			setFieldError(usernameField, true, null);
			AppUtils.showToastWithTitle(context, getString(R.string.error_signin), getString(res, getString(R.string.application_name)), false);
		}

		// The password is checked only when the username passed, so at most one toast appears and
		// focusView is the first bad field.
		if (!cancel && (res = InputValidator.validatePassword(password)) > 0) {
			cancel = true;
			focusView = passwordField;
			setFieldError(passwordField, true, null);
			AppUtils.showToastWithTitle(context, getString(R.string.error_signin), getString(res, getString(R.string.application_name)), false);
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			// Check for networks connection. If there are no networks we bail early;
			passwordField.requestFocus();
			AppUtils.showToastWithTitle(context, getString(R.string.error_signin),
					getString(R.string.error_no_network_available_login), false);
		} else {
			// Set loading indicator
			showSplashDialog();
			// The values trimmed and normalized above are sent, not the live field text.
			StringPair userNameAndPassword = new StringPair();
			userNameAndPassword.setFirst(username);
			userNameAndPassword.setSecond(password);
			loginWithCredentials(userNameAndPassword);
		}
	}

	/**
	 * Displays an error and drawable next to the offending field.
	 * @param editText - The field with the error message.
	 * @param on - Whether to turn on or off the error at this time.
	 * @param message - The error message to attach to this {@code EditText}.
	 */
	private void setFieldError(EditText editText, boolean on, String message) {
		// With on set, a null message still applies the drawable and colors; most callers mark a
		// field this way.
		if (on) {
			Drawable error = getResources().getDrawable(R.drawable.input_error);
			editText.setError(message, null);
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null, error, null);
			editText.setBackgroundColor(getResources().getColor(R.color.colorEditTextErrorBg));
			editText.setHintTextColor(getResources().getColor(R.color.colorEditTextPlaceHolderError));
		} else {
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			editText.setBackgroundColor(getResources().getColor(R.color.colorBgTextField));
			editText.setHintTextColor(getResources().getColor(R.color.colorEditTextPlaceHolder));
		}
	}

	/**
	 * Each call builds a new dialog. Because it is not cancelable, back cannot close it, and only
	 * dismissSplashDialog removes it.
	 */
	private void showSplashDialog() {
		progressDialog = new Dialog(this, R.style.SplashScreen);
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.splashscreen, null);
		ImageView logo = (ImageView) v.findViewById(R.id.SplashScreen_logo);
		logo.setImageResource(R.drawable.main_logo);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(v);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Synchronized and null-guarded, so a status handler followed by onDestroy dismisses the
	 * dialog once and the second call does nothing.
	 */
	protected synchronized void dismissSplashDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Opens the sign-up screen.
	 *
	 * @param v - a <code>View</code> corresponding the widget that was clicked.
	 */
	public void onSignUpClicked(View v) {
		// Clear any pre-existing numbers.
		smsNumber = "";
		final Intent intent = new Intent(this, SignUpActivity.class);
		// Request code 10 routes the result to the sign-up branch of onActivityResult.
		startActivityForResult(intent, 10);
	}

	/**
	 * A new task is made for each attempt, since an AsyncTask instance can be executed only once.
	 */
	private void loginWithCredentials(StringPair username) {
		LoginAsyncTask login = new LoginAsyncTask(this, username, username);
		login.execute();
	}

	/**
	 * Can be called from any thread; runOnUiThread runs the runnable at once when the caller is
	 * already on the UI thread.
	 */
	public void postLoginStatus(Integer status) {
		runOnUiThread(new LoginAttemptRunnable(this, this, status));
	}

	/**
	 * Clears its field's error styling on every text change, so a marked field returns to normal
	 * as soon as the user edits it.
	 */
	class LoginFieldWatcher implements TextWatcher {
		EditText editText;

		public LoginFieldWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence source, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence source, int start, int before, int count) {
			setFieldError(editText, false, null);
		}

		@Override
		public void afterTextChanged(Editable source) {
		}
	}

	/**
	 * Opens the fixed password-reset page in whichever app handles ACTION_VIEW for that URI.
	 */
	public void forgotPasswordLink(View view){
		Uri uri = Uri.parse("https://accounts.example/password/forgot");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Handles the status of a login attempt: starts account creation, opens
	 * the sms verification screen or shows the matching error.
	 */
	final void handleLoginStatus(Context context, Integer loginStatus) {
		// loginStatus is unboxed, so it must not be null. For status 0, auto-start off shows the
		// login-disabled error. Auto-start on starts account creation when background sync is off,
		// or when sync and the account option are both on. With sync on and the account option
		// off, it clears the logged-in flag and opens SMS verification.
		if (loginStatus.intValue() == 0) {
			if (SessionManager.INSTANCE.isAutoStartEnabled(this)) {
				// Start creating the account.
				if (SessionManager.INSTANCE.isBackgroundSyncEnabled(this)) {
					if (SessionManager.INSTANCE.isAccountOptionEnabled(this)) {
						startAccountCreation();
					} else {
						SessionManager.INSTANCE.clearLoggedInFlag(this);
						dismissSplashDialog();
						// A number kept from sign-up is used as is; only an empty one is replaced
						// by the stored registration id.
						if (smsNumber.length() == 0) {
							smsNumber = SessionManager.INSTANCE.getRegistrationId(this);
						}
						// open sms verify screen
						openSmsVerify();
					}
				} else {
					startAccountCreation();
				}
			} else {
				// The user login is disabled.
				dismissSplashDialog();
				setFieldError(passwordField, true, getString(R.string.user_login_disabled));
			}
		} else if (2 == loginStatus) {
			// Connection error.
			dismissSplashDialog();
			// The mode checks only choose the toast text; every case marks the password field
			// without a message.
			if (SessionManager.INSTANCE.isModeTwo()) {
				AppUtils.showToastWithTitle(context, getString(R.string.error_signin), getString(R.string.error_unknown_host), false);
				setFieldError(passwordField, true, null);
			} else if (SessionManager.INSTANCE.isModeThree()) {
				AppUtils.showToastWithTitle(context, getString(R.string.error_signin), getString(R.string.error_connection_timeout), false);
				setFieldError(passwordField, true, null);
			} else {
				AppUtils.showToastWithTitle(context, getString(R.string.error_signin), getString(R.string.error_internal), false);
				setFieldError(passwordField, true, null);
			}
			passwordField.requestFocus();
		} else if (1 == loginStatus) {
			dismissSplashDialog();
			if (SessionManager.INSTANCE.isModeOne()) {
				// In mode one the toast text comes from getModeValue rather than from a resource.
				AppUtils.showToastWithTitle(context, getString(R.string.error_signin), SessionManager.INSTANCE.getModeValue(), false);
				setFieldError(passwordField, true, null);
			} else {
				AppUtils.showToastWithTitle(context, getString(R.string.error_signin), getString(R.string.error_internal), false);
				setFieldError(passwordField, true, null);
			}
			passwordField.requestFocus();
			// Reset mode so it cannot be used again.
			SessionManager.INSTANCE.clearMode();
		} else {
			dismissSplashDialog();
			AppUtils.showToastWithTitle(context, getString(R.string.error_signin), getString(R.string.error_internal), false);
			setFieldError(passwordField, true, null);
			passwordField.requestFocus();
		}
	}

	/**
	 * Sends the current smsNumber and stored username. Request code 11 makes a successful
	 * verification retry the login.
	 */
	private void openSmsVerify() {
		Intent intent = new Intent(this, SmsVerifyActivity.class);
		intent.putExtra("com.belrorix.voxox.ui.signup.extra.SMS_NUMBER", smsNumber);
		intent.putExtra("com.belrorix.voxox.ui.signup.extra.USERNAME", username);
		startActivityForResult(intent, 11);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			if (resultCode == RESULT_OK) {
				// Set the username based on the signup activity.
				usernameField.setText(data.getStringExtra("com.belrorix.voxox.ui.signup.extra.USERNAME"));
				// Set the password field based on the signup activity.
				passwordField.setText(data.getStringExtra("com.belrorix.voxox.ui.signup.extra.USER_PASSWORD"));
				// Kept for a later openSmsVerify. onSignUpClicked cleared it, so it comes only
				// from this sign-up.
				smsNumber = data.getStringExtra("com.belrorix.voxox.ui.signup.extra.SMS_NUMBER");
				// Login!
				attemptLogin();
			}
			break;
		case 11:
			if (resultCode == RESULT_OK) {
				// The fields still hold the last typed credentials, so they are read and validated
				// again.
				attemptLogin();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Removes the test contact, then, if registered, logs in and schedules
	 * a follow-up; otherwise shows an internal error.
	 */
	private void startAccountCreation() {
		// The test contact is removed first, whichever branch follows.
		TestContactCleaner cleaner = new TestContactCleaner(this);
		cleaner.removeTestContact();

		if (SessionManager.INSTANCE.isNotificationsParamModified(this)) {
			SessionManager2.INSTANCE.login(ProfileMode.CREATE_NEW);
			// The splash dialog stays up; LoginRefreshRunnable runs on the UI thread 9000 ms (9
			// seconds) after the login call.
			handler.postDelayed(new LoginRefreshRunnable(this), 9000);
		} else {
			dismissSplashDialog();
			AppUtils.showToast(this, getString(R.string.error_internal), true);
		}
	}

	/**
	 * Finishing after starting the tabs takes the login screen off the back stack, so back from
	 * the tabs does not return here.
	 */
	final void openTabs() {
		final Intent launchTabsIntent = new Intent(this, VoxoxTabsActivity.class);
		startActivity(launchTabsIntent);
		finish();
	}
}
