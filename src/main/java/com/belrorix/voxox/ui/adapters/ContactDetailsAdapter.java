/*
 * Binds rows of a PhoneNumberCursor to phone-number list items and can interleave header rows,
 * whose list positions are the keys of a sorted map. getCount adds the header count to the cursor
 * count, and getItemViewType marks header positions as type 0. getView, getItem and getItemId map
 * every other list position back to a cursor row through getCursorPosition. The header map is
 * rebuilt when a cursor is attached or swapped in, and when the registered ContactDetailsObserver
 * reports a change. Each bind gives the row new listeners for calling, messaging, the invite
 * dialog on long press, and a favorite toggle run through a ConditionalLoadTask.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrorix.voxox.internal.database.cursor.PhoneNumberCursor;
import com.belrorix.voxox.ui.contacts.ContactDetailsActivity;
import com.belrorix.voxox.ui.contacts.ContactsActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.http.ConditionalLoadTask;
import com.voicepass.R;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Adapter for the phone numbers shown on the contact details screen.
 */

public class ContactDetailsAdapter extends android.support.v4.widget.CursorAdapter {

	/**
	 * Receives the outcome of a background operation: success says whether it worked, and message
	 * carries text to show, which FavoriteResultCallback shows as a toast on failure.
	 */
	public interface ResultCallback {
		void onResult(boolean success, String message);
	}

	/**
	 * Static, so one throttle window is shared by every CallClickListener in the process, across
	 * rows and adapter instances; it starts at 0, so the first tap passes once elapsedRealtime
	 * reaches 1000 ms.
	 */
	private static long lastClickTime;

	private final Context context;

	private final LayoutInflater inflater;

	/**
	 * Registered on the current cursor so the header map is recomputed when its data changes;
	 * swapCursor unregisters it from the outgoing cursor.
	 */
	private DataSetObserver observer;

	private boolean detached;

	/**
	 * The order matters: the observer must exist before attachCursor runs, because attachCursor
	 * registers only a non-null observer; attachCursor also builds the first header map from c.
	 */
	public ContactDetailsAdapter(final Context context, final Cursor c, final int flags) {
		super(context, c, flags);

		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		createObserver();
		attachCursor(c);
	}

	public void detach() {
		detached = true;
	}

	private void createObserver() {
		observer = new ContactDetailsObserver(this);
	}

	/**
	 * Builds the header map from c and registers the observer on it; a null cursor leaves headers
	 * and registrations as they were. buildHeaders leaves c after its last row, which is harmless
	 * because getView moves the cursor with moveToPosition before each bind.
	 */
	private void attachCursor(final Cursor c) {
		if (c != null) {
			headers = buildHeaders(c);

			if (observer != null) {
				c.registerDataSetObserver(observer);
			}
		}
	}

	/**
	 * Unregistering must happen before super.swapCursor replaces getCursor(), or the outgoing
	 * cursor would keep the observer and go on calling back into this adapter; attachCursor then
	 * rebuilds headers for the new cursor, and the old cursor is returned unclosed.
	 */
	@Override
	public Cursor swapCursor(final Cursor c) {
		if (getCursor() != null) {
			if (observer != null) {
				getCursor().unregisterDataSetObserver(observer);
			}
		}

		final Cursor oldCursor = super.swapCursor(c);
		attachCursor(c);
		return oldCursor;
	}

