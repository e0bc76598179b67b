/*
 * Lists a contact's fax numbers for SendFaxActivity, which also serves as the selection listener.
 * loadNumbers fills the list from a PhoneNumberCursor, keeping only non-mobile rows, and falls
 * back to a single defaultNumber row when none qualify. addNewNumber appends a blank row in edit
 * mode, which getView renders as an input field. FaxEditorActionListener later stores the typed
 * number, clears edit mode and selects that row. The selected position shows a selection image and
 * is changed through setSelectedPosition, which redraws the list.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.internal.database.cursor.PhoneNumberCursor;
import com.belrorix.voxox.ui.messages.SendFaxActivity;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter listing a contact's fax numbers, with an optional row for entering a new number.
 */

public class FaxNumberAdapter extends BaseAdapter {

	/**
	 * A mutable row model: number is the text shown or sent, and editing picks the input layout in
	 * getView; FaxEditorActionListener changes both in place.
	 */
	public class FaxNumber {

		public boolean editing;
		public String number;

		public FaxNumber(final String number, final boolean editing) {

			this.number = number;
			this.editing = editing;

		}

	}

	/**
	 * Implemented by SendFaxActivity, because the constructor assigns the activity to
	 * selectListener; it is called with the committed number.
	 */
	public interface FaxNumberSelectListener {
		public void onSelected(final String number);
	}

	/**
	 * Holds parent context.
	 */
	Context context;

	private final LayoutInflater inflater;

	/***
	 * List of Numbers associated with parent context.
	 * 
	 * Format:
	 * 
	 * Label (boolean) String
	 */
	private List<FaxNumber> numbers;

	/**
	 * Package-private so that FaxEditorActionListener can report a committed number.
	 */
	FaxNumberSelectListener selectListener;

	private String defaultNumber;

	/**
	 * A value of -1 means no row shows the selection image.
	 */
	private int selectedPosition = -1;

	public FaxNumberAdapter(final SendFaxActivity context,
			final Cursor cursor, final String defaultNumber) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		numbers = new ArrayList<FaxNumber>();
		this.context = context;
		this.selectListener = context;
		this.defaultNumber = defaultNumber;
		loadNumbers(cursor);

	}

	/**
	 * Replaces the list and reads the cursor from its current position. Only isNotMobileType rows
	 * are kept: DID numbers are formatted with formatPhone, and all others are reduced to digits.
	 * With a null cursor or no qualifying rows, the list holds one non-editing row with
	 * defaultNumber.
	 */
	protected void loadNumbers(final Cursor cursor) {
		final PhoneNumberCursor c = (PhoneNumberCursor) cursor;
		numbers = new ArrayList<FaxNumber>();
		if (cursor != null) {
			while (c.moveToNext()) {
				if (c.isNotMobileType()) {
					String phoneNumber = c.getDisplayNumber();

					if (c.isDidNumber()) {
						if (phoneNumber != null) {
							phoneNumber = PhoneNumbers
									.formatPhone(phoneNumber);
						}

						FaxNumber phoneNumberInfo = new FaxNumber(
								PhoneNumbers.formatPhone(phoneNumber), false);
						numbers.add(phoneNumberInfo);
					} else {
						phoneNumber = PhoneNumbers.digitsOnly(phoneNumber);
						FaxNumber phoneNumberInfo = new FaxNumber(phoneNumber,
								false);
						numbers.add(phoneNumberInfo);
					}
				}
			}
		}

		if (numbers.size() == 0) {
			numbers.add(new FaxNumber(defaultNumber, false));
		}

	}

	/**
	 * Returns number of elements in adapter.
	 */
	public int getCount() {
		return numbers.size();
	}

	/**
	 * Returns the FaxNumber for given position.
	 */
	public FaxNumber getFaxNumber(final int position) {
		return numbers.get(position);
	}

	/**
	 * Returns the item for given position.
	 */
	public Object getItem(final int position) {
		return getFaxNumber(position);
	}

	/**
	 * Returns the view id for the current item.
	 */
	public long getItemId(final int position) {
		// Ids are just list positions.
		return position;
	}

	/**
	 * Returns the created view based on given item.
	 */
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		final FaxNumber fax = getFaxNumber(position);

		View returnView;
		if (fax.editing) {
			View viewToUse;
			// The adapter reports a single view type, so the list may offer a recycled view of the
			// other layout; that view is reused only if it holds this layout's field, otherwise a
			// new one is inflated.
			if (convertView == null || convertView.findViewById(
					R.id.ContactFaxNumberAdapter_add_newfax_phoneNumber) == null) {
				final View v = inflater.inflate(
						R.layout.add_new_fax_number_item, parent, false);
				viewToUse = v;

			} else {
				viewToUse = convertView;
			}

			final EditText editText = (EditText) viewToUse
					.findViewById(R.id.ContactFaxNumberAdapter_add_newfax_phoneNumber);

			editText.setOnFocusChangeListener(new FaxEditFocusListener(this, editText));

			// Focus is requested on every render of an edit row; when focus changes,
			// FaxEditFocusListener shows the keyboard.
			editText.requestFocus();

			if (editText != null) {
				// A new listener on each render captures this row's FaxNumber and position.
				editText.setOnEditorActionListener(new FaxEditorActionListener(this, editText, fax, position));
			}

			returnView = viewToUse;

		} else {
			/* Initialize the views */
			final View v;
			if (convertView == null || convertView.findViewById(
					R.id.ContactFaxNumberAdapter_phoneNumber) == null) {
				v = inflater.inflate(R.layout.fax_number_details_item, parent, false);
			} else {
				v = convertView;
			}

			final TextView phone = (TextView) v
					.findViewById(R.id.ContactFaxNumberAdapter_phoneNumber);
			phone.setText(fax.number);

			PhoneNumbers.formatPhone(phone.getText().toString());

			final ImageView selectedView = (ImageView) v
					.findViewById(R.id.ContactFaxNumberAdapter_fax_number_selected);

			// INVISIBLE keeps the image's space, so numbers stay aligned whether or not they are
			// selected.
			if (selectedPosition == position) {
				selectedView.setVisibility(View.VISIBLE);
			} else {
				selectedView.setVisibility(View.INVISIBLE);
			}

			returnView = v;

		}

		return returnView;
	}

	public void setSelectedPosition(final int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void addNewNumber() {
		// The empty text and the editing flag make getView show an input field for this row.
		numbers.add(new FaxNumber("", true));
		notifyDataSetChanged();
	}

}
