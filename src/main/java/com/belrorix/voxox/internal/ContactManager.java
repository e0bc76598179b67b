/*
 * Single-instance facade over contact data. It keeps the active call's identity for matching and
 * holds one call-info pair. It forwards contact queries and message counts to DatabaseManager, and
 * starts address-book work in ProcessAddressBookContactsIntentService. It also reads company names
 * from the Android contacts provider. The call fields live only in memory on INSTANCE, so every
 * caller in the process shares them and they are gone when the process ends.
 */
package com.belrorix.voxox.internal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursor.PhoneNumberCursor;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.XmppContact;
import com.belrorix.voxox.services.ProcessAddressBookContactsIntentService;
import com.belrorix.voxox.ui.contacts.ContactsActivity;
import com.belrorix.voxox.utils.PhoneNumbers;

import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.jid.util.JidUtils;

public enum ContactManager {

    /**
     * The enum's single constant gives one process-wide instance, created when the enum class is
     * first initialized.
     */
    INSTANCE;

    /**
     * activeId is 0 until setActiveCall or clearActiveCall assigns it; clearing stores -1.
     */
    private int activeId;
    private String activeNumber;
    private String activeName;
    private int callInfoId;
    private String callInfoValue;

    public void setActiveCall(int id, String number, String name) {
        this.activeId = id;
        this.activeNumber = number;
        this.activeName = name;
    }

    public void clearActiveCall() {
        this.activeId = -1;
        this.activeNumber = null;
        this.activeName = null;
    }

    public boolean matchesActiveCall(int id, String number, String name) {

        // Only one key is compared, chosen in priority order: a positive id, then a non-null
        // number, then a non-null name. With id 0 and a number, the getLast10Digits results of
        // both numbers are compared, and any name is ignored. With all three absent the result is
        // false.
        if (id > 0) {
            return id == activeId;
        } else if (number != null) {
            return PhoneNumbers.getLast10Digits(number)
                    .equals(PhoneNumbers.getLast10Digits(activeNumber));
        } else if (name != null) {
            return name.equals(activeName);
        }

        return false;
    }

    /**
     * Kept apart from the active call; clearActiveCall leaves these fields untouched, so they
     * persist until overwritten.
     */
    public void setCallInfo(int id, String number) {
        this.callInfoId = id;
        this.callInfoValue = number;
    }

    public int getCallInfoId() {
        return callInfoId;
    }

    public String getCallInfoValue() {
        return callInfoValue;
    }

    public Cursor queryContactsWithFilter(String fiter, ContactsActivity.ContactsListFragment.ContactsFilter type, boolean includeHidden) {
        return DatabaseManager.INSTANCE.getContactsByFilter(fiter, type, includeHidden);
    }

    public Cursor queryContactsByNumber(String excludeFilter, String searchFilter) {
        return DatabaseManager.INSTANCE.getAvailableContactsForGroup(excludeFilter, searchFilter);
    }

    public Cursor queryContactsByName(String name, boolean includeHidden) {
        return DatabaseManager.INSTANCE.searchContacts(name, includeHidden);
    }

    public Cursor queryAllContacts(Context context) {
        return DatabaseManager.INSTANCE.getSearchResults(context);
    }

    public String getDisplayName(String number, Context context) {
        // Looks up with lastDigitsSearch -1. When no contact is found, the raw number is returned
        // as the display name.
        PhoneNumber phoneNumber = findContact(number, -1);
        return null != phoneNumber ? phoneNumber.getDisplayName(context) : number;
    }

    public String findContactNameById(int id) {
        return DatabaseManager.INSTANCE.getContactName(id);
    }

    public String findContactByNumber(String buddyBareJid) {
        return DatabaseManager.INSTANCE.getGroupDisplayNumber(buddyBareJid);
    }

    public boolean hasContact(String buddyBareJid) {
        return DatabaseManager.INSTANCE.isVoxoxJidKnown(buddyBareJid);
    }

    public void updatePresence(Presence presence) {
        String bareJid = JidUtils.toBareJid(presence.getFrom());
        XmppContact contact = new XmppContact(bareJid);
        contact.updateFromPresence(presence);
        DatabaseManager.INSTANCE.updatePresence(contact);
    }

