package com.belrorix.voxox.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.MessageBase;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.RecordedCall;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.BitmapLoader;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

import java.util.List;

public class RecentCallsAdapter extends ArrayAdapter {

	private final LayoutInflater inflater;
	private List<MessageBase> calls;
	private final Context context;
	private final BitmapLoader avatarLoader;
	private final Bitmap defaultAvatar;
	private final String defaultNumberType;
	private View.OnClickListener clickListener;

	/**
	 * objects is kept as calls and also backs ArrayAdapter. getItem and getView both read from
	 * calls.
	 */
	public RecentCallsAdapter(final FragmentActivity activity,
			int textViewResourceId, List<MessageBase> objects,
			com.csipsimple.api.b_2 sipService, View.OnClickListener onClickListener) {

		super(activity, textViewResourceId, objects);

		this.context = activity;
		this.calls = objects;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The placeholder bitmap is rendered once here and shared by every row that has no number.
		this.defaultAvatar = createDefaultAvatar(activity);

		this.clickListener = onClickListener;
		avatarLoader = new AvatarLoader(this, activity, activity);
		// The app-number label is built once from the application name. showNumber uses it in
		// place of the number type for app numbers.
		defaultNumberType = activity.getString(
				R.string.default_contact_phone_number_type,
				activity.getString(R.string.application_name));
	}

	/**
	 * Create our default avatar.
	 * 
	 * @param context
	 *            - Our activity.
	 * @return - The default avatar.
	 */
	private Bitmap createDefaultAvatar(final FragmentActivity context) {

		// Load the desired placeholder image.
		Drawable dd = context.getResources().getDrawable(
				R.drawable.call_default);
		// R.drawable.call_default must report a positive intrinsic width and height. Drawables
		// without a fixed size report -1, and createBitmap throws for that.
		int width = dd.getIntrinsicWidth();
		int height = dd.getIntrinsicHeight();
		Bitmap avatar = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(avatar);
		dd.setBounds(0, 0, width, height);
		dd.draw(c);

		return avatar;
	}

	@Override
	public Object getItem(int position) {
		return getCall(position);
	}

	/**
	 * Retrieve a particular message call.
	 * 
	 * @param position
	 *            - index to retrieve.
	 * @return - The call at the given position.
	 */
	public MessageBase getCall(int position) {
		return calls.get(position);
	}

	/**
	 * Returns a list view item for the call at the specified position in the
	 * adapter.
	 */
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// Retrieve the basic message type.
		MessageBase call = getCall(position);

		if (rowView == null) {
			// Create new row if necessary.
			rowView = createRow();
		}

		// Bind the values to the row.
		RecentCallHolder holder = (RecentCallHolder) rowView.getTag();

		// Set the number first (we may change this later).
		String rawNumber = "";
		if (call.getCategory() != null)
			rawNumber = PhoneNumbers.keepPlusAndDigits(call.getCategory().getDisplayNumber());

		String number = PhoneNumbers.formatPhone(rawNumber);

		// An empty formatted number shows "unknown" on both lines and the default avatar, with no
		// contact lookup.
		if (TextUtils.isEmpty(number)) {
			holder.numberText.setText(context.getString(R.string.info_unknown));
			holder.nameText.setText(context.getString(R.string.info_unknown));
			showDefaultAvatar(holder, context);
		} else {
			// Try to look up the contact.
			String canonicalNumber = ContactManager.INSTANCE.getDisplayName(
					rawNumber, context);
			holder.numberText.setText(number);

			holder.nameText.setText(PhoneNumberUtils
					.formatNumber(canonicalNumber));

			PhoneNumber contact = call.getCategory();
			// The avatar loads asynchronously into this holder. If no photo is found,
			// canonicalNumber supplies the avatar text.
			loadAvatar(context, holder, contact, canonicalNumber);

		}
		rowView.setOnClickListener(clickListener);
		// The shared click listener finds the call through the info button's tag.
		holder.infoButton.setTag(call);
		holder.infoButton.setOnClickListener(clickListener);

		// Levels are compared with MessageType ordinals, so reordering that enum changes how rows
		// render.
		if (Message2.MessageType.VOICEMAIL.ordinal() == call.getLevel()
				|| Message2.MessageType.RECORDCALLS.ordinal() == call.getLevel()) {

			holder.timeText.setText(AppUtils.formatRelativeDate(call
					.getCreatedAt()));
			holder.directionIcon.setImageDrawable(null);

		} else if (2 == call.getLevel()) {

			holder.timeText.setText(AppUtils.formatRelativeDate(call
					.getCreatedAt()));
			// For level 2 rows the click listener must also implement View.OnLongClickListener, or
			// this cast throws.
			rowView.setOnLongClickListener((View.OnLongClickListener) clickListener);

		}

