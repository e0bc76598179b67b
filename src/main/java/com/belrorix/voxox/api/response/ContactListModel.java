package com.belrorix.voxox.api.response;

import com.belrorix.voxox.internal.datatypes.VoxoxContact;

import java.util.List;

public class ContactListModel extends BaseResponse {
    /**
     * Stays null until setContacts is called, and the getter returns that same list.
     */
    private List<VoxoxContact> contacts;

    public void setContacts(List<VoxoxContact> contacts) {
        this.contacts = contacts;
    }

    public List<VoxoxContact> getContacts() {
        return contacts;
    }
}
