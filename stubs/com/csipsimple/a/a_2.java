package com.csipsimple.a;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.csipsimple.api.k;

/**
 * Stand-in for CSipSimple's CallerInfo under its obfuscated name (not served): the phone contact
 * behind a SIP contact, looked up by its user part in the contacts provider.
 * b: a contact was found; d: its name; g: number type; h: number label; l: contact URI.
 */
public class a_2 {
    public boolean b;
    public String d;
    public int g;
    public String h;
    public Uri l;

    public static a_2 a(Context context, String sipContact) {
        a_2 info = new a_2();
        String number = k.a(sipContact).b;
        if (TextUtils.isEmpty(number)) {
            return info;
        }
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = null;
        try {
            c = context.getContentResolver().query(lookup, new String[]{ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.TYPE,
                    ContactsContract.PhoneLookup.LABEL}, null, null, null);
            if (c != null && c.moveToFirst()) {
                info.b = true;
                info.l = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0));
                info.d = c.getString(1);
                info.g = c.getInt(2);
                info.h = c.getString(3);
            }
        } catch (RuntimeException e) {
            // no contacts provider or no permission: the caller stays unknown
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return info;
    }
}
