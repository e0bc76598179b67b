package com.belrorix.voxox.contacts;

import static com.belrorix.voxox.contacts.AddressBook.addContact;
import static com.belrorix.voxox.contacts.AddressBook.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.prefs.ApiAccount;
import com.belrorix.voxox.services.ProcessAddressBookContactsIntentService;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.ui.contacts.CallerIdDialogFragment;
import com.belrorix.voxox.ui.contacts.ContactDetailsActivity;
import com.belrorix.voxox.ui.contacts.ContactsActivity.ContactsListFragment.ContactsFilter;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Contact details against the API replacement (stubs/servers.sh start; run with the JVM flags it
 * writes): a number is made a favourite on the account, and a call goes out with a chosen caller id.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsAccountTest {

    private Application app;
    private long ada;

    @Before
    public void setUp() throws Exception {
        AddressBook.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        ApiAccount.logIn(app);

        ada = addContact("Ada Lovelace", "+1 212 555 0123", Phone.TYPE_MOBILE);
        ContactManager.INSTANCE.startLoadUsersContacts(app);
        Robolectric.buildIntentService(ProcessAddressBookContactsIntentService.class,
                shadowOf(app).getNextStartedService()).handleIntent();
    }

    private ContactDetailsActivity details() {
        Intent open = new Intent(app, ContactDetailsActivity.class)
                .putExtra("AndroidId", (int) ada).putExtra("CommonGroup", (int) ada);
        return Robolectric.buildActivity(ContactDetailsActivity.class, open).setup().get();
    }

    @Test
    public void numberBecomesAFavourite() throws Exception {
        ContactDetailsActivity activity = details();
        ListView list = (ListView) activity.findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        View row = null;
        for (int i = 0; i < rows.getCount() && row == null; i++) {
            View v = rows.getView(i, null, list);
            if (v.findViewById(R.id.ContactDetail_favorite) != null) {
                row = v;
            }
        }
        assertNotNull(row);
        assertEquals(0, ContactManager.INSTANCE.queryContactsWithFilter(null, ContactsFilter.FAVORITE, false).getCount());

        row.findViewById(R.id.ContactDetail_favorite).performClick();
        waitFor(() -> ContactManager.INSTANCE.queryContactsWithFilter(null, ContactsFilter.FAVORITE, false).getCount() == 1);
    }

    @Test
    public void addressBookContactsWithAnAccountAreInNetwork() throws Exception {
        // Another user of the service, whose number the next user has in the address book
        ApiAccount.logIn(app);
        String friend = SessionManager.INSTANCE.getCallModes(app).get(0).getName();
        ApiAccount.logIn(app);
        addContact("Grace Hopper", friend, Phone.TYPE_MOBILE);
        ContactManager.INSTANCE.startLoadUsersContacts(app);
        Robolectric.buildIntentService(ProcessAddressBookContactsIntentService.class,
                shadowOf(app).getNextStartedService()).handleIntent();

        android.database.Cursor inNetwork = ContactManager.INSTANCE.queryContactsWithFilter(null, ContactsFilter.VOXOX, false);
        assertEquals(1, inNetwork.getCount());
        inNetwork.moveToFirst();
        assertEquals("Grace Hopper", ((com.belrorix.voxox.internal.database.cursor.ContactCursor) inNetwork).getDisplayName(app));
    }

    @Test
    public void callGoesOutWithTheChosenCallerId() throws Exception {
        ContactDetailsActivity activity = details();
        activity.findViewById(R.id.contact_details_free_call_button).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CallerIdDialogFragment dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CallerIdDialogFragment) {
                dialog = (CallerIdDialogFragment) f;
            }
        }
        assertNotNull(dialog);
        ListView ids = (ListView) dialog.getView().findViewById(R.id.caller_id_listview);
        assertEquals(SessionManager.INSTANCE.getCallModes(app).size(), ids.getAdapter().getCount());

        // The id that is not the account's current one goes through the server's caller-id check.
        String current = PhoneNumbers.getLast15Digits(SessionManager.INSTANCE.getCarrier(app));
        int other = PhoneNumbers.getLast15Digits(SessionManager.INSTANCE.getCallModes(app).get(0).getName()).equals(current) ? 1 : 0;
        ids.performItemClick(null, other, other);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent sip = shadowOf(app).getNextStartedService();
        assertEquals("com.csipsimple.service.SipService", sip.getAction());
    }
}
