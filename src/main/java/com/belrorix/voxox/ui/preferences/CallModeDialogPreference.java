/*
 * Offers the call-mode list and connect-number field inside a preference dialog, reusing the
 * activity_call_mode layout. The mode list and adapter are built once in the constructor and
 * reused each time the dialog is bound; item clicks go to CallModeItemClickListener. Saving
 * happens only on a positive close with a long enough number: the formatted number becomes the
 * alternate dial code and the selected mode's value the dialing prefix.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.datatypes.CallModeList;
import com.belrorix.voxox.ui.adapters.CallModeAdapter;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

public class CallModeDialogPreference extends DialogPreference {
	private Context context;
	/**
	 * Package-visible, unlike the views; the list and its adapter live as long as this preference,
	 * so selections persist across dialog openings.
	 */
	CallModeList modeItems;
	CallModeAdapter modeAdapter;
	private ListView modeList;
	private EditText connectNumberField;
	
	public CallModeDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		modeItems = new CallModeList(this.context);
		modeAdapter = new CallModeAdapter(this.context, R.layout.call_mode_item, modeItems);
		// The dialog inflates the same layout as CallModeActivity, so both share the view ids
		// looked up below.
		setDialogLayoutResource(R.layout.activity_call_mode);
	}
	
	@Override
	public void onBindDialogView(View view) {
		modeList = (ListView) view.findViewById(R.id.call_mode_list);
		modeList.setAdapter(modeAdapter);
		modeList.setOnItemClickListener(new CallModeItemClickListener(this));
		
		connectNumberField = (EditText) view.findViewById(R.id.callConnectNumber);
		String connectNumber = SessionManager.INSTANCE.getAlternateDialCode(this.context);
		// With no saved alternate dial code, the device line number is shown; a null from
		// getLine1Number leaves the field empty.
		if (connectNumber.equals("")) {
			TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			connectNumber = tMgr.getLine1Number();
		}
		connectNumberField.setText(connectNumber == null ? "" : PhoneNumbers.formatPhone(connectNumber));
	
		super.onBindDialogView(view);
	}

	@Override
	protected void onDialogClosed(boolean result) {
		// DialogPreference passes true only when the positive button closed the dialog; any other
		// close saves nothing.
		if (result) {
			String number = PhoneNumbers.keepPlusAndDigits(connectNumberField.getText().toString());
			// A short number shows a toast and saves neither value, so a mode picked in the list
			// is not persisted either.
			if (PhoneNumbers.isLongEnough(number)) {
				String connectNumber = PhoneNumbers.formatPhone(number);
				String callMode = modeItems.getSelectedValue();
				SessionManager.INSTANCE.saveAlternateDialCode(this.context, connectNumber);
				SessionManager.INSTANCE.saveDialingPrefix(callMode, this.context);
			} else {
				AppUtils.showToast(this.context, this.context.getString(R.string.error_invalid_phone_number), true);
			}
		}
	}

}
