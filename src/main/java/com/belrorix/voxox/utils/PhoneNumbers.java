/*
 * Normalizes and formats phone number strings using regex stripping, Android's phone pattern and
 * libphonenumber, and pulls the user part out of a SIP address. Formatting treats numbers without
 * a leading '+' as US numbers and falls back to Android's formatter when parsing fails. Every
 * method is static; only isLongerThanOwnNumber reads session state.
 */
package com.belrorix.voxox.utils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public final class PhoneNumbers {

    /**
     * Drops every non-digit and keeps the rightmost ten, e.g. "+1 (212) 555-0123" becomes
     * 12125550123 and then 2125550123; shorter input comes back whole, possibly empty.
     */
    public static String getLast10Digits(String s) {
        if (s == null) {
            return null;
        }

        s = s.replaceAll("[^0-9]", "");
        if (s.length() > 10) {
            s = s.substring(s.length() - 10);
        }
        return s;
    }

    public static String getLast15Digits(String s) {
        if (s == null) {
            return null;
        }

        s = s.replaceAll("[^0-9]", "");
        if (s.length() > 15) {
            s = s.substring(s.length() - 15);
        }
        return s;
    }

    /**
     * A '+' is kept wherever it appears, not only at the front.
     */
    public static String keepPlusAndDigits(String s) {
        if (s == null) {
            return null;
        }

        s = s.replaceAll("[^+0-9]", "");
        return s;
    }

    public static String digitsOnly(String s) {
        if (s == null) {
            return null;
        }

        s = s.replaceAll("[^0-9]", "");
        return s;
    }

    public static String formatForDisplay(String phoneNumber) {

        if (phoneNumber == null) {
            return null;
        }

        String formatted = keepPlusAndDigits(phoneNumber);
        formatted = formatPhone(formatted);
        return formatted;
    }

    public static String formatPhone(String phoneNumber) {

        // Strings that do not match Android's phone pattern are returned unchanged.
        boolean willBeChanged = isPhoneNumber(phoneNumber);
        if (false == willBeChanged) {
            return phoneNumber;
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String formattedPhoneNumber;
        try {
            if (phoneNumber.startsWith("+", 0) == false) {
                //  INFO: Assuming it is US number
                formattedPhoneNumber = phoneUtil.format(phoneUtil.parse(phoneNumber, "US"), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } else {
                //      INTERNATIONAL number
                formattedPhoneNumber = phoneUtil.format(phoneUtil.parse(phoneNumber, ""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }
        } catch (Exception noGo) {
            // Any parse or format failure falls back to Android's own formatting.
            formattedPhoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
        }

        return formattedPhoneNumber;
    }

    /**
     * Compares the digit count with the digits of the session's formatted country code, not a full
     * number: with a code of "+1", any input with two or more digits returns true.
     */
    public static boolean isLongerThanOwnNumber(String n) {
        if (TextUtils.isEmpty(n)) {
            return false;
        }

        String querable = PhoneNumbers.digitsOnly(n);
        if (querable.matches("[0-9]*")) {
            String own = PhoneNumbers.digitsOnly(SessionManager.INSTANCE.getFormattedCountryCode(VoxoxApp.getInstance()));
            return querable.length() > own.length();
        }
        return false;
    }

    public static boolean isPhoneNumber(String s) {
        return Patterns.PHONE.matcher(s).matches();
    }

    /**
     * Returns null unless the number starts with '+' and a positive code is found. Parse
     * exceptions are swallowed.
     */
    public static String getCountryCode(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        int countryCode = 0;
        if (true == phoneNumber.startsWith("+", 0)) {
            try {
                countryCode = phoneUtil.parse(phoneNumber, "").getCountryCode();
            } catch (NumberParseException noGo) {
            }
        }

        String result = null;
        if (countryCode > 0) {
            result = String.valueOf(countryCode);
        }
        return result;
    }

    public static boolean isLongEnough(String phoneNumber) {
        // Counts raw characters, so spaces and punctuation count toward the six.
        return phoneNumber.length() >= 6 ? true : false;
    }

    /**
     * Returns the text after the first "<sip:" up to the first '@', e.g. "<sip:alice@host>" gives
     * alice; null when the marker is absent. With no '@' the whole rest is returned, closing '>'
     * included.
     */
    public static String extractSipUser(String sipEnvelope) {
        if (sipEnvelope == null) {
            return null;
        }

        String result = null;
        int i = sipEnvelope.indexOf("<sip:");
        if (i >= 0) {
            String str = sipEnvelope.substring(i + "<sip:".length());
            String arr[] = str.split("@");
            if (arr != null && arr.length > 0) {
                result = arr[0];
            }
        }

        return result;
    }
}