		holder.newCallDot.setVisibility(View.GONE);
		// If this is a voicemail we show it differently.
		if (Message2.MessageType.VOICEMAIL.ordinal() == call.getLevel()) {

			holder.numberText.setText(context.getResources().getString(
					R.string.info_msg_type_voicemail));
			holder.numberText.setTextColor(context.getResources().getColor(
					R.color.colorBgLightRed));
			// Voicemail rows must be RecordedCall instances. The red dot marks the ones still NEW.
			if (Message2.MessageStatus.NEW == ((RecordedCall) call).getStatus()) {
				holder.newCallDot.setVisibility(View.VISIBLE);
			} else {
				holder.newCallDot.setVisibility(View.GONE);
			}

		} else if (Message2.MessageType.RECORDCALLS.ordinal() == call.getLevel()) {

			holder.numberText.setText(context.getResources().getString(
					R.string.info_msg_type_recording));
			holder.numberText.setTextColor(context.getResources().getColor(
					R.color.colorBgLightRed));

		} else if (2 == call.getLevel()) {
			// Level 2 rows must be SimpleCall instances. A missed call replaces the number line
			// with the missed-call text and turns the name red. Other calls show the type and
			// duration.
			if (((SimpleCall) call).isMissed()) {
				holder.nameText.setTextColor(context.getResources().getColor(
						R.color.colorBgLightRed));
				holder.numberText.setText(context.getResources().getString(
						R.string.info_call_type_missedcall));
			} else {
				holder.nameText.setTextColor(context.getResources().getColor(
						R.color.mediumGray));

				showNumber(holder, call);
			}

			if (((SimpleCall) call).isIncoming()) {
				holder.directionIcon.setImageResource(R.drawable.call_inbound);
			} else {
				holder.directionIcon
						.setImageResource(R.drawable.call_outbound);
			}
		}

		return rowView;
	}

	/**
	 * Create a row and associate view holder
	 * 
	 * @return the new row view
	 */
	public View createRow() {

		View rowView = inflater.inflate(R.layout.recent_calls_item, null);

		RecentCallHolder holder = new RecentCallHolder();

		holder.nameText = (TextView) rowView
				.findViewById(R.id.RecentCalls_list_item_contact_display_name);
		holder.numberText = (TextView) rowView
				.findViewById(R.id.RecentCalls_list_item_phone_number);
		holder.timeText = (TextView) rowView
				.findViewById(R.id.RecentCalls_list_item_call_arrival_time);

		holder.icon = (ImageView) rowView
				.findViewById(R.id.RecentCalls_list_item_avatar);
		holder.label = (TextView) rowView
				.findViewById(R.id.RecentCalls_list_item_avatar_text);
		holder.newCallDot = rowView
				.findViewById(R.id.RecentCalls_list_item_new_call_red_dot);

		holder.infoButton = (ImageButton) rowView
				.findViewById(R.id.RecentCalls_list_item_info);
		holder.directionIcon = (ImageView) rowView
				.findViewById(R.id.RecentCalls_list_item_inbound_outbound_icon);

		rowView.setTag(holder);
		return rowView;
	}

	/**
	 * Show the default avatar.
	 * 
	 * @param holder
	 *            - view holder.
	 * @param context
	 *            - activity context.
	 */
	private void showDefaultAvatar(RecentCallHolder holder,
			final Context context) {
		holder.icon.setVisibility(View.VISIBLE);
		holder.label.setVisibility(View.GONE);
		holder.icon.setImageBitmap(defaultAvatar);
	}

	/**
	 * Load the contact using an async task.
	 * 
	 * @param context
	 *            - Activity context.
	 * @param holder
	 *            - Holder for the display text.
	 * @param contact
	 *            - contact whose photo is loaded.
	 * @param number
	 *            - number used for the avatar text.
	 */
	private static void loadAvatar(final Context context,
			RecentCallHolder holder, PhoneNumber contact, String number) {
		AvatarLoadTask task = new AvatarLoadTask(contact, context, number,
				holder);

		// The task carries its own holder, so it is started with an empty parameter array.
		task.execute(new RecentCallHolder[0]);
	}

	/**
	 * Show the number corresponding to call.
	 * 
	 * @param holder
	 *            the holder that holds the number view.
	 * @param call
	 *            the call object.
	 */
	private void showNumber(RecentCallHolder holder, MessageBase call) {

		// A category of type "Mobile" gives "Mobile - " followed by the formatted getUpdatedAt
		// duration. An app number uses defaultNumberType instead. With no category or an empty
		// type, only the duration is shown.
		String phoneType = null;

		if (call.getCategory() != null) {

			phoneType = call.getCategory().getNumberType();
			if (call.getCategory().isVoxox()) {
				phoneType = defaultNumberType;
			}

		}

		String formattedNumber = TextUtils.isEmpty(phoneType) ? AppUtils
				.formatDuration(call.getUpdatedAt()) : phoneType + " - "
				+ AppUtils.formatDuration(call.getUpdatedAt());

		holder.numberText.setText(formattedNumber);

	}

	/**
	 * ViewHolder for a list view row which describes the layout and offsets to
	 * relevant widgets.
	 */
	public static class RecentCallHolder extends ListItemHolder {

		public TextView nameText;
		public TextView numberText;
		public TextView timeText;

		public View newCallDot;
		public ImageButton infoButton;
		public ImageView directionIcon;

	}

}
