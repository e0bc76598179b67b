package com.belrorix.voxox.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.belrorix.voxox.internal.VoxoxApp;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helpers: adds contacts to the phone's address book as a contact editor would, gives each
 * test a fresh app database, and waits for work the app hands to background threads.
 */
public final class AddressBook {

    private AddressBook() {
    }

    /** Adds a contact with one phone number; returns its contact id. */
    public static long addContact(String name, String number, int type) {
        ContentResolver resolver = VoxoxApp.getInstance().getContentResolver();
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long rawId = ContentUris.parseId(raw);
        ContentValues nameRow = new ContentValues();
        nameRow.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        nameRow.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        nameRow.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, nameRow);
        ContentValues phoneRow = new ContentValues();
        phoneRow.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        phoneRow.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phoneRow.put(Phone.NUMBER, number);
        phoneRow.put(Phone.TYPE, type);
        resolver.insert(ContactsContract.Data.CONTENT_URI, phoneRow);
        return rawId;
    }

    /** The database helper is a process-wide singleton: each test starts from a new one. */
    public static void freshDatabase() throws Exception {
        Field field = Class.forName("com.belrorix.voxox.internal.database.DatabaseHelper").getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The text of the last toast the app showed (its toasts carry their own view). */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(com.voicepass.R.id.text_toast_custom)).getText().toString();
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
