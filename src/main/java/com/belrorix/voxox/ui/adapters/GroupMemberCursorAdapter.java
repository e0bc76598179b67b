package com.belrorix.voxox.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursor.GroupMemberCursor;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.ui.helpers.AvatarHelper;
import com.voicepass.R;

/**
 * List adapter for group members
 */
public class GroupMemberCursorAdapter extends CursorAdapter {
	private final LayoutInflater inflater;
	private final String groupId;
	private final boolean canDelete;
	private final String ownUserId;

	public GroupMemberCursorAdapter(Context context,
			Cursor memberhipMessagesCursor, int flags, String groupId,
			boolean canDelete, String ownUserId) {
		super(context, memberhipMessagesCursor, flags);

		// Initialize members and objects
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groupId = groupId;
		this.canDelete = canDelete;
		this.ownUserId = ownUserId;
	}

	/**
	 * Fetches a fresh member cursor and binds it. DeleteResultHandler calls this after a
	 * successful delete.
	 */
	public void reload() {
		Cursor cursor = DatabaseManager.INSTANCE.getGroupMembers(groupId,
				ownUserId, true);

		this.swapCursor(cursor);
		this.notifyDataSetChanged();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View rowView = inflater.inflate(R.layout.group_msg_contact_list_item,
				null);

		// Associate ViewHolder and widgets to allow modifying it later without
		// having to call findViewById
		GroupMemberHolder holder = new GroupMemberHolder();
		holder.icon = (ImageView) rowView
				.findViewById(R.id.group_msg_details_contact_image);
		holder.label = (TextView) rowView
				.findViewById(R.id.group_msg_details_contact_image_text);
		holder.nameText = (TextView) rowView
				.findViewById(R.id.groupMsgListMemberName);
		holder.deleteIcon = (ImageView) rowView
				.findViewById(R.id.memberDeleteIcon);

		rowView.setTag(holder);

		// Both typefaces are loaded from assets for every new row. Recycled rows keep the ones set
		// here.
		Typeface robo_middle = Typeface.createFromAsset(context.getAssets(),
				"PNL.ttf");
		Typeface robo_bold = Typeface.createFromAsset(context.getAssets(),
				"PNSB.ttf");

		holder.label.setTypeface(robo_middle);
		holder.nameText.setTypeface(robo_bold);

		return rowView;
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		return super.swapCursor(newCursor);
	}

	@Override
	public void bindView(View userView, Context context, Cursor c) {

		// The cursor given to this adapter must be a GroupMemberCursor, or this cast fails.
		GroupMemberCursor cursor = (GroupMemberCursor) c;

		// find the holder and modify only the necessary elements
		GroupMemberHolder holder = (GroupMemberHolder) userView.getTag();
		boolean iconSet = false;

		// See if we can find an existing contact
		String telNumber = cursor.getNumber();
		// A contact photo is tried only for members with a non-empty number. The letter avatar
		// below is used when there is no number, no matching contact or no photo.
		if (telNumber != null && telNumber.length() > 0) {
			PhoneNumber contact = ContactManager.INSTANCE.findContact(
					telNumber, -1);

			if (contact != null) {
				Bitmap avatar = contact.getPhotoBitmap(context);

				if (avatar != null) {
					CircleDrawable circularAvatar = new CircleDrawable(avatar);

					holder.icon.setImageDrawable(circularAvatar);
					iconSet = true;
				}
			}
		}
		// If we couldn't use a contact photo use a letter as an avatar.
		if (iconSet == false) {
			AvatarHelper.showLetterAvatar(context, holder,
					cursor.getMemberName(context));
		}

		// set the text (may be we have to reset the whole view)
		holder.nameText.setText(cursor.getMemberName(context));

		// ownUserId must parse as an int, because both branches compare it with the member's user
		// id through Integer.valueOf. Your own row never gets a delete icon and is prefixed with
		// "(You) ".
		if (!canDelete) {
			// user don't have ability to delete the group member.
			holder.deleteIcon.setVisibility(View.GONE);
			// get the user id and campare.
			if (cursor.getUserId() == Integer.valueOf(ownUserId).intValue()) {
				holder.nameText.setText("(You) "
						+ cursor.getMemberName(context));
			}
		} else {
			// check the user id and campare.
			if (cursor.getUserId() == Integer.valueOf(ownUserId).intValue()) {
				holder.deleteIcon.setVisibility(View.GONE);
				holder.nameText.setText("(You) "
						+ cursor.getMemberName(context));
			} else {
				// user have ability to delete the group member.
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.deleteIcon.setOnClickListener(new MemberDeleteListener(
						context, groupId, cursor.getUserId(), cursor
								.getMemberName(context)));
			}
		}

	}

	/**
	 * ViewHolder for a list view row which describes the layout and offsets to
	 * relevant widgets.
	 */
	static class GroupMemberHolder extends ListItemHolder {
		public TextView nameText;
		public ImageView deleteIcon;
	}

	/**
	 * Listens for member delete requested.
	 */
	public class MemberDeleteListener implements View.OnClickListener {
		/**
		 * Adapter to reload after a successful delete.
		 */
		final GroupMemberCursorAdapter outer = GroupMemberCursorAdapter.this;

		/**
		 * Activity context
		 */
		final Context context;

		/**
		 * Group to which the member belongs.
		 */
		final String groupId;

		/**
		 * Member to delete.
		 */
		final int memberId;
		private final String memberName;

		// Constructor.
		/**
		 * @param context
		 *            - Activity context.
		 * @param groupId
		 *            - Group to which the member belongs.
		 * @param memberId
		 *            - Member to delete if user confirms.
		 * @param memberName
		 *            - member name
		 */
		public MemberDeleteListener(final Context context, String groupId,
				int memberId, String memberName) {
			this.context = context;
			this.groupId = groupId;
			this.memberId = memberId;
			this.memberName = memberName;
		}

		@Override
		public void onClick(View view) {
			// Get confirmation.
			String title = context
					.getString(R.string.info_confirm_member_delete);
			// The prompt string must take one %s, which is filled with the member name.
			String message = String.format(
					context.getString(R.string.prompt_group_msg_member_delete_confirm),
					memberName);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);

			builder.setNegativeButton(R.string.action_cancel, null);
			// Cancel closes the dialog with no action. Only the positive button starts the delete.
			builder.setPositiveButton(R.string.action_dialog_positive_btn,
					new DeleteConfirmListener(this));

			// Now display the message to user
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

}
