/*
 * Wraps a phone numbers query cursor. Besides reading the current row, it can collect a formatted
 * display number from every row. The list methods move the cursor through all rows and then return
 * it to where it was, so they change the shared position while they run. Type and is_voxox codes
 * become booleans through fixed values and an enum ordinal.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.utils.PhoneNumbers;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberCursor extends CursorWrapper {
	/**
	 * Indices are looked up after super(cursor) has run. -1 means the column is absent.
	 */
	private final int idIndex = getColumnIndex("_id");
	private final int androidIdIndex = getColumnIndex("android_id");
	private final int cmGroupIndex = getColumnIndex("cm_group");
	private final int displayNumberIndex = getColumnIndex("display_number");
	private final int voxoxUserIdIndex = getColumnIndex("voxox_userid");
	private final int labelIndex = getColumnIndex("label");
	private final int isVoxoxIndex = getColumnIndex("is_voxox");
	private final int isFavoriteIndex = getColumnIndex("is_favorite");
	private final int typeIndex = getColumnIndex("type");
	private final int numberIndex = getColumnIndex("number");
	private final int nameIndex = getColumnIndex("name");

	public PhoneNumberCursor(Cursor cursor) {
		super(cursor);
	}

	public int getId() {
		return idIndex > -1 ? getInt(idIndex) : 0;
	}

	public int getAndroidId() {
		return androidIdIndex > -1 ? getInt(androidIdIndex) : 0;
	}

	public int getCmGroup() {
		return cmGroupIndex > -1 ? getInt(cmGroupIndex) : 0;
	}

	public String getDisplayNumber() {
		return displayNumberIndex > -1 ? getString(displayNumberIndex) : "";
	}

	public String getLabel() {
		return labelIndex > -1 ? getString(labelIndex) : "";
	}

	public boolean isDidNumber() {
		// Matches the stored value against the ordinal of DID_NUMBER, so the order of
		// PhoneNumber.ContactKind decides the result.
		return isVoxoxIndex > -1 && getInt(isVoxoxIndex) == PhoneNumber.ContactKind.DID_NUMBER.ordinal();
	}

	public boolean isFavorite() {
		return isFavoriteIndex > -1 && getInt(isFavoriteIndex) > 0;
	}

	public List<String> getFormattedNumbers() {
		// Saved so the caller's row is restored afterward. A value of -1, before the first row, is
		// restored by moveToPosition(-1).
		int position = getPosition();

		List<String> numbers = new ArrayList<String>();
		// On an empty cursor, moveToFirst fails and an empty list is returned.
		if (moveToFirst()) {
			while (!isAfterLast()) {
				numbers.add(PhoneNumbers.formatPhone(getDisplayNumber()));
				moveToNext();
			}
		}

		moveToPosition(position);

		return numbers;
	}

	public List<String> getFormattedNumbersWithDid() {
		// Walks all rows like getFormattedNumbers, checking isDidNumber on each before adding that
		// row's formatted display number.
		int position = getPosition();

		List<String> numbers = new ArrayList<String>();
		if (moveToFirst()) {
			while (!isAfterLast()) {
				if (isDidNumber()) {
					numbers.add(PhoneNumbers.formatPhone(getDisplayNumber()));
				} else {
					numbers.add(PhoneNumbers.formatPhone(getDisplayNumber()));
				}
				moveToNext();
			}
		}

		moveToPosition(position);

		return numbers;
	}

	public boolean isNotMobileType() {
		return !isMobileType();
	}

	// 2 is the mobile phone type
	public boolean isMobileType() {
		return getType() == 2;
	}

	/**
	 * A missing type column defaults to 1, so isMobileType is then false.
	 */
	private int getType() {
		return typeIndex > -1 ? getInt(typeIndex) : 1;
	}
}
