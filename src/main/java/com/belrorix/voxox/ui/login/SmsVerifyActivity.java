/*
 * Drives phone verification by SMS with two forms: a phone-number form that requests a code, and a
 * code-entry form with four PIN fields. Requesting a code runs SendActivationCodeTask. The fourth
 * digit or the verify button runs VerifyActivationCodeTask, whose success runs CheckAccountTask,
 * and that task's success closes the activity with RESULT_OK. The showingCodeEntry flag and
 * refreshLayout decide which form shows and which inputs are enabled. The three tasks share one
 * progressDialog field.
 */
package com.belrorix.voxox.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.flavor.BuildCheck;
import com.belrorix.voxox.ui.BaseActivity;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.http.HttpTask;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.voicepass.R;

public class SmsVerifyActivity extends BaseActivity{

    private LinearLayout phoneNumberLayout;
    private LinearLayout codeActivationLayout;
    private EditText phoneNumberInput;
    /**
     * Package-visible so PinDigitWatcher can read their text, check their focus and move focus
     * between them.
     */
    EditText pinDigit1;
    EditText pinDigit2;
    EditText pinDigit3;
    EditText pinDigit4;
    /**
     * Package-visible so PinEnableWatcher can toggle it through setButtonEnabled.
     */
    Button requestCodeButton;
    
    private TextView phoneNumberSentText;
    /**
     * Holds the number from the intent, then, once a code is requested, the plus-and-digits form
     * that was sent; it also goes into the support email subject.
     */
    private String smsNumber;
    /**
     * Only used in the support email subject, where it prints as "null" if the intent had no
     * username extra.
     */
    private String username;
    
    /**
     * Each task's onPrepare replaces this dialog and its onResult dismisses it and sets it to
     * null; onDestroy dismisses any dialog still showing.
     */
    protected ProgressDialog progressDialog;
    /**
     * Read by PinEnableWatcher, so phone edits do not re-enable the request button while the
     * code-entry form is showing.
     */
    boolean showingCodeEntry;
    /**
     * Starts null and first gets a value when setPinFieldsEnabled runs from onCreate; every later
     * call of that method resets it to empty.
     */
    String pinCode;
 
	private Typeface regularTypeface;
	private Typeface boldTypeface;
	private Typeface lightTypeface;

	/**
	 * Text colours setButtonEnabled uses so the enabled state is also visible.
	 */
	private int enabledTextColor = Color.WHITE;
	private int disabledTextColor = Color.GRAY;
    
