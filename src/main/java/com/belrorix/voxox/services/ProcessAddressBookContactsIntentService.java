/*
 * Each intent runs one of two flows on the worker thread, chosen by its action. Loading reads
 * every phone number from the address book into the database, then syncs, then marks onboarding
 * complete. Syncing sends the stored contacts to the server and writes back the flags the server
 * returns.
 */
package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.SyncContactsResponseParser;

/**
 * Keeps the app's contacts in step with the phone's address book and the server: loading copies
 * every phone number of the address book into the database and then syncs; syncing sends the
 * stored contacts to the server and keeps the favourite, blacklist and user flags it returns.
 */
public class ProcessAddressBookContactsIntentService extends IntentService {

    /**
     * Both actions are this prefix plus "ACTION_LOAD_USERS_CONTACTS" or
     * "ACTION_SYNC_CONTACTS_WITH_SERVER"; any other action does nothing.
     */
    private static final String ACTION_PREFIX = "com.belrorix.voxox.services.ProcessAddressBookContactsIntentService.";

    public ProcessAddressBookContactsIntentService() {
        super("ProcessAddressBookContactsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ((ACTION_PREFIX + "ACTION_LOAD_USERS_CONTACTS").equals(action)) {
            loadUsersContacts();
            syncContactsWithServer();
            // Reached even when the address book could not be read or the sync failed.
            SessionManager.INSTANCE.markOnBoardingComplete(this);
        } else if ((ACTION_PREFIX + "ACTION_SYNC_CONTACTS_WITH_SERVER").equals(action)) {
            syncContactsWithServer();
        }
    }

    private void loadUsersContacts() {
        Cursor phones = null;
        try {
            // Sorted by contact id so all numbers of one contact arrive on adjacent rows.
            phones = getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL},
                    null, null, Phone.CONTACT_ID);
            DatabaseManager.INSTANCE.addAllContacts(phones);
        } catch (SecurityException e) {
            Log.w("ProcessAddressBookContacts", "loadUsersContacts() : no access to the address book");
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
    }

    private void syncContactsWithServer() {
        Cursor contacts = DatabaseManager.INSTANCE.getContactsForExport();
        // Without a cursor the sync is skipped and contacts are not marked synced.
        if (contacts == null) {
            return;
        }
        SyncContactsResponseParser parser = new SyncContactsResponseParser();
        RestfulHttpSyncRequest syncContacts;
        try {
            // The request parameters are built from the cursor before the finally closes it, so
            // execute below never touches the cursor.
            syncContacts = new RestfulHttpSyncRequest(ServerConfig.getClientUrlNoSlash(),
                    ApiRequestBuilder.syncContactsParams(this, contacts), parser);
        } finally {
            contacts.close();
        }

        if (syncContacts.execute() == 0) {
            // The flags are read from the parser instance kept above, which holds the parsed reply
            // after execute.
            DatabaseManager.INSTANCE.updateContactFlagsList(parser.getSyncResult().getTemplates());
            SessionManager.INSTANCE.markContactsSynced(this);
        } else {
            Log.w("ProcessAddressBookContacts", "syncContactsWithServer() : contact sync failed");
        }
    }
}
