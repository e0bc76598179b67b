/*
 * Sends a contact query to the client URL and writes the contacts the server returns into the
 * local database. It is its own HttpTask listener. The query given to the constructor is kept
 * until buildParams hands it, with the context, to ApiRequestBuilder. onResult runs on the UI
 * thread after the request finishes.
 */
package com.belrorix.voxox.utils.http;

import android.content.Context;

import com.belrorix.voxox.xml.handler.CheckForInNetworkContactsResponseParser;
import com.belrorix.voxox.api.response.ContactListModel;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.MemberContact;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;

import java.util.List;

public class ContactListTask extends HttpTask<ContactListModel, CheckForInNetworkContactsResponseParser>
        implements HttpTask.HttpTaskListener {

    private final Context context;
    private final String query;

    public ContactListTask(Context context, String query) {
        setListener(this);
        this.context = context;
        this.query = query;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onResult(Integer result) {
        // On any result other than 0 the database is left untouched; on 0 the whole parsed contact
        // list goes to syncPhoneNumbers in one call.
        if (result == 0) {
            List<MemberContact> contacts = request.getModel().getContacts();
            DatabaseManager.INSTANCE.syncPhoneNumbers(contacts);
        }
    }

    @Override
    public void setUrl() {
        // This task uses getClientUrl, not the getClientUrlNoSlash form used by the profile and
        // registration tasks.
        url = ServerConfig.getClientUrl();
    }

    @Override
    public void buildParams() {
        this.params = ApiRequestBuilder.checkInNetworkContactsParams(context, query);
    }

    @Override
    public void createResponse() {
        this.request = new CheckForInNetworkContactsResponseParser();
    }
}
