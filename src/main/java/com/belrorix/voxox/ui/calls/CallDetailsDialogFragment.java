package com.belrorix.voxox.ui.calls;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.datatypes.MessageBase;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

/**
 * Shows one call's number or name, time, type and duration, with call and block buttons.
 */
public class CallDetailsDialogFragment extends DialogFragment {

	private static String TAG = "CallDetailsDialogFragment";

	final DetailsListener listener;

	public interface DetailsListener {
		public void onNumberChosen(String number);
	}

	protected MessageBase details;

	/**
	 * Used by the framework to restore the dialog, which then lacks its call and listener and
	 * closes.
	 */
	public CallDetailsDialogFragment() {
		this(null, null);
	}

	public CallDetailsDialogFragment(MessageBase data, DetailsListener listener) {
		this.details = data;
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG, "onCreateView()");
		View view;
		if (details == null) {
			setShowsDialog(false);
			dismiss();
			return null;
		}
		// requestFeature must come before content is added, so it precedes the inflate.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);// hideTitle
		view = inflater.inflate(R.layout.dialog_call_details, container);

		String digits = null;
		String number = null;
		String displayName = null;
		boolean hasVoxoxCount = false;

		// With no category, digits is an empty string rather than null, so the formatting below
		// always gets a string.
		if (details.getCategory() != null) {
			digits = PhoneNumbers.keepPlusAndDigits(details.getCategory().getDisplayNumber());
		} else {
			digits = "";
		}

		number = PhoneNumbers.formatPhone(digits);

		displayName = number;

		// Only Voxox contacts get a name lookup; everyone else is shown by the formatted number.
		hasVoxoxCount = details.getCategory() != null
				&& details.getCategory().isVoxox();
		if (hasVoxoxCount) {
			// Voxox contacts are shown by name, looked up with the unformatted number
			ContactManager cm = ContactManager.INSTANCE;
			displayName = cm.getDisplayName(digits, getActivity());
		}


		((TextView) view.findViewById(R.id.phone_number)).setText(displayName);

		((TextView) view.findViewById(R.id.datetime)).setText(AppUtils.formatDateTimeLong(details.getCreatedAt()));

		boolean showDuration = true;
		// Only SimpleCall sets the type text. Non-missed outgoing calls and other message types
		// keep the layout's default text.
		if(details instanceof SimpleCall){

			if(((SimpleCall)details).isMissed()) {
				((TextView) view.findViewById(R.id.call_type)).setText(R.string.info_call_type_missedcall);
				showDuration = false;
			} else {

				if(((SimpleCall)details).isIncoming()) {
					((TextView) view.findViewById(R.id.call_type)).setText(R.string.info_call_type_incoming);
				}
			}

		}

		// INVISIBLE rather than GONE keeps the row's space, so the layout does not shift for
		// missed calls.
		if(showDuration) {
			((TextView) view.findViewById(R.id.duration)).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.duration)).setText(AppUtils.formatDuration(details.getUpdatedAt()));
		} else {
			((TextView) view.findViewById(R.id.duration)).setVisibility(View.INVISIBLE);
		}
		// The delete row is always hidden and the block row always shown.
		view.findViewById(R.id.CallDetail_deleteLayout).setVisibility(View.GONE);
		view.findViewById(R.id.CallDetail_blocklayout).setVisibility(View.VISIBLE);

		((ImageButton) view.findViewById(R.id.call_detail_close))
				.setOnClickListener(new DialogDismissClickListener(this));

		((Button) view.findViewById(R.id.call_detail_call))
				.setOnClickListener(new ItemClickListener(this, number));
		((Button) view.findViewById(R.id.call_detail_call))
				.setOnLongClickListener(new ItemLongClickListener(this,
						number));
		Button blockButton = (Button)view.findViewById(R.id.call_detail_block);
		TextView tv = (TextView)view.findViewById(R.id.block_message);
		ProgressBar pb = (ProgressBar)view.findViewById(R.id.block_progressbar);
		// The block listener gets the button, progress bar and message view so it can update them
		// itself.
		blockButton.setOnClickListener(new DownloadClickListener(this, blockButton, pb, number, tv));
		return view;
	}

}