	/**
	 * Inflates a number row and caches its subviews in a ContactViewHolder tag, so bindView and
	 * FavoriteClickListener can reach them without repeated lookups.
	 */
	@Override
	public View newView(final Context context, final Cursor cursor,
			final ViewGroup viewgroup) {

		final View v = inflater.inflate(R.layout.contact_details_item, null);
		final ContactViewHolder viewHolder = new ContactViewHolder();
		viewHolder.contactInfo = v
				.findViewById(R.id.contactListContactInfo);
		viewHolder.phoneNumber = (TextView) v
				.findViewById(R.id.ContactDetail_phoneNumber);
		viewHolder.numberType = (TextView) v
				.findViewById(R.id.ContactDetail_numberType);
		viewHolder.callType = (TextView) v.findViewById(R.id.ContactDetail_calltype);
		viewHolder.message = (TextView) v.findViewById(R.id.ContactDetail_message);
		viewHolder.favoriteButton = (ImageButton) v.findViewById(R.id.ContactDetail_favorite);
		viewHolder.favoriteProgress = (ProgressBar) v.findViewById(R.id.favorite_progressbar);
		viewHolder.callButton = (ImageButton) v.findViewById(R.id.ContactDetail_call);
		viewHolder.phoneIconLayout = (LinearLayout) v.findViewById(R.id.ContactDetail_phoneiconLayout);
		viewHolder.messageIconLayout = (LinearLayout) v.findViewById(R.id.ContactDetail_messageiconlayout);
		viewHolder.sendButton = (ImageButton) v.findViewById(R.id.ContactDetail_send_message);
		
		v.setTag(viewHolder);

		return v;
	}

	/**
	 * Replaces CursorAdapter.getView so that positions that are header keys get header views,
	 * while all other positions are bound from the cursor row given by getCursorPosition. A
	 * recycled convertView is reused as it is, which relies on the two view types keeping header
	 * views and number views apart.
	 */
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		View v;
		if (isHeaderPosition(position)) {
			v = convertView;
			if (v == null) {
				v = newHeaderView(this.context, getItem(position), parent);
			}

			bindHeader(v, this.context, getItem(position));
		} else {
			// The cursor must sit on the row before newView and bindView read it; a failed move
			// means the position and the cursor count disagree, so the method throws instead of
			// binding the wrong row.
			if (!getCursor().moveToPosition(getCursorPosition(position))) {
				throw new IllegalStateException("couldn't move cursor to position " + position);
			}
			v = convertView;
			if (v == null) {
				v = newView(this.context, getCursor(), parent);
			}

			Cursor c = getCursor();

			bindView(v, context, c);
		}