    /**
     * A single watcher is enough for all four PIN fields because it decides from focus and
     * pinCode, not from which field fired.
     */
    TextWatcher pinWatcher = new PinDigitWatcher(this);
    TextWatcher phoneNumberWatcher = new PinEnableWatcher(this);

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify);
        
        phoneNumberLayout = (LinearLayout)findViewById(R.id.sms_verify_phone_number_layout);
        codeActivationLayout = (LinearLayout)findViewById(R.id.sms_verify_code_activation_layout);
        phoneNumberInput = (EditText)findViewById(R.id.sms_verify_number);
        pinDigit1 = (EditText)findViewById(R.id.SmsVerify_pin_digit_1);
        pinDigit2 = (EditText)findViewById(R.id.SmsVerify_pin_digit_2);
        pinDigit3 = (EditText)findViewById(R.id.SmsVerify_pin_digit_3);
        pinDigit4 = (EditText)findViewById(R.id.SmsVerify_pin_digit_4);
        requestCodeButton = (Button)findViewById(R.id.btn_sms_request_code);        
        phoneNumberSentText = (TextView)findViewById(R.id.sms_verify_display_phone_number_sent);
        
        // Only the digits are shown at first; the formatted number replaces them when a code is
        // requested.
        smsNumber = getIntent().getStringExtra("com.belrorix.voxox.ui.signup.extra.SMS_NUMBER");
        if (smsNumber != null) {
        	phoneNumberInput.setText(PhoneNumbers.digitsOnly(smsNumber));
        }
        
        username = getIntent().getStringExtra("com.belrorix.voxox.ui.signup.extra.USERNAME");
        
        // The listeners are added after the initial number is set, so that setText does not fire
        // PinEnableWatcher.
        phoneNumberInput.addTextChangedListener(phoneNumberWatcher);
        pinDigit1.addTextChangedListener(pinWatcher);
        pinDigit2.addTextChangedListener(pinWatcher);
        pinDigit3.addTextChangedListener(pinWatcher);
        pinDigit4.addTextChangedListener(pinWatcher);
        
    	// A code is sent on opening only while auto login is off, and requestActivationCode turns
    	// it on, so a later visit skips the automatic send.
    	if(!SessionManager.INSTANCE.isAutoLoginEnabled(this)) {
    		requestActivationCode();
    	}
    	
    	// Code-entry mode is set after the request starts, so the screen opens on the PIN fields
    	// even when no request was sent; a failed send can switch back through
    	// SendActivationCodeTask.onResult.
    	showingCodeEntry = true;
    	setCodeEntryMode(showingCodeEntry);
    	
		//typefaces
		regularTypeface = getRegularTypeface();
		boldTypeface = getBoldTypeface();
		lightTypeface = getLightTypeface();
 		((Button)findViewById(R.id.btn_sms_request_code)).setTypeface(regularTypeface);
		((Button)findViewById(R.id.btn_why_to_verify)).setTypeface(regularTypeface);
		((Button)findViewById(R.id.btn_resend_code)).setTypeface(regularTypeface);
		((Button)findViewById(R.id.btn_call_to_verify)).setTypeface(regularTypeface);
		phoneNumberSentText.setTypeface(lightTypeface);
		((TextView)findViewById(R.id.text_prompt_sms_verify_number_header)).setTypeface(lightTypeface);

		pinDigit1.setTypeface(boldTypeface);
		pinDigit2.setTypeface(boldTypeface);
		pinDigit3.setTypeface(boldTypeface);
		pinDigit4.setTypeface(boldTypeface);

		setupActionBar();
    }

	/**
	 * Home is shown as an up arrow, which onOptionsItemSelected treats as finish; the bar colour
	 * is parsed from the string form of a colour resource.
	 */
	private void setupActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
        ab.setTitle(getString(R.string.info_sms_verification_title));
        ColorDrawable colorDrawable = new ColorDrawable((Color.parseColor(getString(R.color.colorActionBarDetail))));
        ab.setBackgroundDrawable(colorDrawable);
	}

    @Override
	protected void onStart() {
		super.onStart();
	}

    @Override
	protected void onStop() {
		super.onStop();
	}


    /**
     * Dismisses a dialog still shown by a running task, since the tasks only dismiss it in
     * onResult.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Up closes the screen without setting a result; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retval = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				retval = super.onOptionsItemSelected(item);
				break;
		}
		return (retval);
	}

	/**
	 * Reached only when CheckAccountTask succeeds; the returned intent carries no extras.
	 */
	private void finishWithResult() {
		Intent returnedIntent = new Intent();
		setResult(RESULT_OK, returnedIntent);
		finish();
	}
    
    /**
     * Applies showingCodeEntry to the views. In code-entry mode it shows where the code went,
     * locks the number field and disables the request button; otherwise it unlocks the number
     * field and enables the button only for a valid number. Both branches call setPinFieldsEnabled
     * and so restart code entry.
     */
    private void refreshLayout(){
    	if(showingCodeEntry) {
    		phoneNumberLayout.setVisibility(View.GONE);
    		codeActivationLayout.setVisibility(View.VISIBLE);
    		
    		// Example: the header string, a space, then the number field's text, which
    		// requestActivationCode has set to the formatted number.
    		String phoneNumberSentString = this.getString(R.string.sms_verify_activation_code_header)+
    				" " + phoneNumberInput.getText().toString();

    		phoneNumberSentText.setText(phoneNumberSentString);
    		phoneNumberSentText.setMovementMethod(LinkMovementMethod.getInstance());
    		phoneNumberInput.setEnabled(false);
    		setPinFieldsEnabled(true);
            setButtonEnabled(requestCodeButton, false);
    	}
    	else {
    		phoneNumberLayout.setVisibility(View.VISIBLE);
    		codeActivationLayout.setVisibility(View.GONE);
    		phoneNumberInput.setEnabled(true);
    		setPinFieldsEnabled(false);
            setButtonEnabled(requestCodeButton, isPhoneNumberValid());
    	}
    }
    
    /**
     * Enabling or disabling, each call also clears pinCode and focuses the first PIN field; the
     * text in the PIN fields is left as it is.
     */
    private void setPinFieldsEnabled(boolean enabled) {    		
		pinDigit1.setEnabled(enabled);
		pinDigit2.setEnabled(enabled);
		pinDigit3.setEnabled(enabled);
		pinDigit4.setEnabled(enabled);
    	pinCode = "";
		pinDigit1.requestFocus();
    }
    
    
    /**
     * The colour changes with the enabled state so a disabled button also looks grey.
     */
    final void setButtonEnabled(Button button, boolean enabled ) {
        button.setTextColor(enabled ? enabledTextColor : disabledTextColor);
        button.setEnabled(enabled);
    }

    
    /**
     * The flag is set before refreshLayout, which reads it.
     */
    private void setCodeEntryMode(boolean mode){
    	this.showingCodeEntry = mode;
    	refreshLayout();
    }
    
    
    /**
     * Counts every character in the field, formatting included, so six characters are enough to
     * pass.
     */
    final boolean isPhoneNumberValid() {
        return phoneNumberInput.getText().length() >= 6;
    }
    
    /**
     * Locks the number field and button, reduces the number to plus and digits, shows it
     * formatted, and sends it only when PhoneNumbers.isLongEnough accepts it; otherwise a warning
     * dialog appears.
     */
    private void requestActivationCode(){
        // Turned on before the length check, so auto login is on even when the number is then
        // rejected.
        SessionManager.INSTANCE.setAutoLoginEnabled(this, true);
        phoneNumberInput.setEnabled(false);
        requestCodeButton.setEnabled(false);
        smsNumber = PhoneNumbers.keepPlusAndDigits(phoneNumberInput.getText().toString());
        if (smsNumber != null){
        	// Setting the text fires PinEnableWatcher, which can enable the request button again
        	// while the number form is showing.
        	phoneNumberInput.setText(PhoneNumbers.formatPhone(smsNumber));
        }
        
        if(PhoneNumbers.isLongEnough(smsNumber)){
            new SendActivationCodeTask(this, smsNumber).execute();
        }
        else{
 		   AppUtils.showHtmlDialog(this, getResources().getString(R.string.info_dialog_title_warning), 
 				   getResources().getString(R.string.error_activation_code_empty));
 		   }
    }
    
    /**
     * The request and resend buttons both run the same request with the number currently in the
     * field.
     */
    public void requestCodeOnClick(View v) {
        requestActivationCode();
    }
    public void resendCodeOnClick(View v) {
        requestActivationCode();
    }

    public void WhyToVerifyOnClick(View v) {
       AppUtils.showHtmlDialog(this, "", getString(R.string.info_sms_verify_why_to_verify_text, getString(R.string.application_name)));
    }
    
        public void onCallToVerifyClicked(View v) {
    }
	
    /**
     * Sends whatever pinCode holds, which can be fewer than four digits; an empty code only shows
     * a warning.
     */
    public void verifyOnClick(View v) {
    	verifyCode(pinCode);
    }
    
    /**
     * The PIN fields are disabled first, which also clears pinCode, so the code must be passed in
     * as an argument rather than read from the field afterwards.
     */
    void verifyCode(String code) {
		setPinFieldsEnabled(false);
    	if (!TextUtils.isEmpty(code)){
            new VerifyActivationCodeTask(this, code).execute();
        }
        else{
            AppUtils.showHtmlDialog(this, getResources().getString(R.string.info_dialog_title_warning), getResources().getString(R.string.error_activation_code_empty));
        }
    }  
    
    
    /**
     * The build flavor picks the help route: a support web page through a chooser when BuildCheck
     * matches, otherwise a support email prefilled with the username, number and device details.
     */
    public void activationCodeHelpOnClick(View v) {
        if (BuildCheck.INSTANCE.matchesHp()) {
            Uri url = Uri.parse(getString(R.string.info_support_sms_code_url));
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, url), getResources().getString(R.string.title_complete_action_with)));
        }else {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@helpdesk.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, username + ": " + smsNumber + " Activation help");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "OS Model: " + DeviceInfo.getModel() +"\nOS Version : " + DeviceInfo.getOsVersion() + "\nApp Version: "+ DeviceInfo.getAppVersion(this) + "\n");
            startActivity(Intent.createChooser(emailIntent, getString(R.string.action_activation_code_send_email_dialog)));
        }
    }
    
    
	/**
	 * Posts the phone number to the SMS verify endpoint; the activationCode field holds the number
	 * passed from requestActivationCode.
	 */
	public class SendActivationCodeTask extends HttpTask<BaseResponse, ResultResponseParser> implements HttpTask.HttpTaskListener {
    	private final Context context;
    	private final String activationCode;

        public SendActivationCodeTask ( Context context, String activationCode ){
            // Registering itself as listener routes the task's onPrepare and onResult callbacks to
            // this object.
            setListener(this);
            this.context = context;
            // trim throws NullPointerException on a null argument, so callers must pass a string.
            this.activationCode = activationCode.trim();
        }

        @Override
        public void onPrepare( ) {
            progressDialog = new ProgressDialog( context );
            String appName = context.getString(R.string.application_name);
            progressDialog.setTitle(context.getResources().getString(R.string.progress_dialog_title, appName));
            progressDialog.setMessage(context.getResources().getString(R.string.progress_dialog_message));
            progressDialog.show();
        }

        @Override
        public void onResult(Integer i) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Exit code 0 means the code was sent; switching to code entry also clears pinCode and
            // focuses the first PIN field.
            if(i == 0) {
            	setCodeEntryMode(true);
            }
            else {
            	 // request holds the parser made in createResponse; its model or message may be
            	 // null, and then the generic invalid-code text is shown.
            	 BaseResponse verifyResponse = ((ResultResponseParser) request).getModel();
            	 String errorString;
                 if (verifyResponse != null && verifyResponse.getMessage() != null){
                 	errorString = verifyResponse.getMessage();
                 }
                 else {
                 	errorString = getResources().getString(R.string.error_activation_code_invalid);
                 }
                 AppUtils.showHtmlDialog(SmsVerifyActivity.this, getResources().getString(R.string.info_dialog_title_warning), errorString);
            	
                // Inside this branch i is never 0, so both ternaries give false. When the message
                // mentions the message limit (checked case-insensitively), only the flag changes
                // and the visible form stays; other errors switch back to the number form.
                if(errorString.toLowerCase().contains("exceeded the number of messages")) {
                	showingCodeEntry = (i == 0) ? true : false;
                }
                else
                	setCodeEntryMode((i == 0) ? true : false);
            }
            // Runs after success and failure alike.
            pinDigit1.requestFocus();
        }

        @Override
        public void setUrl() {
           url = ServerConfig.getSmsVerifyUrl();
        }

        @Override
        public void buildParams() {
            // Uses the send-code parameters; VerifyActivationCodeTask calls the same URL with
            // validation parameters instead.
            params = ApiRequestBuilder.sendCodeParams(context, this.activationCode);
        }

        @Override
        public void createResponse(){
            request = new ResultResponseParser();
        }
    }

    /**
     * Sends the typed code for validation; success records a signup and chains CheckAccountTask,
     * and failure shows the server's message or a generic one.
     */
    public class VerifyActivationCodeTask extends HttpTask<BaseResponse, ResultResponseParser> implements HttpTask.HttpTaskListener {
    	private final Context context;
    	private final String activationCode;

        public VerifyActivationCodeTask( Context context, String activationCode ){
            setListener(this);
            this.context = context;
            this.activationCode = activationCode.trim();
        }

        @Override
        public void onPrepare(){
            progressDialog = new ProgressDialog( context );
            String appName = context.getString(R.string.application_name);
            progressDialog.setTitle(context.getResources().getString(R.string.progress_dialog_title, appName));
            progressDialog.setMessage(context.getResources().getString(R.string.progress_dialog_message));
            progressDialog.show();
        }

        @Override
        public void onResult(Integer i) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // On success no refresh happens, so the PIN fields stay disabled from verifyCode while
            // CheckAccountTask runs.
            if(i == 0){
            	String displayName = SessionManager.INSTANCE.getDisplayName(context);
            	String phone = phoneNumberInput.getText().toString();
            	AnalyticsTracker.getInstance().trackSignup(displayName, "", "", phone);
        		new CheckAccountTask(context).execute();
            }else {
           	 BaseResponse verifyResponse = ((ResultResponseParser) request).getModel();
                String errorString;
                // A server message is counted as a verify attempt in analytics; a missing message
                // is counted as another error and replaced with the generic invalid-code text.
                if (verifyResponse != null && verifyResponse.getMessage() != null){
                	errorString = verifyResponse.getMessage();
               	   AnalyticsTracker.getInstance().recordSmsVerifyAttempt();
                }
                else {
                	AnalyticsTracker.getInstance().recordOtherError();
                	errorString = getResources().getString(R.string.error_activation_code_invalid);
                }
                AppUtils.showHtmlDialog(SmsVerifyActivity.this, getResources().getString(R.string.info_dialog_title_warning), errorString);
                // Redraws the current form; in code-entry mode this re-enables the PIN fields and
                // clears pinCode for another try.
                refreshLayout();
            }
       }

        @Override
        public void setUrl() {
          url = ServerConfig.getSmsVerifyUrl();
        }

        @Override
        public void buildParams() {
            params = ApiRequestBuilder.validateCodeParams(context, this.activationCode);
        }

        @Override
        public void createResponse(){
            request = new ResultResponseParser();
        }
    }
  
    /**
     * Final step after verification: calls the alternate SMS verify URL with parameters built from
     * the context alone.
     */
    public class CheckAccountTask extends HttpTask<BaseResponse, ResultResponseParser> implements HttpTask.HttpTaskListener{
    	private final Context context;

        public CheckAccountTask( Context context ){
            setListener(this);
            this.context = context;
        }
   
        @Override
    	public void onPrepare(){
            progressDialog = new ProgressDialog( context );
            
            String appName = context.getString(R.string.application_name);
            progressDialog.setTitle(context.getResources().getString(R.string.progress_dialog_title, appName));
            progressDialog.setMessage(context.getResources().getString(R.string.progress_dialog_message));
    		progressDialog.show();
    	 }  

        @Override
        public void onResult(Integer i) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Success closes the screen with RESULT_OK; failure only redraws the current form,
            // with no message shown.
            if (i == 0) {
            	finishWithResult();
            }
            else {
            	refreshLayout();
            }
       }
        
        @Override
        public void setUrl() {
          url = ServerConfig.getSmsVerifyAltUrl();
        }

        @Override
        public void buildParams() {
            params = ApiRequestBuilder.assignCreditAndDidParams(context);
        }

        @Override
        public void createResponse(){
            request = new ResultResponseParser();
        }
    }
}
