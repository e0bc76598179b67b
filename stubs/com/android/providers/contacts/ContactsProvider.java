/*
 * Stand-in for the phone's address book (the contacts provider, authority com.android.contacts):
 * an in-memory store of raw contacts and their data rows (name, phone, organization, photo), with
 * only the URIs and columns the app reads: data, data/phones, contacts/#/photo, phone_lookup/* and
 * raw_contacts. It starts empty; rows are what inserts (e.g. a test acting as the contact editor)
 * add. Each change is notified on the changed URI and on the contacts URI, as the phone's provider
 * notifies its observers. Registered by the tests' Application (TestVoxoxApp), not by the app's
 * manifest: on a device the phone's own provider holds this authority.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {
    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final int PHONES = 3;
    private static final int PHOTO = 4;
    private static final int PHONE_LOOKUP = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    /** Data rows with their contact id and display name (one contact per raw contact). */
    private static final String DATA_VIEW = "(SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
            + " r.contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
            + " d.data3 AS data3, d.data15 AS data15, (SELECT n.data1 FROM data n WHERE"
            + " n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
            + "' LIMIT 1) AS display_name FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
            + " WHERE r.deleted = 0)";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory, so a new provider instance starts with no rows,
        // unlike the phone's provider, which keeps its rows on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_type TEXT, account_name TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query(DATA_VIEW, projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query(phonesView(), projection, selection, selectionArgs, null, null, sortOrder);
            case PHOTO:
                return db.query("(SELECT data15 FROM " + DATA_VIEW + " WHERE mimetype = '"
                        + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "' AND contact_id = ?)",
                        projection, null, new String[]{uri.getPathSegments().get(1)}, null, null, null);
            case PHONE_LOOKUP:
                return phoneLookup(uri.getLastPathSegment(), projection);
            default:
                return null;
        }
    }

    private static String phonesView() {
        return "(SELECT _id, raw_contact_id, contact_id, display_name, data1 AS " + Phone.NUMBER + ", data2 AS "
                + Phone.TYPE + ", data3 AS " + Phone.LABEL + " FROM " + DATA_VIEW + " WHERE mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "')";
    }

    private Cursor phoneLookup(String number, String[] projection) {
        android.database.MatrixCursor result = new android.database.MatrixCursor(projection);
        Cursor phones = db.query(phonesView(), new String[]{"contact_id", Phone.NUMBER, "display_name"},
                null, null, null, null, null);
        try {
            while (phones.moveToNext()) {
                if (PhoneNumberUtils.compare(number, phones.getString(1))) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        String column = projection[i];
                        row[i] = ContactsContract.PhoneLookup._ID.equals(column) ? phones.getLong(0)
                                : ContactsContract.PhoneLookup.NUMBER.equals(column) ? phones.getString(1)
                                : ContactsContract.PhoneLookup.DISPLAY_NAME.equals(column) ? phones.getString(2) : null;
                    }
                    result.addRow(row);
                }
            }
        } finally {
            phones.close();
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                long id = db.insert("raw_contacts", "account_type", values);
                ContentValues contact = new ContentValues();
                // Each raw contact becomes its own contact because its row id is copied into
                // contact_id, whereas the phone's provider aggregates raw contacts into contacts.
                contact.put("contact_id", id);
                db.update("raw_contacts", contact, "_id = ?", new String[]{String.valueOf(id)});
                notifyChange(uri);
                return ContentUris.withAppendedId(uri, id);
            }
            case DATA: {
                long id = db.insert("data", null, values);
                notifyChange(uri);
                return ContentUris.withAppendedId(uri, id);
            }
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                String raws = "SELECT _id FROM raw_contacts" + (selection == null ? "" : " WHERE " + selection);
                db.execSQL("DELETE FROM data WHERE raw_contact_id IN (" + raws + ")",
                        selectionArgs == null ? new Object[0] : selectionArgs);
                int count = db.delete("raw_contacts", selection, selectionArgs);
                notifyChange(uri);
                return count;
            }
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws here, while the phone's provider updates raw contacts and data rows.
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given here, unlike the phone's provider, which reports one for each
        // contacts URI.
        return null;
    }
}
