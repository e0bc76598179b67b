/*
 * Test helpers that write a contact straight into the contacts provider, run the app's
 * address-book import synchronously, and open ContactDetailsActivity with the extras the contacts
 * list uses. Tests call addContact before importAddressBook, since the import reads the provider,
 * and pass the returned id to details.
 */
package com.belrorix.voxox.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.services.ProcessAddressBookContactsIntentService;
import com.belrorix.voxox.ui.contacts.ContactDetailsActivity;

import org.robolectric.Robolectric;

/**
 * Test helpers: adds contacts to the phone's address book as a contact editor would, has the app
 * import them, and opens a contact's details.
 */
public final class AddressBook {

    private AddressBook() {
    }

    /** Adds a contact with one phone number; returns its contact id. */
    public static long addContact(String name, String number, int type) {
        ContentResolver resolver = VoxoxApp.getInstance().getContentResolver();
        // An empty raw contact is inserted first; its id links the name and phone data rows below.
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
        // The value returned is the raw contact's id, which callers pass to details.
        return rawId;
    }

    /** Runs the address book import the app starts after login. */
    public static void importAddressBook(Application app) {
        ContactManager.INSTANCE.startLoadUsersContacts(app);
        // The import's start is taken from the queue, checked to be the address-book service, then
        // run in place with handleIntent, so the import is done when this returns.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ProcessAddressBookContactsIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ProcessAddressBookContactsIntentService.class, started).handleIntent();
    }

    /** The contact's details, opened as the contacts list opens them. */
    public static ContactDetailsActivity details(long id) {
        // The id goes in as an int under both AndroidId and CommonGroup.
        Intent open = new Intent(VoxoxApp.getInstance(), ContactDetailsActivity.class)
                .putExtra("AndroidId", (int) id).putExtra("CommonGroup", (int) id);
        // setup drives the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(ContactDetailsActivity.class, open).setup().get();
    }
}
