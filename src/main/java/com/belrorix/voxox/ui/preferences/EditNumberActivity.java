/*
 * Lets the user tick phone numbers from a list passed in the launching intent and returns the
 * ticked row positions to the caller. The adapter reports check changes through
 * onSelectionChanged, which turns the delete button on or off. Delete opens a confirmation dialog.
 * finishWithDeletions returns the positions under "DELETE_NUMBER" with RESULT_OK, while cancel
 * finishes with no result set.
 */
package com.belrorix.voxox.ui.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.ui.BaseActivity;
import com.belrorix.voxox.ui.adapters.EditNumberAdapter;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.List;

public class EditNumberActivity extends BaseActivity implements View.OnClickListener,
		EditNumberAdapter.SelectionListener {

	private EditNumberAdapter adapter;
	private ListView listView;
	private Button cancelButton;
	private Button deleteButton;
	private ArrayList<Integer> selectedPositions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_number);
		setupActionBar();
		bindViews();
		setClickListeners();
		setupAdapter();
	}

	private void setupActionBar() {
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setTitle(getString(R.string.menu_edit_number_title));
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
	}

	private void setupAdapter() {
		adapter = new EditNumberAdapter(this, getPhoneNumbers());
		adapter.setListener(this);
		listView.setAdapter(adapter);
	}

	private void bindViews() {
		listView = (ListView) findViewById(R.id.EditNumber_list_view);
		cancelButton = (Button) findViewById(R.id.EditNumber_cancel_button);
		deleteButton = (Button) findViewById(R.id.EditNumber_delete_button);
		// Starts disabled until at least one row is ticked.
		deleteButton.setEnabled(false);
	}

	private void setClickListeners() {
		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	public List<String> getPhoneNumbers() {
		// Returns null when the intent carries no "PHONE_NUMBERS" extra.
		return getIntent().getStringArrayListExtra("PHONE_NUMBERS");
	}

	private void showDeleteConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by back or outside touch, so the user must pick delete or
		// cancel.
		builder.setMessage(getString(R.string.reach_me_numbers_delete_confirmation_msg))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.action_delete),
						new ConfirmDialogListener(this))
				.setNegativeButton(getString(R.string.action_cancel),
						new CancelDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.EditNumber_cancel_button:
				// No result is set here, so the caller receives RESULT_CANCELED.
				finish();
				break;
			case R.id.EditNumber_delete_button:
				showDeleteConfirmation();
				break;
			default:
		}
	}

	final void finishWithDeletions() {
		selectedPositions = new ArrayList<Integer>();
		// Positions are indices into the adapter's checked list, e.g. [false, true, true] gives
		// [1, 2].
		for (int i = 0; i < adapter.getChecked().size(); i++) {
			if ((Boolean) adapter.getChecked().get(i)) {
				selectedPositions.add(i);
			}
		}
		Intent returnIntent = new Intent();
		returnIntent.putIntegerArrayListExtra("DELETE_NUMBER", selectedPositions);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onSelectionChanged(boolean enabled) {
		// Ignores the enabled argument and instead scans the row views the ListView currently
		// holds, enabling delete on the first checked box found.
		deleteButton.setEnabled(false);
		for (int i = 0; i < listView.getChildCount(); i++) {
			CheckBox cb = (CheckBox) listView.getChildAt(i).findViewById(R.id.edit_number_cb);
			if (cb.isChecked()) {
				deleteButton.setEnabled(true);
				break;
			}
		}
	}

}
