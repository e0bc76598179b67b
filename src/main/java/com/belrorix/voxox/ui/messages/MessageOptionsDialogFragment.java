/*
 * Dialog that lists per-message actions (copy, resend, delete) and reports the picked one to a
 * listener. The caller passes the options in display order. onCreateDialog inflates a list view,
 * and populateOptions maps each option to a label, so row positions line up with indexes in the
 * options list. OptionItemClickListener handles a click by reading the listener and options fields
 * directly, calling back, and then dismissing.
 */
package com.belrorix.voxox.ui.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.List;

public class MessageOptionsDialogFragment extends SherlockDialogFragment {
	public enum MessageOption { COPY_MESSAGE, RESEND_MESSAGE, DELETE_MESSAGE }
	public interface OptionSelectedListener {
		void onOptionSelected(MessageOption option);
	}

	private ListView listView;
	/**
	 * Package-visible so OptionItemClickListener can call it; null after a framework restore.
	 */
	final OptionSelectedListener listener;
	/**
	 * Row i of the list shows options.get(i); the click listener relies on this order.
	 */
	final List<MessageOption> options;
	
	/**
	 * Used by the framework to restore the dialog, which then lacks its options and listener and
	 * closes.
	 */
	public MessageOptionsDialogFragment() {
		this(null, null);
	}

	public MessageOptionsDialogFragment(List<MessageOption> options, OptionSelectedListener listener) {
		this.options = options;
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turning off dialog display before dismissing keeps a dialog from being built out of the
		// null options list.
		if (listener == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.message_options_dialog, null);
		
		// Must be assigned before populateOptions, which sets the adapter and click listener on
		// it.
		listView = (ListView)view.findViewById(R.id.messageOptionsListView);
		populateOptions();
		
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(getString(R.string.prompt_message_options));
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}

	private void populateOptions() {
		Activity activity = getActivity();
		Resources resources = activity.getResources();
		List<String> options = new ArrayList<String>();
		
		// Labels are appended in option order, so a duplicate option appears as a second row with
		// the same label.
		for (MessageOption option : this.options) {
			switch (option) {
			case COPY_MESSAGE:
				options.add(resources.getString(R.string.action_copy));
				break;
			case RESEND_MESSAGE:
				options.add(resources.getString(R.string.prompt_action_resend));
				break;
			case DELETE_MESSAGE:
				options.add(resources.getString(R.string.action_delete));
				break;
			}
		}
		
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.message_options_item, options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OptionItemClickListener(this));
	}
	
}
