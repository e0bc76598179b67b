/*
 * Checks username and password input and returns a string resource id naming the error, or -1 when
 * the input passes. validateUsername trims first, and both username checks allow 2 to 50
 * characters. The password checks never trim, and only checkPasswordLength enforces the
 * 5-character minimum.
 */
package com.belrorix.voxox.utils.query;

import android.text.TextUtils;

import com.voicepass.R;

public final class InputValidator {

	public static String trimText(String str) {
		return str.trim();
	}


	/**
	 * Does not trim, so " a " counts as 3 characters. It passes here, yet fails validateUsername,
	 * which trims it down to 1 character.
	 */
	public static int checkUsernameLength(String userName) {
		if (userName.length() < 2) {
			return R.string.error_invalid_user_name_to_short;
		} else if (userName.length() > 50) {
			return R.string.error_invalid_user_name_to_long;
		}
		return -1;
	}
	
	public static String trimUsername(String username) {
		return username.trim();
	}

	/**
	 * A null argument throws inside trimUsername, before the empty check is reached.
	 */
	public static int validateUsername(String userName) {

		userName = trimUsername(userName);

		// Validate username
		if (TextUtils.isEmpty(userName)) {
			return R.string.error_enter_username;

		}
		if (userName.length() < 2) {
			return R.string.error_invalid_user_name_to_short;
		} else if (userName.length() > 50) {
			return R.string.error_invalid_user_name_to_long;
		}
		return -1;
	}

	public static String normalizePassword(String password) {
		return password;
	}

	/**
	 * The bounds are inclusive: 5 and 50 characters pass, while 4 and 51 fail.
	 */
	public static int checkPasswordLength(String password) {

		password = normalizePassword(password);

		if (password.length() < 5) {
			return R.string.error_invalid_password_to_short;
		} else if (password.length() > 50) {
			return R.string.error_invalid_password_to_long;
		}
		return -1;
	}

	public static String normalizePasswordField(String password) {
		return password;
	}

	/**
	 * There is no minimum length here, so a one-character password passes. Null or empty input
	 * returns error_enter_password, because TextUtils.isEmpty treats null as empty.
	 */
	public static int validatePassword(String password) {

		password = normalizePasswordField(password);

		if (TextUtils.isEmpty(password)) {
			return R.string.error_enter_password;
		} else if (password.length() > 50) {
			return R.string.error_invalid_password_to_long;
		}
		return -1;
	}
}