		return v;
	}

	/**
	 * Header items are the map values, so they must be Strings, and the view must come from
	 * newHeaderView so that it carries a HeaderViewHolder tag.
	 */
	protected void bindHeader(View v, Context context, Object item) {
		String text = (String) item;

		HeaderViewHolder viewHolder = (HeaderViewHolder) v.getTag();
		viewHolder.separatorText.setText(text);
	}

	protected View newHeaderView(Context context, Object item, ViewGroup parent) {
		HeaderViewHolder viewHolder = new HeaderViewHolder();
		View v = inflater.inflate(R.layout.contact_details_header, null);
		viewHolder.separator = v.findViewById(R.id.separator);
		viewHolder.separatorText = (TextView) v
				.findViewById(R.id.separatorText);
		viewHolder.topDivider = v.findViewById(R.id.topDivider);
		v.setTag(viewHolder);

		return v;
	}

	/**
	 * Reads the row values from the PhoneNumberCursor at its current position and formats the
	 * display number. It also resets the favorite and call controls, and attaches new listeners
	 * that capture this row's values, so a recycled view never acts on an earlier row. The cursor
	 * must be a PhoneNumberCursor or the cast throws.
	 */
	@Override
	public void bindView(final View view, final Context context,
			final Cursor cursor) {

		final PhoneNumberCursor c = (PhoneNumberCursor) cursor;

		final boolean notMobileType = c.isNotMobileType();

		final ContactViewHolder viewHolder = (ContactViewHolder) view.getTag();
		// The extra contact info is shown only for non-mobile numbers.
		viewHolder.contactInfo.setVisibility(notMobileType ? View.VISIBLE
				: View.GONE);

		String phoneNumber = c.getDisplayNumber();
		final int numberID = c.getId();
		final int cmGroup = c.getCmGroup();
		boolean favoriteNumber = c.isFavorite();
		boolean isDIDNumber = c.isDidNumber();

		// Format the phone number nicely.
		String formattedPhoneNumber = "";
		// An empty or null number shows an empty string and is not passed to the formatter.
		if (!TextUtils.isEmpty(phoneNumber)) {
			formattedPhoneNumber = PhoneNumbers.formatForDisplay(phoneNumber);
		}
		viewHolder.phoneNumber.setText(formattedPhoneNumber);

		// set call type and message 
		if(isDIDNumber){
			viewHolder.callType.setText(R.string.calldetail_phonecall_type);
			viewHolder.message.setText(R.string.calldetail_message_type);
		}

		// display the number type
		if(viewHolder.numberType.getText().toString().contains("-")){
			viewHolder.numberType.setText(viewHolder.numberType.getText().toString());
		}
		else{
			// Otherwise the cursor label is shown, or the default type string when the label is
			// null; type text that already contains a dash is kept by the branch above.
			String label = c.getLabel() == null ? this.context.getString(R.string.info_default_number_type) : c.getLabel();
			viewHolder.numberType.setText(label);
		}
		
		// These resets undo state left by an earlier bind of a recycled view, such as a progress
		// bar still showing from a favorite request.
		viewHolder.callButton.setEnabled(true);
		viewHolder.favoriteButton.setSelected(favoriteNumber);
		viewHolder.favoriteButton.setVisibility(View.VISIBLE);
		viewHolder.favoriteProgress.setVisibility(View.GONE);
		if(favoriteNumber){
			viewHolder.favoriteButton.setImageResource(R.drawable.contact_favorite_active);
		}else{
			viewHolder.favoriteButton.setImageResource(R.drawable.contact_favorite);
		}

		if(isDIDNumber){
			viewHolder.sendButton.setImageResource(R.drawable.contact_message);
		}else{
			viewHolder.sendButton.setImageResource(R.drawable.contact_message);
		}
		
		// make the favorite button toggle the favorite status and trigger
		// sync and update.
		viewHolder.favoriteButton.setOnClickListener(new FavoriteClickListener(
				numberID, favoriteNumber, context, PhoneNumbers.digitsOnly(formattedPhoneNumber), view));

		// The call, message and long-press listeners get the raw display number, while the
		// favorite listener above gets only the digits of the formatted number.
		viewHolder.phoneIconLayout.setOnClickListener(new CallClickListener(context, phoneNumber));
		// The message icon layout and the send button open the same messaging target.
		viewHolder.messageIconLayout.setOnClickListener(new MessageClickListener(context, cmGroup, phoneNumber));
		viewHolder.sendButton.setOnClickListener(new MessageClickListener(context, cmGroup, phoneNumber));
		viewHolder.callButton.setOnClickListener(new CallClickListener(context, phoneNumber));
		
		viewHolder.phoneIconLayout.setOnLongClickListener(new ContactLongClickListener(context, phoneNumber));
		viewHolder.callButton.setOnLongClickListener(new ContactLongClickListener(context, phoneNumber));

	}

	/**
	 * Keys are the list positions of header rows and values are their header text; the sorted
	 * order lets getCursorPosition stop at the first key above a position. The field is null until
	 * a non-null cursor is attached, and it is package-private so that ContactDetailsObserver can
	 * replace or clear it.
	 */
	SortedMap<Integer, Object> headers;

	/**
	 * Walks the cursor from its current position to its end and returns a new map that replaces
	 * headers, leaving the cursor after its last row.
	 */
	protected TreeMap<Integer, Object> buildHeaders(final Cursor cursor) {
		final TreeMap<Integer, Object> headers = new TreeMap<Integer, Object>();

		boolean hasNotMobileType = false;
		boolean hasMobileType = false;

		PhoneNumberCursor c = (PhoneNumberCursor) cursor;

		while (cursor.moveToNext()) {
			if (c.isNotMobileType()) {
				if (!hasNotMobileType) {
					hasNotMobileType = true;
				}
			} else {
				if (!hasMobileType) {
					hasMobileType = true;
				}
			}
		}

		return headers;
	}

	/**
	 * Type 0 is the header type that getItemViewType reports.
	 */
	protected boolean isHeaderPosition(final int position) {
		return getItemViewType(position) == 0;
	}

	/**
	 * Each header key at or before position puts the list one slot ahead of the cursor, so those
	 * keys are subtracted. Example: with headers at 0 and 3, position 4 counts both keys and maps
	 * to cursor row 2, while position 1 counts only key 0 and maps to row 0.
	 */
	protected int getCursorPosition(final int position) {
		int offset = 0;
		for (final Integer header : headers.keySet()) {
			if (position >= header) {
				++offset;
			} else {
				break;
			}
		}

		return position - offset;
	}

	/**
	 * Header positions return their header text; other positions return CursorAdapter's item for
	 * the mapped row, which is the cursor moved to that row.
	 */
	@Override
	public Object getItem(final int position) {
		if (isHeaderPosition(position)) {
			return headers.get(position);
		}

		return super.getItem(getCursorPosition(position));
	}

	/**
	 * A header row uses its list position as its id; other rows use CursorAdapter's id for the
	 * mapped row, which is read from the cursor's row-id column.
	 */
	@Override
	public long getItemId(final int position) {
		if (isHeaderPosition(position)) {
			return position;
		}

		return super.getItemId(getCursorPosition(position));
	}

	/**
	 * This is the number of cursor rows plus one per header, and a null header map counts as zero.
	 * With 3 rows and headers at 0 and 3, the count is 5.
	 */
	@Override
	public int getCount() {
		int count = super.getCount();
		count += (headers == null) ? 0 : headers.size();
		return count;
	}

	/**
	 * There are two view types, header (0) and number row (1), so the list recycles each kind
	 * separately.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(final int position) {
		return headers.containsKey(position) ? 0 : 1;
	}

	/**
	 * Starts a call through the hosting ContactDetailsActivity, so context must be that activity
	 * or the cast throws.
	 */
	public static class CallClickListener implements View.OnClickListener {

		private final Context context;

		private final String phoneNumber;

		/**
		 * Constructor.
		 * 
		 * @param context
		 *            context to start a new intent.
		 * @param phoneNumber
		 *            phone number from the view.
		 */
		public CallClickListener(final Context context, final String phoneNumber) {
			this.context = context;
			this.phoneNumber = phoneNumber;
		}

		/**
		 * Starts a call when a contact phone number is selected.
		 */
		public void onClick(View v) {
			// Prevent from click flooding.
			if (SystemClock.elapsedRealtime() - lastClickTime >= 1000L) {
				// A tap less than 1000 ms after the last accepted one is dropped. With an accepted
				// tap at 5000 ms, a tap at 5600 ms is ignored, and one at 6000 ms or later goes
				// through and becomes the new reference.
				lastClickTime = SystemClock.elapsedRealtime();
				AnalyticsTracker.getInstance().startCall(false, phoneNumber, AnalyticsTracker.CallSource.CONTACT_DETAILS_NUMBER_LIST_CALL_BUTTON);
				((ContactDetailsActivity)context).startSipService(phoneNumber);
			}
		}
	}
	/**
	 * Toggles one row's favorite status. It keeps the row view from bind time, not the clicked
	 * view, to reach its ContactViewHolder, and favorite is the status at bind time, which is sent
	 * to the task as it stands.
	 */
	public static class FavoriteClickListener implements View.OnClickListener {

		private Context context;
		private boolean favorite;
		/**
		 * Holds the row's number id from the cursor's getId; FavoriteResultCallback passes it to
		 * ContactManager.updateFavorite on success.
		 */
		final int contactId;
		final ContactsActivity.ContactsListFragment.ContactsFilter listType;
		/**
		 * The digits of the formatted number, as built in bindView.
		 */
		private final String phoneNumber;
		private View v;

		/**
		 * Constructor.
		 * 
		 * @param context
		 *            context to start a new intent.
		 * @param phoneNumber
		 *            phone number from the view.
		 * @param numberID
		 *            number ID for favorites.
		 */
		public FavoriteClickListener(int numberID, boolean isFavoriteNumber, Context context,
				final String phoneNumber, View v) {
			this.contactId = numberID;
			// The target list is the opposite of the current status: a favorite number targets
			// ALL, any other FAVORITE. FavoriteResultCallback passes it to updateFavorite.
			this.listType = isFavoriteNumber ? ContactsActivity.ContactsListFragment.ContactsFilter.ALL : ContactsActivity.ContactsListFragment.ContactsFilter.FAVORITE;
			this.phoneNumber = phoneNumber;
			this.context = context;
			this.favorite = isFavoriteNumber;
			this.v = v;

		}

		/**
		 * Makes the phone numbers as favorites or removes them from favorites.
		 */
		public void onClick(View view) {
			// Hides the button and shows the progress bar; FavoriteResultCallback, which the task
			// receives along with the digits-only number and the current flag, puts the button
			// back.
			final ContactViewHolder viewHolder = (ContactViewHolder)v.getTag();
			viewHolder.favoriteButton.setVisibility(View.GONE);
			viewHolder.favoriteProgress.setVisibility(View.VISIBLE);
			new ConditionalLoadTask(context, phoneNumber, favorite,
					new FavoriteResultCallback(this, viewHolder)).execute();
		}
	}

	/**
	 * Opens UniversalMessagingActivity for the number and chat group, then finishes the current
	 * screen, so context must be an Activity.
	 */
	public static class MessageClickListener implements
			View.OnClickListener {

		private final Context context;

		private final String phoneNumber;

		private final int cmGroup;

		/**
		 * Constructor.
		 * 
		 * @param context
		 *            context to start a new intent.
		 * @param phoneNumber
		 *            phone number from the view.
		 * @param cmGroup
		 *            chat message group ID for the view.
		 */
		public MessageClickListener(final Context context, final int cmGroup,
				final String phoneNumber) {
			this.context = context;
			this.cmGroup = cmGroup;
			this.phoneNumber = phoneNumber;
		}

		/**
		 * Class to launch the UniversalMessagingActivity when a chatGroup is
		 * clicked.
		 */
		public void onClick(final View v) {
			final Intent intent = new Intent(context,
					UniversalMessagingActivity.class);
			intent.putExtra("ContactPhoneNumber", phoneNumber);
			intent.putExtra("ContactCMGroup", cmGroup);
			// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
			// UniversalMessagingActivity in the task, so another copy is not stacked on top of it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			((Activity)context).finish();
		}
	}
	
	/**
	 * A long press opens the invite dialog of the hosting ContactDetailsActivity, so context must
	 * be that activity.
	 */
	public static class ContactLongClickListener implements View.OnLongClickListener {

		private final String phoneNumber;
		private Context context;

		/**
		 * Constructor.
		 *
		 * @param context
		 *            context to start a new intent.
		 * @param phoneNumber
		 *            phone number from the view.
		 */
		public ContactLongClickListener(Context context, final String phoneNumber) {
			this.phoneNumber = phoneNumber;
			this.context = context;
		}

		@Override
		public boolean onLongClick(View v) {
			((ContactDetailsActivity) context).showInviteDialog(phoneNumber);
			// Returning true consumes the long press, so the view's click listener does not also
			// fire.
			return true;
		}

	}
	
	/**
	 * The tag of the header views built by newHeaderView; bindHeader writes only separatorText.
	 */
	public static class HeaderViewHolder {

		public View separator;

		public TextView separatorText;

		public View topDivider;
	}

	/**
	 * The tag of the number rows built by newView, read by bindView and by FavoriteClickListener.
	 */
	public static class ContactViewHolder {

		/**
		 * Items for the Contacts list on ContactListItem.
		 */
		public View contactInfo;

		/**
		 * Items for the Contacts list on ContactListItem.
		 */
		public TextView phoneNumber;

		/**
		 * Items for the Contacts list on ContactListItem.
		 */
		public TextView numberType;
		
		public TextView callType;
		
		public TextView message;
		
		public ImageButton callButton;
		
		public ImageButton sendButton;

		/**
		 * Button to make the contact as Favorite.
		 */
		public ImageButton favoriteButton;
		
		/**
		 * Progress bar to display favorite status.
		 */
		public ProgressBar favoriteProgress;

		/**
		 * Layout for call  of ContactsListItem.
		 */
		public LinearLayout phoneIconLayout;

		/**
		 * Layout for message of ContactsListItem.
		 */
		public LinearLayout messageIconLayout;
	}
}
