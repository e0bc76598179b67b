/*
 * Presents a form of checkboxes and text fields for SIP session settings and stores them through
 * SipPreferences and SessionManager. Each onResume recreates the preference object for the
 * VoxoxSessionPref store and reloads every widget from it, so the form shows stored state whenever
 * the screen returns. saveSettings writes each checkbox group back or calls its clear method, then
 * broadcasts a SIP restart request. Widgets pair with stored values as loadPreferences and
 * saveSettings show, not by their names.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.protocols.sip.SipPreferences;
import com.voicepass.R;

public class AdvancedPreferencesActivity extends SherlockActivity {
	private SipPreferences sessionPrefs;
	private CheckBox stunCheck;
	private CheckBox stun2Check;
	private CheckBox turnCheck;
	private CheckBox iceCheck;
	private CheckBox mobileCheck;
	private AutoCompleteTextView stunServerField;
	private AutoCompleteTextView turnServerField;
	private AutoCompleteTextView turnUserField;
	private AutoCompleteTextView turnPasswordField;
	private EditText turnRealmField;
	private Button applyButton;
	/**
	 * Holds this activity from construction; used for the SessionManager calls.
	 */
	private Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_preferences);
		
		stunCheck = (CheckBox) findViewById(R.id.activate_stun);
		stun2Check = (CheckBox) findViewById(R.id.activate_stun2);
		turnCheck = (CheckBox) findViewById(R.id.activate_turn);
		iceCheck = (CheckBox) findViewById(R.id.activate_ice);
		mobileCheck = (CheckBox) findViewById(R.id.activate_mobile);
		stunServerField = (AutoCompleteTextView) findViewById(R.id.stun_server);
		turnServerField = (AutoCompleteTextView) findViewById(R.id.turn_server); 
		turnUserField = (AutoCompleteTextView) findViewById(R.id.turn_user);
		turnPasswordField = (AutoCompleteTextView) findViewById(R.id.turn_password);
		turnRealmField = (EditText) findViewById(R.id.turn_realm);

		applyButton = (Button) findViewById(R.id.apply_button);
		applyButton.setOnClickListener(new ApplyChangesClickListener(this));
		
		// Adapters need the string-array resources, so this runs after setContentView and after
		// the fields are bound.
		setupAutoCompleteAdapters(this);
		setupActionBar(R.string.action_advanced_preferences);
	}
	
    /**
     * Setup the actionbar
     *
     * @param  titleId the id of the title
     */
    private void setupActionBar(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(titleId);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBgStdBlue)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
                
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
	/**
	 * Attaches a suggestion list from a string-array resource to each of the four auto-complete
	 * fields: STUN server, TURN server, user and password.
	 */
	private void setupAutoCompleteAdapters(Context context) {
		ArrayAdapter<String> adapter1 = 
			new ArrayAdapter<String> (context, android.R.layout.simple_list_item_1,
					getResources().getStringArray(R.array.stun_servers_array));
		stunServerField.setAdapter(adapter1);
		ArrayAdapter<String> adapter2 = 
			new ArrayAdapter<String> (context, android.R.layout.simple_list_item_1,
					getResources().getStringArray(R.array.turn_servers_array));
		turnServerField.setAdapter(adapter2);
		ArrayAdapter<String> adapter3 = 
				new ArrayAdapter<String> (context, android.R.layout.simple_list_item_1,
						getResources().getStringArray(R.array.turn_users_array));
		turnUserField.setAdapter(adapter3);
		ArrayAdapter<String> adapter4 = 
				new ArrayAdapter<String> (context, android.R.layout.simple_list_item_1,
						getResources().getStringArray(R.array.turn_passwords_array));
		turnPasswordField.setAdapter(adapter4);		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Created here rather than in onCreate, so saveSettings depends on onResume having run; it
		// is rebuilt each time the screen comes back.
		sessionPrefs = new SipPreferences(this, "VoxoxSessionPref");
		loadPreferences();
	}

	private void loadPreferences() {
		// Each checkbox mirrors a stored flag that saveSettings writes back: stunCheck pairs with
		// saveAccount/clearAccount, turnCheck with saveServerSettings/clearServerSettings,
		// iceCheck with setProvisioned/clearProvisioned.
		stunCheck.setChecked(sessionPrefs.isAccountSaved());
		// stun2Check shows isSessionSaved but is stored only as the first argument to saveAccount,
		// when stunCheck is on.
		stun2Check.setChecked(sessionPrefs.isSessionSaved());
		turnCheck.setChecked(sessionPrefs.isServerSettingsSaved());
		iceCheck.setChecked(sessionPrefs.isProvisioned());
		stunServerField.setText(sessionPrefs.getAccountName());
		turnServerField.setText(sessionPrefs.getServerHost());
		turnUserField.setText(sessionPrefs.getSipUser());
		turnPasswordField.setText(sessionPrefs.getSipPassword());
		turnRealmField.setText(sessionPrefs.getWildcard());
		// mobileCheck reflects SessionManager's verification state, not sessionPrefs.
		mobileCheck.setChecked(SessionManager.INSTANCE.isVerified(context));
	}

	/**
	 * Requires sessionPrefs from onResume. Each checked box saves its group and each unchecked box
	 * calls the group's clear method, so unchecking drops the typed values instead of saving them.
	 * Text is passed as typed with no validation.
	 */
	final void saveSettings() {
		if (stunCheck.isChecked()) {
			// stun2Check's state is saved only together with the account and is ignored when
			// stunCheck is off.
			sessionPrefs.saveAccount(stun2Check.isChecked(), stunServerField.getText().toString());
		} else {
			sessionPrefs.clearAccount();
		}
		
		if (turnCheck.isChecked()) {
			// The four TURN fields are saved together; an empty field is passed as an empty
			// string.
			sessionPrefs.saveServerSettings(turnServerField.getText().toString(),
					turnUserField.getText().toString(),
					turnPasswordField.getText().toString(),
					turnRealmField.getText().toString());
		} else {
			sessionPrefs.clearServerSettings();
		}
		
		if (iceCheck.isChecked()) {
			sessionPrefs.setProvisioned();
		} else {
			sessionPrefs.clearProvisioned();
		}
		
		if (mobileCheck.isChecked()) {
			// Toggles verification directly in SessionManager, outside sessionPrefs.
			SessionManager.INSTANCE.enableVerification(context);
		} else {
			SessionManager.INSTANCE.disableVerification(context);
		}
		
		// Sent after every save, changed or not; setPackage limits delivery to receivers inside
		// this app.
		Intent intent = new Intent("com.csipsimple.service.ACTION_SIP_REQUEST_RESTART");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);

	}
}
