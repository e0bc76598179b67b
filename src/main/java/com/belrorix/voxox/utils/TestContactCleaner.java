/*
 * Deletes the device contact that matches a fixed phone number: removeTestContact looks the number
 * up through PhoneLookup, takes the contact id from the first matching row only, and deletes every
 * raw contact with that contact id in one batch. The Context is stored, but only its
 * ContentResolver is used.
 */
package com.belrorix.voxox.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public final class TestContactCleaner {
    private final ContentResolver resolver;
    private Context context;

    public TestContactCleaner(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    public void removeTestContact() {
        findAndDeleteTestContact();
    }

    private void findAndDeleteTestContact() {
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode("1 555-555-0100"));

        Cursor cursor = resolver.query(lookupUri, new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        try {
            // With no match the cursor is empty and nothing is deleted; the finally block closes
            // the cursor after the row is handled.
            if (cursor.moveToFirst()) {
                int idIdx = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
                String id = cursor.getString(idIdx);
                deleteRawContacts(id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void deleteRawContacts(String contactId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}).build());
        try {
            // Failures of the batch, such as a provider error, are printed and swallowed, so
            // callers cannot tell whether anything was deleted.
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
