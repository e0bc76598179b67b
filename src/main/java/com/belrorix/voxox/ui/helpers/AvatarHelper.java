/*
 * Turns names into one- or two-letter avatar text, falling back to "UN". It also swaps a row's
 * picture for that text.
 */
package com.belrorix.voxox.ui.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.ui.adapters.ListItemHolder;

/**
 * Letter avatars: the text shown in place of a contact photo.
 */
public final class AvatarHelper {

	private static final String UNKNOWN_INITIALS = "UN";

	private AvatarHelper() {
	}

	/**
	 * The first letters of the name's first two words, upper-cased. A name that does not start
	 * with a letter A-Z gives "UN"; a second word that does not gives only the first letter.
	 */
	public static String getInitials(String name, Context context) {
		// Null, empty or all-whitespace names get the default.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
			return getDefaultInitials(context);
		}
		// For example, "  john  smith " becomes ["JOHN", "SMITH"], giving "JS"; "ann 3rd" gives
		// "A"; "7eleven" gives "UN".
		String[] words = name.trim().toUpperCase().split("\\s+");
		char first = words[0].charAt(0);
		// Only ASCII A-Z passes; an accented or non-Latin first letter gives the default.
		if (first < 'A' || first > 'Z') {
			return getDefaultInitials(context);
		}
		if (words.length > 1) {
			char second = words[1].charAt(0);
			if (second >= 'A' && second <= 'Z') {
				return "" + first + second;
			}
		}
		return String.valueOf(first);
	}

	public static String getDefaultInitials(Context context) {
		return UNKNOWN_INITIALS;
	}

	/** The initials of the contact name known for the number. */
	public static String getAvatarText(String number, Context context) {
		// The name comes from ContactManager for the number, then follows the same rules as
		// getInitials.
		return getInitials(ContactManager.INSTANCE.getDisplayName(number, context), context);
	}

	/** Hides the holder's picture and shows the name's initials in its place. */
	public static void showLetterAvatar(Context context, ListItemHolder holder, String name) {
		holder.icon.setVisibility(View.GONE);
		holder.label.setVisibility(View.VISIBLE);
		holder.label.setText(getInitials(name, context));
	}
}
