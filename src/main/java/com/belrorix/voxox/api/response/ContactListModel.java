/*
 * Wraps a list of MemberContact items in a BaseResponse; getContacts returns the exact list given
 * to setContacts, or null before that.
 */
package com.belrorix.voxox.api.response;

import com.belrorix.voxox.internal.datatypes.MemberContact;

import java.util.List;

public class ContactListModel extends BaseResponse {
    private List<MemberContact> contacts;

    public void setContacts(List<MemberContact> contacts) {
        this.contacts = contacts;
    }

    public List<MemberContact> getContacts() {
        return contacts;
    }
}
