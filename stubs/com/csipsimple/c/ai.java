package com.csipsimple.c;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for CSipSimple's contact name helper under its obfuscated name (not served): the name of
 * the phone contact with this number, or the number itself.
 */
public final class ai {
    private ai() {
    }

    public static String a(String number, ContentResolver resolver) {
        Cursor c = null;
        try {
            c = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            // no contacts provider or no permission
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return number;
    }
}
