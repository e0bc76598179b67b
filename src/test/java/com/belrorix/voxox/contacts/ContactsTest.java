/*
 * Drives the contacts screens under Robolectric. Contacts are written into the device address book
 * with addContact and copied into the app with importAddressBook, or by the app's own delayed
 * import. They are then checked through ContactsActivity, ContactDetailsActivity and
 * SendContactActivity. The helpers rows and names unwrap the list adapter and read each row's
 * display name, waiting first because the list fills asynchronously. The import has to run before
 * an activity is built for its list to show the new contacts.
 */
package com.belrorix.voxox.contacts;

import static com.belrorix.voxox.contacts.AddressBook.addContact;
import static com.belrorix.voxox.Fixtures.await;
import static com.belrorix.voxox.contacts.AddressBook.importAddressBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.ui.contacts.ContactDetailsActivity;
import com.belrorix.voxox.ui.contacts.ContactsActivity;
import com.belrorix.voxox.ui.contacts.SendContactActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts tab: the address book is brought in, listed, searched, opened and sent as a card.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * The Robolectric application, fetched afresh for each test and passed wherever a Context is
     * needed.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears the shared fixture state before the application is fetched, so contacts added by
        // one test never reach the next.
        Fixtures.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the adapter that holds only contact rows. When the list has header or footer views
     * it is wrapped in a HeaderViewListAdapter, whose count would include them, so the inner
     * adapter is returned instead.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static List<String> names(final ListView list) throws Exception {
        // Blocks until an adapter is set and holds at least one row, so this helper suits only
        // lists that are expected to be non-empty.
        await(() -> list.getAdapter() != null && rows(list).getCount() > 0);
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = rows(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view. This binds every position in order
            // and lets the display name be read without the list being laid out.
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.contactListContactDisplayName)).getText().toString());
        }
        return names;
    }

    @Test
    public void addressBookIsImportedAndListed() throws Exception {
        // The returned id is the device contact id that the details screen later receives as its
        // extra.
        long ada = addContact("Ada Lovelace", "+1 212 555 0123", Phone.TYPE_MOBILE);
        addContact("Charles Babbage", "(310) 555-0199", Phone.TYPE_HOME);
        importAddressBook(app);

        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Rows come out in the order the adapter holds them, which puts Ada before Charles here.
        assertEquals("[Ada Lovelace, Charles Babbage]", names(list).toString());

        // Every row was bound, the last one last; the tapped row is the one opened.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The int extra is widened to long for the comparison; -1 comes back only when the extra
        // is absent.
        assertEquals(ada, details.getIntExtra("AndroidId", -1));
    }

    /** A contact added to the address book while the app runs reaches the list with no other action. */
    @Test
    public void addressBookChangeIsImportedWhileTheAppRuns() throws Exception {
        // The session and the XMPP service are started before the contact is added, so the change
        // happens while the app is running.
        Fixtures.logIn(app);
        Fixtures.xmppService(app);
        addContact("Ada Lovelace", "+1 212 555 0123", Phone.TYPE_MOBILE);
        // The app waits 20 s for the address book to settle, then imports it
        Fixtures.advance(20000);
        // Advancing the clock only queues the import service. Waiting for it to appear and then
        // running it with runServices completes the import before the list is built.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Fixtures.runServices(app);

        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        assertEquals("[Ada Lovelace]", names((ListView) activity.findViewById(android.R.id.list)).toString());
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        addContact("Ada Lovelace", "+1 212 555 0123", Phone.TYPE_MOBILE);
        addContact("Charles Babbage", "(310) 555-0199", Phone.TYPE_HOME);
        importAddressBook(app);
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The full list is loaded first, so the later count of one comes from filtering and not
        // from a list that is still loading.
        names(list);

        ContactsActivity.ContactsListFragment fragment = (ContactsActivity.ContactsListFragment)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The search box is shown before its text field is filled in.
        fragment.showSearchBox();
        ((EditText) activity.findViewById(R.id.search_contacts_searchbox_text)).setText("Bab");
        // Only "Charles Babbage" contains "Bab", so the filter is complete once a single row
        // remains.
        await(() -> rows(list).getCount() == 1);

        assertEquals("[Charles Babbage]", names(list).toString());
    }

    @Test
    public void detailsShowTheContactAndOpenAChat() throws Exception {
        long id = addContact("Ada Lovelace", "+1 212 555 0123", Phone.TYPE_MOBILE);
        importAddressBook(app);

        ContactDetailsActivity activity = AddressBook.details(id);
        assertEquals("Ada Lovelace", activity.getSupportActionBar().getTitle().toString());
        // The avatar text is the initials: the first letters of "Ada" and "Lovelace" give "AL".
        assertEquals("AL", ((TextView) activity.findViewById(R.id.ContactDetails_contact_image_text)).getText().toString());

        activity.sendFreeMessageOnClick(null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(UniversalMessagingActivity.class.getName(), chat.getComponent().getClassName());
        // Only digits are compared, and only as a suffix, so formatting and a leading country code
        // do not matter. For example, "+1 212 555 0123" keeps the digits 12125550123, which ends
        // with 2125550123.
        assertTrue(chat.getStringExtra("ContactPhoneNumber").replaceAll("[^0-9]", "").endsWith("2125550123"));
    }

    @Test
    public void aContactIsReturnedAsACard() throws Exception {
        addContact("Ada Lovelace", "+1 212 555 0123", Phone.TYPE_MOBILE);
        importAddressBook(app);
        SendContactActivity activity = Robolectric.buildActivity(SendContactActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Waits for the list to load before its first contact row is tapped.
        names(list);

        list.performItemClick(null, list.getHeaderViewsCount(), 0);

        // Picking a contact ends the screen with RESULT_OK and hands the vCard text back under the
        // VCARD extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String card = shadowOf(activity).getResultIntent().getStringExtra("VCARD");
        // The card is passed as the failure message, so a mismatch prints it.
        assertTrue(card, card.contains("Ada Lovelace"));
        assertTrue(card, card.contains("212"));
    }

    /** Faults: a contact with no number is not brought in; an edited contact that lost its numbers closes. */
    @Test
    public void faults() throws Exception {
        long id = addContact("Ada Lovelace", "+1 212 555 0123", Phone.TYPE_MOBILE);
        // An empty number string gives a contact with no number, which the import leaves out.
        addContact("No Number", "", Phone.TYPE_MOBILE);
        importAddressBook(app);
        ContactsActivity list = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        assertEquals("[Ada Lovelace]", names((ListView) list.findViewById(android.R.id.list)).toString());

        ContactDetailsActivity details = AddressBook.details(id);
        // The edit menu item starts the contact editor for a result and asks it to finish once
        // saving completes.
        shadowOf(details).clickMenuItem(R.id.edit_contact_icon);
        Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertTrue(edit.getBooleanExtra("finishActivityOnSaveCompleted", false));

        // The contact editor removes the number, then returns.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{String.valueOf(id)});
        // When the editor's result arrives for a contact whose raw contacts are gone, the details
        // screen finishes.
        shadowOf(details).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(details.isFinishing());
    }
}
