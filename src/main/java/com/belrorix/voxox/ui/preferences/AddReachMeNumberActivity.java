/*
 * Collects a reach-me phone number and a label from the user and hands them back to the calling
 * activity as its result. onCreate binds the views, pre-fills the number field with the user's
 * country prefix, focuses it and forces the soft keyboard open. The add button validates the
 * number: one that is too short or equals the session user id gets an inline error. A valid one is
 * returned under USER_INPUT_LABEL and ADD_NEW_NUMBER with RESULT_OK, and the screen closes.
 */
package com.belrorix.voxox.ui.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.BaseActivity;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

public class AddReachMeNumberActivity extends BaseActivity implements View.OnClickListener {

	/** Views for get reachme number. */
	private EditText numberField;
	/**
	 * Package-private, unlike the other views; a ReachMeNumberWatcher is attached to it in
	 * onCreate.
	 */
	EditText labelField;
	private Button addButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_reachme_number);
		setupActionBar();
		// bindViews must run before showNumberInput, which reads numberField and its pre-filled
		// text.
		bindViews();
		showNumberInput();
		setupListeners();
		labelField.addTextChangedListener(new ReachMeNumberWatcher(AddReachMeNumberActivity.this));
	}

	private void showNumberInput() {
		numberField.requestFocus();
		// Places the cursor after the pre-filled country prefix so typing continues the number.
		numberField.setSelection(numberField.getText().length());

		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up even though the user did not ask for it; hideKeyboard2
		// closes it again on submit or up navigation.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	private void bindViews() {
		numberField = (EditText) findViewById(R.id.reach_add_new_number_et);
		labelField = (EditText) findViewById(R.id.reach_me_add_lable);
		addButton = (Button) findViewById(R.id.reach_me_add_new_number_btn);

		final String userCC = SessionManager.INSTANCE.getCountryPrefix(AddReachMeNumberActivity.this);
		numberField.setText(userCC);
	}

	private void setupActionBar() {
		// Set up the action bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getString(R.string.reach_me_new_number_title));
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
	}

	/**
	 * Setup view listeners.
	 */
	private void setupListeners() {
		addButton.setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reach_me_add_new_number_btn:
			submitNumber();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			hideKeyboard2();
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Submit user input to main section.
	 * 
	 */
	private void submitNumber() {

		// The value from getLast15Digits is what gets checked, compared and returned; the raw
		// field text is not used after this.
		final String number = PhoneNumbers.getLast15Digits(numberField.getText().toString());

		if (PhoneNumbers.isLongEnough(number)) {

			// A number equal to the session user id is rejected with the same message as a
			// too-short number, and the screen stays open.
			if (number.equalsIgnoreCase(SessionManager.INSTANCE.getUserId(AddReachMeNumberActivity.this))) {
				numberField.setError(getResources().getString(R.string.invalid_reach_me_number_msg));
			} else {
				hideKeyboard2();

				// The label is passed back unchecked, so it may be empty.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("USER_INPUT_LABEL", labelField.getText().toString());
				returnIntent.putExtra("ADD_NEW_NUMBER", number);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		} else {
			numberField.setError(getResources().getString(R.string.invalid_reach_me_number_msg));
		}

	}

	/**
	 * Uses numberField's window token, so bindViews must have run before this is called.
	 */
	private void hideKeyboard2() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(numberField.getWindowToken(), 0);
	}

}
