/*
 * Screen for entering a group name, used both to name a new group and to rename an existing one.
 * The "groupName" extra sets the mode: when it is empty the done checkmark calls createGroup, and
 * otherwise it calls updateGroupName. Both methods trim the input, hide the checkmark and show the
 * title-bar spinner before handing the name to AccountManager with a callback bound to this
 * activity. A GroupMessagingUpdateReceiver listens for group dataset updates between onResume and
 * onPause.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.AccountManager;
import com.voicepass.R;

public class GroupMessagingGroupNameActivity extends SherlockFragmentActivity {
	private static String TAG = GroupMessagingGroupNameActivity.class.getSimpleName();
	private BroadcastReceiver receiver;
	EditText nameInput;
	String groupId;
	private String groupName;
	MenuItem doneMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_add_group_messaging);

		groupId = getIntent().getStringExtra("GroupId");
		groupName = getIntent().getStringExtra("groupName");
		nameInput = (EditText) findViewById(R.id.group_messaging_name_input);
		// textWatcher is a field initialised when the activity is constructed, so it is already
		// set here. Attaching it before setText means the prefilled name also passes through the
		// watcher.
		nameInput.addTextChangedListener(textWatcher);
		if (!TextUtils.isEmpty(groupName)) {
			nameInput.setText(groupName);
		}
		setupViews();
		setupActionBar();

		// Keeps the soft keyboard shown whenever this window has input focus.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	TextWatcher textWatcher = new GroupNameTextWatcher(this);

	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getString(R.string.name_group));
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
	}

	private void setupViews() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.group_messaging_checkmark_menu, menu);
		// Stored so the request methods and onPrepareOptionsMenu can show or hide the checkmark
		// later.
		doneMenuItem = (MenuItem) menu.findItem(R.id.group_done_checkmark);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Every menu preparation turns the spinner off and shows the checkmark again.
		setSupportProgressBarIndeterminateVisibility(false);
		doneMenuItem.setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (android.R.id.home == itemId || 0 == itemId) {
			finish();
		} else if (R.id.group_done_checkmark == itemId) {
			// The mode comes from the extra read in onCreate, not from what has been typed, so
			// clearing the field does not switch an existing group to create.
			if (TextUtils.isEmpty(groupName)) {
				createGroup();
			} else {
				updateGroupName();
			}

		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
	}

	private void updateGroupName() {
		doneMenuItem.setVisible(false);
		setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
		// Surrounding whitespace is trimmed before checking; for example, "  Team " is sent as
		// "Team".
		String input = nameInput.getText().toString().trim();
		// Empty or whitespace-only input sends nothing: it sets a required-field error, focuses
		// the field and restores the spinner and checkmark.
		if (!TextUtils.isEmpty(input)) {
			AccountManager.INSTANCE.updateContactName(groupId, input, new GroupNameErrorCallback(this));
		} else {
			nameInput.setError(getString(R.string.error_field_required));
			nameInput.requestFocus();
			setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
			doneMenuItem.setVisible(true);
		}

	}

	/**
	 * Same flow as updateGroupName, but sends the trimmed name through fetchContacts with a
	 * GroupNameErrorCallbackCopy.
	 */
	private void createGroup() {
		doneMenuItem.setVisible(false);
		setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
		String input = nameInput.getText().toString().trim();
		if (!TextUtils.isEmpty(input)) {
			AccountManager.INSTANCE.fetchContacts(input, new GroupNameErrorCallbackCopy(this));
		} else {
			nameInput.setError(getString(R.string.error_field_required));
			nameInput.requestFocus();
			setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
			doneMenuItem.setVisible(true);
		}
	}

	/**
	 * A new receiver is created on each resume; onPause unregisters whichever instance is stored
	 * in the field.
	 */
	private void registerReceiver() {
		receiver = new GroupMessagingUpdateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

}
