/*
 * Lets the user pick a dialing mode from a CallModeList, with a switch and a connect-number field
 * tied to the option at index 1. List taps, the switch and back navigation all edit the same
 * selected flags, then persist through SessionManager the selected option's value as the dialing
 * prefix and, for option 1, the formatted connect number as the alternate dial code. Option 1 is
 * accepted only when the typed number is long enough; otherwise its flag is cleared.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.datatypes.CallModeList;
import com.belrorix.voxox.ui.adapters.CallModeAdapter;
import com.belrorix.voxox.ui.customswitch.Switch;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

public class CallModeActivity extends SherlockActivity implements
	AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Set once in onCreate; applyCurrentMode and the click handlers read the selected value afresh
	 * instead of using this field.
	 */
	private String currentMode = "";
	private CallModeList modeItems;
	private CallModeAdapter modeAdapter;
	private ListView modeList;
	private Switch connectSwitch;
	private EditText connectNumberField;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_mode);
		modeItems = new CallModeList(this);
		modeAdapter = new CallModeAdapter(this, R.layout.call_mode_item, modeItems);
		connectSwitch = (Switch) findViewById(R.id.call_connect_switch);
		modeList = (ListView) findViewById(R.id.call_mode_list);
		modeList.setAdapter(modeAdapter);
		modeList.setOnItemClickListener(this);
		connectSwitch.setOnCheckedChangeListener(this);
		
        setupActionBar(R.string.info_call_mode);
        
		currentMode = modeItems.getSelectedValue();
		// selectValue is called with the value just read, before the switch below is set from
		// option 1's flag.
		modeItems.selectValue(currentMode);
		
		connectNumberField = (EditText) findViewById(R.id.callConnectNumber);
		// With no saved alternate dial code, the device's own line number is used; getLine1Number
		// may return null, which leaves the field empty.
		String connectNumber = SessionManager.INSTANCE.getAlternateDialCode(this);
		if (connectNumber.equals("")) {
			TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			connectNumber = tMgr.getLine1Number();
		}
		connectNumberField.setText(connectNumber == null ? "" : PhoneNumbers.formatPhone(connectNumber));
		// Puts the cursor at the end of the pre-filled number.
		connectNumberField.setSelection(connectNumberField.getText().toString().length());
		
		// The switch starts on only when option 1 is marked selected.
		connectSwitch.setChecked(((CallModeList.Option) modeItems.get(1)).selected);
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
		actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(titleId);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
    }
    
    /**
     * Persists whichever option is selected at call time; the result is always true.
     */
    private boolean applyCurrentMode() {
		String currentMode = modeItems.getSelectedValue();
		SessionManager.INSTANCE.saveDialingPrefix(currentMode, this);
		return true;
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has started finishing. applyConnectNumber comes first so
        // a too-short number can move the selection back to option 0 before applyCurrentMode
        // stores the prefix.
        applyConnectNumber();
        applyCurrentMode();
        finish();
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Single selection: every flag is cleared, then only the tapped position is set before the
		// adapter refresh.
		for (int i = 0; i < modeItems.size(); i++) {
			((CallModeList.Option) modeItems.get(i)).selected = false;
		}
		((CallModeList.Option) modeItems.get(position)).selected = true;
		modeAdapter.refresh();
		// The stripped plus-and-digits form is used for the length check, while the formatted form
		// is what gets saved.
		String dd = PhoneNumbers.keepPlusAndDigits(connectNumberField.getText().toString());
		String connectNumber = PhoneNumbers.formatPhone(dd);
		// Read after the tapped flag is set, so this is the tapped option's value.
		String callMode = modeItems.getSelectedValue();
		// Option 1 needs a long enough connect number; otherwise its flag is cleared and a toast
		// shown, leaving no option selected and nothing saved.
		if (position == 1) {
			if (PhoneNumbers.isLongEnough(dd)) {
				SessionManager.INSTANCE.saveAlternateDialCode(this, connectNumber);
				SessionManager.INSTANCE.saveDialingPrefix(callMode, this);
			} else {
				((CallModeList.Option) modeItems.get(position)).selected = false;
				AppUtils.showToast(this, getString(R.string.error_invalid_phone_number), true);
			}
		} else {
			SessionManager.INSTANCE.saveDialingPrefix(callMode, this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switch on selects option 1 and off selects option 0; every other flag stays cleared.
		for (int i = 0; i < modeItems.size(); i++) {
			((CallModeList.Option) modeItems.get(i)).selected = false;
		}
		if (isChecked) {
			((CallModeList.Option) modeItems.get(1)).selected = true;
			((CallModeList.Option) modeItems.get(0)).selected = false;
			// A too-short number makes applyConnectNumber move the selection to option 0 without
			// saving, while the switch itself stays on.
			applyConnectNumber();
		} else {
			((CallModeList.Option) modeItems.get(1)).selected = false;
			((CallModeList.Option) modeItems.get(0)).selected = true;
			String callMode = modeItems.getSelectedValue();
			SessionManager.INSTANCE.saveDialingPrefix(callMode, this);
		}
	}
	
	/**
	 * Shared by the switch and back navigation. A long enough number is saved in formatted form
	 * along with the selected option's prefix; a short one moves the selection from option 1 to
	 * option 0 and saves nothing.
	 */
	private void applyConnectNumber() {
		String cNumber = PhoneNumbers.keepPlusAndDigits(connectNumberField.getText().toString());
		String connectNumber = PhoneNumbers.formatPhone(cNumber);
		String callMode = modeItems.getSelectedValue();
		if (PhoneNumbers.isLongEnough(cNumber)) {
			SessionManager.INSTANCE.saveAlternateDialCode(this, connectNumber);
			SessionManager.INSTANCE.saveDialingPrefix(callMode, this);
		} else {
			((CallModeList.Option) modeItems.get(1)).selected = false;
			((CallModeList.Option) modeItems.get(0)).selected = true;
		}	
	}
}
