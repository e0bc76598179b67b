/*
 * Collects the contacts of a checkForInNetworkContacts reply into a ContactListModel. The child
 * tags did, mobile, username and userId are held in fields. Each tag whose name contains "key_"
 * turns the current field values into one MemberContact and appends it to inNetworkContacts. The
 * root tag checkForInNetworkContacts hands that list to the model. The fields are not reset after
 * a key_ tag, so a contact lacking a child keeps the value from the contact before it.
 */
package com.belrorix.voxox.xml.handler;

import android.util.Log;

import com.belrorix.voxox.api.response.ContactListModel;
import com.belrorix.voxox.internal.datatypes.MemberContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser implementation for {@code checkForInNetworkContacts} response.
 */
public final class CheckForInNetworkContactsResponseParser extends ResponseParser<ContactListModel> {
    private static final String TAG = "CheckForInNetworkContactsResponseParser";

    /**
     * Gets one entry per key_ tag, in reply order, and is passed to the model when the root tag
     * arrives.
     */
    private final List<MemberContact> inNetworkContacts = new ArrayList<>();

    private String did;
    private String username;
    private String mobile;
    /**
     * Parsed with Integer.parseInt, so an empty or non-numeric userId throws
     * NumberFormatException.
     */
    private int userId;

    @Override
    protected void createModel() {
        model = new ContactListModel();
    }

    // ___________________ HANDLING TAGS ___________________
    @Override
    public boolean handleTag(String localName) {
        boolean handled = super.handleTag(localName);

        if (!handled) {
            if ("checkForInNetworkContacts"
                    .equalsIgnoreCase(localName)) {
                model.setContacts(inNetworkContacts);

                handled = true;
            } else if (handleField(localName)) {
                handled = true;
            } else if ("Vxclient23".equalsIgnoreCase(localName)) {
                // Vxclient23 is accepted with no effect, so it is neither logged nor stored.
                handled = true;
            } else {
                handled = false;
                // Unmatched names are logged at info level and returned as not handled.
                Log.i(
                        TAG, "Node not handled: " + localName);
            }

            // Called for every tag the base parser did not take, whether handled here or not.
            clearText();
        }

        return handled;
    }

    private boolean handleField(String localName) {
        boolean handled = true;

        if (localName.contains("key_")) {
            final MemberContact inNetworkContact = buildInNetworkContact();
            inNetworkContacts.add(inNetworkContact);
        } else if ("did".equalsIgnoreCase(localName)) {
            did = text.toString();
        } else if ("mobile".equalsIgnoreCase(localName)) {
            mobile = text.toString();
        } else if ("username".equalsIgnoreCase(localName)) {
            username = text.toString();
        } else if ("userId".equalsIgnoreCase(localName)) {
            userId = Integer.parseInt(text.toString());
        } else {
            handled = false;
        }

        return handled;
    }

    private MemberContact buildInNetworkContact() {
        return new MemberContact.Builder()
                .setDid(did)
                .setMobileRegistration(mobile)
                .setUserName(username)
                .setUserId(userId)
                .build();
    }
}
