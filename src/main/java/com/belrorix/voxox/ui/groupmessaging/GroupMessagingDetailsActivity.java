/*
 * Shows one messaging group's name and member list, and offers owner or member actions on it. The
 * group is looked up from the "GroupId" intent extra into the inner GroupDetails holder in
 * onCreate, and the title, owner checks and ids used later all read from that holder. When no
 * group was found, the holder returns an empty id, the name "<unknown>" and non-owner. onResume
 * registers a GroupDatasetReceiver that calls back into refresh and loadGroupIdFromIntent, and
 * onPause unregisters it. Delete and remove-me actions go through confirmation dialogs whose
 * listeners finish this activity on success.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.ui.adapters.GroupMemberCursorAdapter;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.AppUtils;
import com.voicepass.R;

public class GroupMessagingDetailsActivity extends SherlockActivity implements View.OnClickListener {


	private GroupMemberCursorAdapter memberAdapter;
	private ListView listView;
	private Button freeTextButton;
	private Button addMembersButton;
	private BroadcastReceiver receiver;
	/**
	 * Created empty when the activity is constructed, so its getters can be called before any id
	 * is set; until then they return their fallback values.
	 */
	private GroupDetails groupInfo = new GroupDetails();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_messaging_details);
		// Must run before setupActionBar, which takes the title from the group loaded here.
		loadGroupIdFromIntent();
		setupActionBar();
	}

	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(groupInfo.getName());
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
	}

	@Override
	protected void onStart() {
		super.onStart();

		listView = (ListView)findViewById(R.id.group_msg_member_list);
		freeTextButton = (Button)findViewById(R.id.group_msg_details_free_text_button);
		addMembersButton = (Button)findViewById(R.id.group_msg_details_add_members_button);
		freeTextButton.setOnClickListener(this);
		addMembersButton.setOnClickListener(this);

		// The adapter starts with no cursor, and refresh calls reload on it. The owner flag and
		// display name are passed to the adapter once, at this point.
		memberAdapter = new GroupMemberCursorAdapter(this, null, 0,groupInfo.getGroupId(), isGroupOwner(), SessionManager.INSTANCE.getDisplayName(this));
		listView.setAdapter(memberAdapter);
		updateAddMembersButtonText();
		refresh();
	}

	private boolean isGroupOwner() {
		return groupInfo.isOwner();
	}

	private void updateAddMembersButtonText() {
		// Owners get the add-members label and other members get the remove-me label on the same
		// button, matching the two branches in onClick.
		final int stringResId = isGroupOwner() ? R.string.add_group_members : R.string.info_remove_me_from_group;
		addMembersButton.setText(getResources().getString(stringResId));
	}

	/**
	 * Called from onStart and from GroupDatasetReceiver. It reloads the member list when an
	 * adapter exists, then reapplies the title and button label, because both depend on the group
	 * currently held in groupInfo.
	 */
	final void refresh() {
		if (memberAdapter != null) {
			memberAdapter.reload();
		}
		getSupportActionBar().setTitle(groupInfo.getName());
		updateAddMembersButtonText();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume, so group broadcasts reach this screen only
		// between resume and pause.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume creates a new receiver instance and stores it in the field, which is the
		// instance that onPause unregisters.
		registerReceiver();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Owners and members get different menu resources; the choice uses the group held in
		// groupInfo when the menu is created.
		if (groupInfo.isOwner()) {
			new MenuInflater(this).inflate(R.menu.group_messaging_detail_options_menu, menu);
			return super.onCreateOptionsMenu(menu);
		} else {
			new MenuInflater(this).inflate(R.menu.group_messaging_detail_options_member_menu, menu);
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the edit-name screen started from onOptionsItemSelected. On OK the
		// group is looked up again from the returned id, so the new name reaches the title.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			this.setGroupId(data.getStringExtra("GroupId"));
			getSupportActionBar().setTitle(groupInfo.getName());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Item id 0 is handled like the home/up button and closes the screen.
		if (android.R.id.home == itemId || 0 == itemId) {
			finish();
		} else if (R.id.edit_group_name == itemId) {
			// The edit screen receives this activity's id extra and the current name. Because
			// getName never returns an empty string, that screen takes its rename path rather than
			// its create path.
			String groupId = getIntent().getStringExtra("GroupId");
			Intent editGroupNameIntent = new Intent(this, GroupMessagingGroupNameActivity.class);
			editGroupNameIntent.putExtra("GroupId", groupId);
			editGroupNameIntent.putExtra("groupName", groupInfo.getName());
			startActivityForResult(editGroupNameIntent, 0);
		} else if (R.id.edit_group_members == itemId) {
			// Only owners open member editing. CLEAR_TOP closes any activities above an existing
			// instance of that screen, and this screen finishes after starting it.
			if (isGroupOwner()) {
				Intent intent = new Intent(this, MembersToGroupMessagingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("GroupId", groupInfo.getGroupId());
				startActivity(intent);
				finish();
			}
		} else if (R.id.delete_group == itemId) {
			showDeleteDialog(this);
		} else if (R.id.leave_group == itemId) {
			// Leaving is offered only to non-owners. An inactive group shows a prompt toast
			// instead of the confirmation dialog.
			if (!isGroupOwner()) {
				if (groupInfo.isGroupInactive()) {
					AppUtils.showToast(this, getString(R.string.prompt_zombie_thread), true);
				} else {
					showRemoveMeDialog(this);
				}
			}
		}

		// Returns true for every item, including ids that are not handled above.
		return true;
	}

	@Override
	public void onClick(View view) {
		// The free-text button opens the messaging screen for this group and finishes this one.
		// The other button repeats the owner/member split used by the menu's edit-members and
		// leave items.
		if (view.getId() == R.id.group_msg_details_free_text_button) {
			Intent freeTextIntent = new Intent(this, UniversalMessagingActivity.class);
			freeTextIntent.putExtra("MessageGroupId", groupInfo.getGroupId());
			startActivity(freeTextIntent);
			finish();
		} else if (view.getId() == R.id.group_msg_details_add_members_button) {
			if (isGroupOwner()) {
				Intent intent = new Intent(this, MembersToGroupMessagingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("GroupId", groupInfo.getGroupId());
				startActivity(intent);
				finish();
			} else {
				if (groupInfo.isGroupInactive()) {
					AppUtils.showToast(this, getString(R.string.prompt_zombie_thread), true);
				} else {
					showRemoveMeDialog(this);
				}
			}
		}

	}

	/**
	 * The context argument is passed only to DeleteGroupListener, whose callback uses it for the
	 * failure toast; the dialog itself is built on this activity.
	 */
	private void showDeleteDialog(Context context) {
		final String title = getString(R.string.delete_group_title);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(getString(R.string.delete_group_confirmation))
				.setNegativeButton(getString(R.string.action_dialog_negative_btn), null)
				.setPositiveButton(getString(R.string.action_dialog_positive_btn), new DeleteGroupListener(this, context));
		builder.create().show();
	}

	/**
	 * Same structure as showDeleteDialog, but with RemoveMeListener and the group-delete button
	 * labels.
	 */
	private void showRemoveMeDialog(Context context) {
		final String title = getString(R.string.remove_me_title);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(getString(R.string.remove_me_confirmation))
				.setNegativeButton(getString(R.string.action_dialog_negative_btn_group_delete), null)
				.setPositiveButton(getString(R.string.action_dialog_positive_btn_group_delete), new RemoveMeListener(this, context));
		builder.create().show();
	}

	/**
	 * Filters for the group dataset update-complete action only, on the app-local broadcast
	 * manager rather than system-wide.
	 */
	private void registerReceiver() {
		receiver = new GroupDatasetReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	private void setGroupId(String groupId) {
		groupInfo.setGroupId(groupId);
	}

	/**
	 * A missing or empty extra leaves the currently loaded group in place instead of clearing it.
	 */
	final void loadGroupIdFromIntent() {
		String groupId = getIntent().getStringExtra("GroupId");
		if (!TextUtils.isEmpty(groupId)) {
			setGroupId(groupId);
		}
	}

	/**
	 * Holds the database group record and answers every query through hasGroup, so callers get
	 * fallback values instead of handling a null record.
	 */
	private class GroupDetails {
		private com.belrorix.voxox.internal.datatypes.GroupInfo groupInfo;
		private String groupId;

		/**
		 * A null id keeps the previously loaded record. A non-null id replaces it with the result
		 * of getGroupById.
		 */
		private void setGroupId(String groupId) {
			this.groupId = groupId;
			if (this.groupId != null) {
				groupInfo = DatabaseManager.INSTANCE.getGroupById(this.groupId);
			}
		}

		private boolean hasGroup() {
			return groupInfo != null;
		}

		private String getGroupId() {
			return hasGroup() ? groupInfo.getGroupId() : "";
		}

		private String getName() {
			return hasGroup() ? groupInfo.getName() : "<unknown>";
		}

		private boolean isOwner() {
			// Ownership is decided by AccountManager.isCurrentUser on the group's admin user id.
			return hasGroup() ? AccountManager.INSTANCE.isCurrentUser(groupInfo.getAdminUserId()) : false;
		}

		/**
		 * Reports false when no group is loaded, so a member then gets the remove-me dialog rather
		 * than the inactive prompt.
		 */
		private boolean isGroupInactive() {
			return hasGroup() ? groupInfo.isInactive() : false;
		}

	}
}
