/*
 * Runs contact-details flows against the API server; each test starts from reset fixture state, a
 * new account and one imported address-book contact. The favourite test finds the detail row with
 * a favourite control and waits for the favourite filter to report the contact. The in-network
 * test imports a second account's number under a third account, and the caller-ID test
 * long-presses the free-call button and picks an ID from the dialog.
 */
package com.belrorix.voxox.contacts;

import static com.belrorix.voxox.contacts.AddressBook.addContact;
import static com.belrorix.voxox.Fixtures.await;
import static com.belrorix.voxox.contacts.AddressBook.importAddressBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.ui.contacts.CallerIdDialogFragment;
import com.belrorix.voxox.ui.contacts.ContactDetailsActivity;
import com.belrorix.voxox.ui.contacts.ContactsActivity.ContactsListFragment.ContactsFilter;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Contact details against the API replacement (stubs/servers.sh start; run with the JVM flags it
 * writes): a number is made a favourite on the account, and a call goes out with a chosen caller id.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsAccountTest {

    private Application app;
    /**
     * Id of the contact added in setUp, as addContact returns it.
     */
    private long ada;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the account is made, so state from an earlier test can't leak in.
        Fixtures.reset();
        app = RuntimeEnvironment.getApplication();
        Fixtures.newAccount(app);

        ada = addContact("Ada Lovelace", "+1 212 555 0123", Phone.TYPE_MOBILE);
        importAddressBook(app);
    }

    @Test
    public void numberBecomesAFavourite() throws Exception {
        ContactDetailsActivity activity = AddressBook.details(ada);
        ListView list = (ListView) activity.findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        View row = null;
        // Rows are built one by one and the first with a favourite control is kept; the loop stops
        // once one is found.
        for (int i = 0; i < rows.getCount() && row == null; i++) {
            View v = rows.getView(i, null, list);
            if (v.findViewById(R.id.ContactDetail_favorite) != null) {
                row = v;
            }
        }
        assertNotNull(row);
        // There are no favourites before the click, so a count of 1 afterwards comes from it.
        assertEquals(0, ContactManager.INSTANCE.queryContactsWithFilter(null, ContactsFilter.FAVORITE, false).getCount());

        row.findViewById(R.id.ContactDetail_favorite).performClick();
        // The favourite count is polled until it reaches 1, since the click's effect isn't
        // immediate.
        await(() -> ContactManager.INSTANCE.queryContactsWithFilter(null, ContactsFilter.FAVORITE, false).getCount() == 1);
    }

    @Test
    public void addressBookContactsWithAnAccountAreInNetwork() throws Exception {
        // Another user of the service, whose number the next user has in the address book
        Fixtures.newAccount(app);
        // The first call mode's name serves as that account's number; the next newAccount makes a
        // different account current.
        String friend = SessionManager.INSTANCE.getCallModes(app).get(0).getName();
        Fixtures.newAccount(app);
        addContact("Grace Hopper", friend, Phone.TYPE_MOBILE);
        importAddressBook(app);

        android.database.Cursor inNetwork = ContactManager.INSTANCE.queryContactsWithFilter(null, ContactsFilter.VOXOX, false);
        // Of the contacts imported, only the one carrying the other account's number passes the
        // VOXOX filter.
        assertEquals(1, inNetwork.getCount());
        inNetwork.moveToFirst();
        assertEquals("Grace Hopper", ((com.belrorix.voxox.internal.database.cursor.ContactCursor) inNetwork).getDisplayName(app));
    }

    @Test
    public void callGoesOutWithTheChosenCallerId() throws Exception {
        ContactDetailsActivity activity = AddressBook.details(ada);
        activity.findViewById(R.id.contact_details_free_call_button).performLongClick();
        Fixtures.idle();
        CallerIdDialogFragment dialog = Fixtures.fragment(activity, CallerIdDialogFragment.class);
        assertNotNull(dialog);
        ListView ids = (ListView) dialog.getView().findViewById(R.id.caller_id_listview);
        // The dialog lists one row per call mode.
        assertEquals(SessionManager.INSTANCE.getCallModes(app).size(), ids.getAdapter().getCount());

        // The id that is not the account's current one goes through the server's caller-id check.
        String current = PhoneNumbers.getLast15Digits(SessionManager.INSTANCE.getCarrier(app));
        // If mode 0 matches the current carrier's last 15 digits, position 1 is picked, else
        // position 0; with the current ID at 0, other is 1.
        int other = PhoneNumbers.getLast15Digits(SessionManager.INSTANCE.getCallModes(app).get(0).getName()).equals(current) ? 1 : 0;
        ids.performItemClick(null, other, other);
        // The call starts asynchronously after the caller-ID check, so the service queue is
        // polled; the first start must carry the SipService action.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent sip = shadowOf(app).getNextStartedService();
        assertEquals("com.csipsimple.service.SipService", sip.getAction());
    }
}