    public void updateFavorite(long recipientId, ContactsActivity.ContactsListFragment.ContactsFilter contactType) {
        DatabaseManager.INSTANCE.updateFavorite(recipientId, contactType);
    }

    public int countById(int oobLastMessage) {
        return DatabaseManager.INSTANCE.countUnreadGroupMessages(oobLastMessage);
    }

    public int countByPair(String remote, String local) {
        return DatabaseManager.INSTANCE.countNewMessagesFromContact(remote, local);
    }

    public int countByNumber(String phoneNumber) {
        return DatabaseManager.INSTANCE.countUnreadMessagesForGroup(phoneNumber);
    }

    public Cursor queryContactsCursor(long primaryId, int secondaryId, boolean includeHidden) {

        Cursor cursor;
        // When the ids are equal or primaryId is negative, only secondaryId selects the group and
        // its members; otherwise both ids and includeHidden narrow the query. For example, (-1, 7)
        // and (7, 7) both load group 7's members. Either result is wrapped in PhoneNumberCursor.
        if (primaryId == secondaryId || primaryId < 0) {
            cursor = DatabaseManager.INSTANCE.getGroupContactsWithMembers((long) secondaryId);
        } else {
            cursor = DatabaseManager.INSTANCE.getGroupContactsByCollection(primaryId, secondaryId, includeHidden);
        }

        return new PhoneNumberCursor(cursor);
    }

    public List<PhoneNumber> listContacts(long groupId, boolean downloadNumber) {
        return DatabaseManager.INSTANCE.getContactsById(groupId, downloadNumber);
    }

    public PhoneNumber findContact(String phoneNumber, int lastDigitsSearch) {
        return DatabaseManager.INSTANCE.getContactByNumber(phoneNumber, lastDigitsSearch);
    }

    /**
     * Each start method sends an explicit intent with its own action to the same service.
     * startService returns at once, so the work finishes after these methods return.
     */
    public void startLoadUsersContacts(Context context) {
        final Intent intent = new Intent(context, ProcessAddressBookContactsIntentService.class);
        intent.setAction("com.belrorix.voxox.services.ProcessAddressBookContactsIntentService.ACTION_LOAD_USERS_CONTACTS");
        context.startService(intent);
    }

    public void startSyncContacts(Context context) {
        final Intent intent = new Intent(context, ProcessAddressBookContactsIntentService.class);
        intent.setAction("com.belrorix.voxox.services.ProcessAddressBookContactsIntentService.ACTION_SYNC_CONTACTS_WITH_SERVER");
        context.startService(intent);
    }

    public void startLoadAnonymousContacts(Context context) {
        final Intent intent = new Intent(context, ProcessAddressBookContactsIntentService.class);
        intent.setAction("com.belrorix.voxox.services.ProcessAddressBookContactsIntentService.ACTION_LOAD_ANONYMOUS_IN_NETWORK_CONTACTS");
        context.startService(intent);
    }

    public HashMap<String, String> getOrganizationMap() {

        // Maps each contact id, as a string, to its company name. Only organization rows of the
        // provider's Data table are read, sorted by contact id.
        String projection[] = {ContactsContract.Data.CONTACT_ID,
                ContactsContract.CommonDataKinds.Organization.COMPANY};

        String selection = ContactsContract.Data.MIMETYPE + " = ?";

        String[] selectionArgs = {ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};

        String sortOrder = ContactsContract.Data.CONTACT_ID;

        // Uses the application's ContentResolver through VoxoxApp.getInstance, so this needs the
        // Application to have been constructed.
        Cursor orgCursor = VoxoxApp.getInstance()
                .getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI, projection,
                        selection, selectionArgs, sortOrder);

        // Without a contacts provider answer the map stays empty, so callers can look up freely.
        HashMap<String, String> orgMap = new HashMap<>();

        if (orgCursor != null) {
            while (orgCursor.moveToNext()) {

                String org = orgCursor.getString(orgCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                // Empty company names are skipped. If a contact has several organization rows, the
                // last non-empty one read wins, because put overwrites earlier values.
                if (!TextUtils.isEmpty(org)) {
                    orgMap.put(orgCursor.getString(orgCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)), org);
                }
            }
            orgCursor.close();
        }

        return orgMap;
    }
}
