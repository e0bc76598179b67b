/*
 * Runs the sign-up screen: it checks the form, sends a sign-up request, then logs in with the new
 * credentials and either starts profile creation or hands off to SMS verification. A submit runs
 * validateInput, then SignUpTask. On a good reply, captureFormFields copies the fields into
 * userName, password and smsNumber and calls attemptSignUp, which starts LoginTask behind a splash
 * dialog. LoginTask passes an integer result to postResult, and handleResult maps results to the
 * next step: 0 for success, 1 for a failed login, 2 for a connectivity error. Mode flags kept in
 * SessionManager carry the reason for a failure from the task to the error text.
 */
package com.belrorix.voxox.ui.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.xml.handler.AccountParser;
import com.belrorix.voxox.xml.handler.ApiResultParser;
import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.api.response.ItemInfoModel;
import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.datatypes.StringPair;
import com.belrorix.voxox.protocols.sip.SipManager.ProfileMode;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.preferences.CountrySelectionActivity;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.NetworkUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.query.InputValidator;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.utils.http.HttpTask;
import com.voicepass.R;

public class SignUpActivity extends SherlockActivity {
	private final String TAG = "SignUpActivity";

	private EditText emailField;
	private EditText userNameField;
	private EditText passwordField;
	private EditText mobileNumberField;
	private Button countryCodeButton;
	/**
	 * Starts empty and is filled by captureFormFields; handleResult falls back to the registration
	 * id when it is still empty.
	 */
	private String smsNumber = "";
	/**
	 * Holds the captured username; attemptSignUp overwrites it with the trimmed form, and
	 * openSmsVerify sends that value on.
	 */
	private String userName;
	private String password;
	private final String DEFAULT_COUNTRY_ISO = "US";
    private final String DEFAULT_DIALING_CODE = "+1";
    private final String DEFAULT_COUNTRY_NAME = "United States";
    /**
     * Request code for the country picker; it must differ from 11, the SMS verification code,
     * because onActivityResult tells the two apart by this value.
     */
    private final int countryRequestCode = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		setupActionBar();
		userNameField = (EditText) findViewById(R.id.signUpUserName);
		passwordField = (EditText) findViewById(R.id.signUpPassword);
		emailField = (EditText) findViewById(R.id.signUpemail);
		
		mobileNumberField = (EditText) findViewById(R.id.signUpMobileNumber);
		countryCodeButton =(Button) findViewById(R.id.signUpCountryCode);
		// Until a country is picked, the label reads "+1 United States", and getFullPhoneNumber
		// takes the dialing code from this text.
		countryCodeButton.setText(formatCountryLabel(DEFAULT_COUNTRY_ISO, DEFAULT_DIALING_CODE, DEFAULT_COUNTRY_NAME));
    	
    	Button signUpButton = (Button) findViewById(R.id.action_signup_activity_signup);
    	Button termsLinkButton = (Button) findViewById(R.id.terms_link);

