/*
 * Collects the contacts of a syncContacts reply into a TemplateListModel. handleField keeps each
 * child tag's text in a field, and a tag containing "key_" builds a SyncContact and appends it to
 * contacts. The syncContacts root tag hands the list to the model, and Vxclient23 is accepted and
 * otherwise ignored. getModel returns the same model through getSyncResult, cast back to
 * TemplateListModel.
 */
package com.belrorix.voxox.xml.handler;

import android.text.TextUtils;

import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.api.response.TemplateListModel;
import com.belrorix.voxox.internal.datatypes.SyncContact;

import java.util.ArrayList;
import java.util.List;

/*
 * Parser for the syncContacts response; every key_ node holds one contact.
 */
public final class SyncContactsResponseParser extends ResponseParser {

    private final List<SyncContact> contacts = new ArrayList<>();

    private String contactId;
    private String companyUserId;
    private String firstName;
    private String lastName;
    private String company;
    private String contactNumber;
    private String label;
    private String invited;
    private String dateInvited;
    private int favorited;
    private int blacklisted;
    private String lastSynced;
    private String created;
    private String modified;
    private String deleted;
    /**
     * This field, not the companyUserId tag, is what buildContact passes to setCompanyUserId.
     */
    private int contactCompanyUserId;

    @Override
    public BaseResponse getModel() {
        return getSyncResult();
    }

    @Override
    protected void createModel() {
        model = new TemplateListModel();
    }

    @Override
    public boolean handleTag(String localName) {
        boolean handled = super.handleTag(localName);

        if (!handled) {
            // The class extends the raw ResponseParser, so model must be cast to reach
            // setTemplates. Because createModel assigns a TemplateListModel, the cast holds.
            if (localName.equalsIgnoreCase("syncContacts")) {
                ((TemplateListModel) model).setTemplates(contacts);
                handled = true;
            } else if (handleField(localName)) {
                handled = true;
            } else if (localName.equalsIgnoreCase("Vxclient23")) {
                handled = true;
            } else {
                // Other tags are reported as not handled, and the text is cleared either way.
                handled = false;
            }

            clearText();
        }

        return handled;
    }

    private boolean handleField(String localName) {
        boolean handled = true;

        // A key_ tag closes one contact. Only companyUserId, number, favorited and blacklisted go
        // into it. Those fields are reset afterwards, so a contact missing a child gets the default.
        if (localName.contains("key_")) {
            final SyncContact contact = buildContact();
            contacts.add(contact);
            contactCompanyUserId = 0;
            contactNumber = null;
            favorited = 0;
            blacklisted = 0;
        } else if (localName.equalsIgnoreCase(
                "contactId")) {
            // None of these text fields is reset at a key_ tag, so only the last value read
            // survives.
            contactId = getText().toString();
        } else if (localName.equalsIgnoreCase(
                "companyUserId")) {
            companyUserId = getText().toString();
        } else if (localName.equalsIgnoreCase(
                "contactCompany")) {
            company = getText().toString();
        } else if (localName.equalsIgnoreCase(
                "contactCompanyUserId")) {
            final String value = getText().toString();
            // Empty text yields 0 rather than an exception, but non-numeric text like "a1" still
            // makes Integer.parseInt throw.
            contactCompanyUserId = TextUtils.isEmpty(
                    value) ? 0 : Integer.parseInt(value);
        } else if (localName.equalsIgnoreCase(
                "contactFirstName")) {
            firstName = getText().toString();
        } else if (localName.equalsIgnoreCase(
                "contactLastName")) {
            lastName = getText().toString();
        } else if (localName.equalsIgnoreCase(
                "contactNumber")) {
            contactNumber = getText().toString();
        } else if (localName.equalsIgnoreCase(
                "favorited")) {
            final String value = getText().toString();
            // The same empty-to-0 rule applies. buildContact later treats only the value 1 as
            // true, so "2" parses but still gives false.
            favorited = TextUtils.isEmpty(
                    value) ? 0 : Integer.parseInt(value);
        } else if (localName.equalsIgnoreCase(
                "blacklisted")) {
            final String value = getText().toString();
            // blacklisted follows the same rule: "" becomes 0, and "1" marks the contact
            // blacklisted.
            blacklisted = TextUtils.isEmpty(
                    value) ? 0 : Integer.parseInt(value);
        } else if (localName.equalsIgnoreCase(
                "label")) {
            label = getText().toString();
        } else if (localName.equalsIgnoreCase(
                "invited")) {
            invited = getText().toString();
        } else if (localName.equalsIgnoreCase(
                "dateInvited")) {
            dateInvited = getText().toString();
        } else if (localName.equalsIgnoreCase(
                "lastSynced")) {
            lastSynced = getText().toString();
        } else if (localName.equalsIgnoreCase(
                "created")) {
            created = getText().toString();
        } else if (localName.equalsIgnoreCase(
                "modified")) {
            modified = getText().toString();
        } else if (localName.equalsIgnoreCase("deleted")) {
            deleted = getText().toString();
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Reads only the four per-contact fields. A contactCompanyUserId of 0 and a null number are
     * what a contact gets when those tags were absent.
     */
    private SyncContact buildContact() {
        return new SyncContact.SyncContactBuilder()
                .setCompanyUserId(contactCompanyUserId)
                .setContactNumber(contactNumber)
                .setFavorited(favorited == 1)
                .setBlacklisted(blacklisted == 1)
                        // Build the Model
                .build();
    }

    /**
     * Returns model cast to TemplateListModel. getModel goes through here, so both return the same
     * object.
     */
    public TemplateListModel getSyncResult() {
        return (TemplateListModel) model;
    }
}