    	// Each field gets its own watcher, so typing in one field clears only that field's error
    	// styling.
    	mobileNumberField.addTextChangedListener(new FieldErrorWatcher(mobileNumberField));
		emailField.addTextChangedListener(new FieldErrorWatcher(emailField));
    	userNameField.addTextChangedListener(new FieldErrorWatcher(userNameField));
    	passwordField.addTextChangedListener(new FieldErrorWatcher(passwordField));
		
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getString(R.string.screenname_signup));
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBarDetail)));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and returns to the entry screen instead of simply popping
		// this activity.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK : 
			return navigateToSignUpLogin();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home: // Respond to the Up/Home button tap
			result = navigateToSignUpLogin();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Finishing after startActivity keeps this screen off the back stack; returning true lets both
	 * callers report the event as handled.
	 */
	private boolean navigateToSignUpLogin() {
		Intent navigateIntent = new Intent(SignUpActivity.this, SignUpLoginActivity.class);
		startActivity(navigateIntent);
		finish();
		return true;
	}

	/**
	 * Builds the label from the dialing code, a space and the country name, so "+44" and "United
	 * Kingdom" give "+44 United Kingdom".
	 */
	private String formatCountryLabel(String countryCode, String dialCode, String countryName) {
		return dialCode +  " " + countryName;
	}
	
	public void onSelectCountryCodeClicked(View view) {
        Intent intent = new Intent(this, CountrySelectionActivity.class);
        intent.putExtra("TITLE", getString(R.string.info_country_code_lower));
        // Passes the saved country code as SELECTED_COUNTRY; the choice comes back in
        // onActivityResult under countryRequestCode.
        intent.putExtra("SELECTED_COUNTRY", SessionManager.INSTANCE.getSavedCountryCode(this));
        startActivityForResult(intent, countryRequestCode);
    }
	
	public void termsLink(View view) {
    	// The terms page opens in whatever app handles ACTION_VIEW for this URI, outside this
    	// activity.
    	Uri terms_uri = Uri.parse("http://www.service.example/index/terms");
    	Intent myIntent = new Intent(Intent.ACTION_VIEW, terms_uri);
    	startActivity(myIntent);
    }
	
	private Boolean validateInput() {
		Boolean result = true;
		// validate mobile number
		String cleaned = PhoneNumbers.keepPlusAndDigits(mobileNumberField.getText().toString());
		// Length is judged on the cleaned number, not on the raw text typed into the field.
		boolean status = PhoneNumbers.isLongEnough(cleaned);
		if (!status) {
			setFieldError(mobileNumberField, true,  getString(R.string.error_field_required));
			mobileNumberField.requestFocus();
			result = false;
		} else if(emailField.getText().length() < 5) {
			setFieldError(emailField, true,  getString(R.string.error_field_required));
			emailField.requestFocus();
			result = false;
		} else {
			// validate username length
			int usernameLengthError = InputValidator.checkUsernameLength(getUserName());
			if(usernameLengthError > 0) {
				setFieldError(userNameField, true, getString(usernameLengthError));
				result = false;
			} else {
				// validate password length
				int passwordLengthError = InputValidator.checkPasswordLength(getPassword());
				if(passwordLengthError > 0) {
					setFieldError(passwordField, true, getString(passwordLengthError));
					result = false;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * With active true, the method sets the error text, shows the error icon at the right edge and
	 * switches to error colors. With false, it removes the icon and restores the normal background
	 * and hint colors.
	 */
	private void setFieldError(EditText field, boolean active, String hint) {
		if(active) {
			Drawable icon = getResources().getDrawable(R.drawable.input_error);
			field.setError(hint, null);//Show error next to field
			field.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
			field.setBackgroundColor(getResources().getColor(R.color.colorEditTextErrorBg));
			field.setHintTextColor(getResources().getColor(R.color.colorEditTextPlaceHolderError));
		} else {
			field.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			field.setBackgroundColor(getResources().getColor(R.color.colorBgTextField));
			field.setHintTextColor(getResources().getColor(R.color.colorEditTextPlaceHolder));
		}
	}
	
	/**
	 * Joins the dialing code from the button label to the typed number, then cleans the result.
	 * For example, label "+1 United States" and typed "555 0100" are joined before the cleaning
	 * step.
	 */
	private String getFullPhoneNumber() {
		String countryCodeLabel = countryCodeButton.getText().toString();
        String phoneNumber = mobileNumberField.getText().toString();
        // Drop anything in front of the '+' of the dialing code; the country
        // name is removed when only the plus and the digits are kept.
        int plusIndex = countryCodeLabel.indexOf("+");
        // The test is > 0, so a label that already starts with '+' (index 0), or one with no '+'
        // (index -1), is used whole; only text in front of the plus is cut.
        if(plusIndex > 0) {
        	countryCodeLabel = countryCodeLabel.substring(plusIndex);
        }
		phoneNumber = countryCodeLabel + phoneNumber;

        phoneNumber = PhoneNumbers.keepPlusAndDigits(phoneNumber);
		Log.i(TAG, "getUserMobilePhoneNumberWithCountryCode() : " + phoneNumber);
        return phoneNumber;
	}
	
	private String getTrimmedEmail() {
		return emailField.getText().toString().trim();
	}
	
	/**
	 * Must run before attemptSignUp, which reads userName, password and smsNumber rather than the
	 * fields.
	 */
	private void captureFormFields() {
		userName = getUserName();
		password = getPassword();
		smsNumber = getFullPhoneNumber();
		
		attemptSignUp();
	}
	
	/**
	 * Attempts to sign in with the account specified by the sign-up form.
	 */
	public void attemptSignUp() {
		// Trim the username and normalize the password.
		userName = InputValidator.trimUsername(userName);
		// This runs again when SMS verification returns, on the values captured earlier, so
		// normalizing must give the same result when applied twice.
		password = InputValidator.normalizePasswordField(password);

		// Both checks always run, so both fields can be flagged; when both fail, focus lands on
		// the username field because its check runs last.
		boolean cancel = false;
		// Keep reference to any field that is invalid.
		View focusView = null;

		// Check if the user entered a password.
		int passwordValidation = InputValidator.validatePassword(password);
		if(passwordValidation > 0) {
			setFieldError(passwordField, true, getString(passwordValidation));
			focusView = passwordField;
			cancel = true;
		}

		// Check if the user was entered.
		int userValidation = InputValidator.validateUsername(userName);
		if(userValidation > 0) {
			setFieldError(userNameField, true, getString(userValidation));
			focusView = userNameField;
			cancel = true;
		}

		if (cancel) {
			// There was an error. Don't attempt to login and focus the
			// invalid field.
			focusView.requestFocus();
		} else {
			// Without a network, no splash is shown and no task starts; the user sees a toast and
			// focus moves to the password field.
			if (NetworkUtils.isNetworkAvailable(this)) {
				// Launch splash screen.
				showSplashDialog();

				// Call the asynchronous login task.
				StringPair user = new StringPair();
				user.setFirst(userName);
				user.setSecond(password);
				// The pair carries the username as first and the password as second, matching
				// LoginTask.buildParams.
				new LoginTask(user).execute();
			} else {
				// Let user know there is no network.
				passwordField.requestFocus();
				Toast.makeText(getApplicationContext(), 
					getString(R.string.error_no_network_available_login), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shared by showSplashDialog and dismissSplashDialog; it is null whenever no splash is on
	 * screen.
	 */
	protected Dialog splashDialog;
	/**
	 * Displays a dialog containing a welcome banner. Used while 
	 * the profile is being set up.
	 */
	private void showSplashDialog() {
		// Set up the splash layout.
		splashDialog = new Dialog(this, R.style.SplashScreen);
		LayoutInflater inflater = (LayoutInflater) 
				this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.splashscreen, null);

		ImageView logo = (ImageView)layout.findViewById(R.id.SplashScreen_logo);
		logo.setImageResource(R.drawable.main_logo);

		// Show the splash dialog.
		splashDialog.setContentView(layout);
		// Not cancelable, so Back cannot close it while logging in; it stays until
		// dismissSplashDialog runs.
		splashDialog.setCancelable(false);
		splashDialog.show();
	}

	/**
	 * Dismisses the splash dialog being shown while the 
	 * profile was being set up.
	 */
	protected synchronized void dismissSplashDialog() {
		// Nulling the field after dismissing makes repeated calls do nothing. Each branch of
		// handleResult calls this except the profile-creation path.
		if(splashDialog != null) {
			splashDialog.dismiss();
			splashDialog = null;
		}
	}

	/**
	 * Created with the activity, so delayed work posted here runs on the main thread;
	 * createNewAccount uses it for the delayed refresh.
	 */
	final Handler handler = new Handler();
	public void postResult(final Integer result) {
		// The task's result is handed to a runnable on the UI thread; runOnUiThread runs it at
		// once when already on that thread, and posts it otherwise.
		runOnUiThread(new SignUpAttemptRunnable(this, this, result));
	}

	/**
	 * Maps a task result to the next step. 0 goes on to profile creation or SMS verification, 1
	 * and 2 show an error on the password field, and any other value shows the internal error.
	 */
	final void handleResult(Context context, Integer result) {
		if (result == 0) {
			// When the account option is on, the splash stays up for profile creation; otherwise
			// the logged-in flag is cleared and the flow moves to SMS verification.
			if (SessionManager.INSTANCE.isAccountOptionEnabled(this)) {
				createNewAccount();
			} else {
				SessionManager.INSTANCE.clearLoggedInFlag(this);
				dismissSplashDialog();

				if (smsNumber.length() == 0) {
					smsNumber = SessionManager.INSTANCE.getRegistrationId(this);
				}
				openSmsVerify();
			}
		} else if (2 == result) { // connectivity error
			dismissSplashDialog();
			// Mode two selects the unknown-host message, mode three the timeout message, and
			// anything else the generic internal error.
			if(SessionManager.INSTANCE.isModeTwo()) {
				setFieldError(passwordField, true, getString(R.string.error_unknown_host));
			} else if(SessionManager.INSTANCE.isModeThree()) {
				setFieldError(passwordField, true, getString(R.string.error_connection_timeout));
			} else {
				setFieldError(passwordField, true, getString(R.string.error_internal));
			}
			passwordField.requestFocus();
		} else if (1 == result) { // failed login
			dismissSplashDialog();
			// make sure we get the correct error message
			if(SessionManager.INSTANCE.isModeOne()) {
				// In mode one, the stored mode value is shown as the message text; clearMode
				// afterwards keeps it from leaking into a later failure.
				setFieldError(passwordField, true, SessionManager.INSTANCE.getModeValue());
			} else {
				setFieldError(passwordField, true, getString(R.string.error_internal));
			}
			passwordField.requestFocus();
			// reset mode once we provide the correct message
			SessionManager.INSTANCE.clearMode();
		} else { // catch all other error cases
			dismissSplashDialog();
			setFieldError(passwordField, true, getString(R.string.error_internal));
			passwordField.requestFocus();
		}

	}

	private void createNewAccount() {
		// When notification parameters were modified, a CREATE_NEW login starts and
		// SignUpRefreshRunnable is scheduled 9 seconds later (9 * 1000 ms); otherwise the splash
		// closes and a toast shows the internal error.
		if (SessionManager.INSTANCE.isNotificationsParamModified(this)) {
			SessionManager2.INSTANCE.login(ProfileMode.CREATE_NEW);
			// continue after a delay
			int profileActivationTimeout = 9 * 1000;
			handler.postDelayed(new SignUpRefreshRunnable(this), profileActivationTimeout);
		} else {
			dismissSplashDialog();
			AppUtils.showToast(this, getString(R.string.error_internal), true);
		}
	}

	final void openMainTabs() {
		// Opens the main tabs and finishes this screen so Back does not return to sign-up.
		Intent openTabsIntent = new Intent(SignUpActivity.this, VoxoxTabsActivity.class);
		startActivity(openTabsIntent);
		finish();
	}

	private void openSmsVerify() {
		Intent launchIntent = new Intent(SignUpActivity.this, SmsVerifyActivity.class);
		// Sends the number and username as extras; request code 11 routes the answer back to
		// onActivityResult.
		launchIntent.putExtra("com.belrorix.voxox.ui.signup.extra.SMS_NUMBER", smsNumber);
		launchIntent.putExtra("com.belrorix.voxox.ui.signup.extra.USERNAME", userName);
		startActivityForResult(launchIntent, 11);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 11:
			// A RESULT_OK from verification runs attemptSignUp again with the stored userName and
			// password, logging in a second time.
			if (resultCode == RESULT_OK) {
				attemptSignUp();
			}
			break;

		case countryRequestCode:
		    // A cancelled picker or missing data leaves the label and the saved country unchanged.
		    if (resultCode == RESULT_OK && data != null) {
		        String countryCode = data.getStringExtra("SELECTED_COUNTRY");
		        String dialCode = data.getStringExtra("SELECTED_DIALING_CODE");
		        String countryName = data.getStringExtra("SELECTED_COUNTRY_NAME");
		        
		        // Save the new country code in use for next app open.
                SessionManager.INSTANCE.saveCountryCode(countryCode, this);
		        countryCodeButton.setText(formatCountryLabel(countryCode, dialCode, countryName));
		    }
			break;

		default:
			break;
		}

		// The superclass sees every request code, including the two handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onSubmitClicked(View view) {
		// A failed validation stops before any network request is made.
		if (validateInput()) {
			new SignUpTask(this).execute();
		}
	}

	/** An AsyncTask that makes a request to the sign up API.
	 */
	private class SignUpTask extends HttpTask<ItemInfoModel, ApiResultParser> implements HttpTask.HttpTaskListener {
		/**
		 * Used to build parameters, set auto-login and read the app version for tracking.
		 */
		private final Context context;
		/**
		 * Built in the constructor, shown in onPrepare and dismissed in onResult.
		 */
		private final ProgressDialog progressDialog;
		
		public SignUpTask(Context context) {
			this.setListener(this);
			this.context = context;
			this.progressDialog = new ProgressDialog(SignUpActivity.this);
		}
		
		private void showNetworkError() {
			AppUtils.showHtmlDialog(SignUpActivity.this, 
				getString(R.string.error_msg), 
				getString(R.string.error_no_network_available));
		}
		
		/**
		 * Shows the progress dialog.
		 */
		@Override
		public void onPrepare() {
			String appName = getString(R.string.application_name);
			this.progressDialog.setTitle(getResources().getString(R.string.progress_dialog_title, appName));
			this.progressDialog.setMessage(getResources().getString(R.string.progress_dialog_message));
			this.progressDialog.show();
		}
		
		@Override
		public void onResult(Integer result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The parser's model can be null, for example after a failed request, so each branch
			// below checks it before use.
			ItemInfoModel model = ((ApiResultParser) this.request).getModel();

			// A success code with no model, or with a disabled one, is treated as a failure (1),
			// so the success branch can rely on a non-null model.
			if (result == 0 && (model == null || !model.isEnabled())) {
				result = 1;
			}
			
			if (result == 0) {
				//store info for Fiksu
				com.fiksu.asotracking.n.a(this.context, "");
				
				// enable auto-login
				SessionManager.INSTANCE.setAutoLoginEnabled(this.context, true);
				
				// successful signup, so track registration success
				String username = DeviceInfo.getAppVersion(this.context);
				String registration_error = model.getName();
				String email_address = getTrimmedEmail();
				AnalyticsTracker.getInstance().trackRegistration(username, registration_error, email_address);
				
				// We have signed up successfully, so continue with account setup 
				// (send SMS verification code etc.)
				captureFormFields();
			} else {
				// A failure with a model shows the server's description; without a model, it is
				// shown as a network error. Results other than 0, 1 and 2 show nothing.
				if (result == 1) {
					if (model != null) {
						// we received an applicable error, so let's track it
						AnalyticsTracker.getInstance().recordSignupError(model.getCount());
						// Display the reason the sign up was not accepted.
						AppUtils.showHtmlDialog(SignUpActivity.this, getString(R.string.error_signup), model.getDescription());
					} else {
						showNetworkError();
					}
				} else if (result == 2) {
					// we received an applicable error, so let's track it
					if (model != null) {
						// A connectivity result with a model records an SMS error and points the
						// user to internet settings.
						AnalyticsTracker.getInstance().recordSmsError();
						AppUtils.showHtmlDialog(SignUpActivity.this, getResources().getString(R.string.info_internet_settings_title),
								getResources().getString(R.string.error_internet_message));
					} else {
						showNetworkError();
					}
				}
			}
		}

		@Override
		public void setUrl() {
			this.url = ServerConfig.getClientUrl();
		}

		@Override
		public void buildParams() {
			// Parameters are read from the live fields when the request is built, not from the
			// values captured in captureFormFields.
			this.params = ApiRequestBuilder.simpleSignupParams(this.context, getUserName(), getPassword(), getTrimmedEmail(), getFullPhoneNumber());
		}

		@Override
		public void createResponse() {
			this.request = new ApiResultParser();
		}
	}

	/** An AsyncTask that makes a request to the login API.
	 */
	public class LoginTask extends HttpTask<AccountSettingsModel, AccountParser> implements HttpTask.HttpTaskListener {
		/**
		 * Credentials for this request: first is the username, second the password.
		 */
		private final StringPair user;
		
		public LoginTask(StringPair user) {
			this.setListener(this);
			this.user = user;
		}
		
		@Override
		public void onPrepare() {	
		}
		
		@Override
		public void setUrl() {
			this.url =  ServerConfig.getClientUrl();
		}

		@Override
		public void buildParams() {
			this.params = ApiRequestBuilder.authenticateParams(user.getFirst(), user.getSecond());
		}

		@Override
		public void createResponse() {
			this.request = new AccountParser();
		}
		
		@Override
		protected void onPreExecute() {
			// Clears the current session on the UI thread before the request is sent, so a failed
			// login leaves no stale account loaded.
			super.onPreExecute();
			// Always clear the current session before logging in.
			AccountManager.INSTANCE.clearSession();
		}

		@Override
		public void onResult(Integer result) {
			AccountSettingsModel model = ((AccountParser) this.request).getModel();
			// Within a success code, a model without success, a missing required field or a failed
			// save each turn the result into 1 with mode four set. Non-zero results pass through
			// unchanged.
			if (result == 0) {
				// If the login was successful, then save the results 
				// and load the session details.
				if (model.isSuccess()) {
					if (this.hasRequiredFields(model)) {
						// Now set new login credentials.
						boolean success = this.verifyAccount(model, user.getFirst(), user.getSecond());
						// A failed save turns the result into 1 with mode four set; loadSession
						// runs only when saving succeeded.
						if (!success) {
							result = 1;
							SessionManager.INSTANCE.setModeFour();
						} else {
							// we have successfully logged in, so load additional details
							AccountManager.INSTANCE.loadSession(SignUpActivity.this);
						}
					} else {
						result = 1;
						SessionManager.INSTANCE.setModeFour();
					}
				} else {
					result = 1;
					SessionManager.INSTANCE.setModeFour();
				}
			}

			// get username for logging
			String username = SessionManager.INSTANCE.getDisplayName(SignUpActivity.this);
			// Report whether the login succeeded.
			boolean loginSucceeded = result == 0;
			// Fallback text for tracking when there is no model or the model carries no message.
			String detailed_login_error = "NO DESCRIPTION AVAILABLE";
			if(model != null && model.getMessage() !=  null) {
				detailed_login_error = model.getMessage();
			}
			AnalyticsTracker.getInstance().trackLogin(loginSucceeded, username, "", "", detailed_login_error);
			// Posted on every outcome, so handleResult always runs and dismisses or keeps the
			// splash.
			postResult(result);
		}
		
		// Confirm that the pieces we need are present
		private boolean hasRequiredFields(AccountSettingsModel model) {
			// A null username, password or server is enough to reject the account.
			if (model.getUsername() == null || model.getPassword() == null 
					|| model.getServer() == null) {
				return false;
			}
			return true;
		}

		private boolean verifyAccount(AccountSettingsModel model, String username, String password) {
			// Save the session for the verified account.
			return SessionManager.INSTANCE.saveAccountSession(SignUpActivity.this, username, password, model);
		}
	}
	
	private String getUserName() {
		// Validation, capture and SignUpTask all read the username through this method, so each
		// sees the same trimmed text.
		String user = userNameField.getText().toString();
		return InputValidator.trimText(user);
	}
	
	private String getPassword() {
		String pass = passwordField.getText().toString();
		return InputValidator.normalizePassword(pass);
	}

	/**
	 * Clears a field's error styling as soon as its text changes; the other two callbacks do
	 * nothing.
	 */
	class FieldErrorWatcher implements TextWatcher {
		EditText field;

		public FieldErrorWatcher(EditText field) {
			this.field = field;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Passes a null hint, which is ignored because the false branch of setFieldError does
			// not use it.
			setFieldError(this.field, false, null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	}

}
