/*
 * Group reply carrying a list of GroupMember contacts. addContact silently skips null, and
 * getContacts returns the same backing list.
 */
package com.belrorix.voxox.api.response.group;

import com.belrorix.voxox.internal.datatypes.GroupMember;

import java.util.ArrayList;
import java.util.Collection;

public class ContactsGroup extends GroupItem {

	private ArrayList<GroupMember> contacts = new ArrayList<GroupMember>();

	public void addContact(GroupMember contact) {
		if (contact != null) {
			contacts.add(contact);
		}
	}

	public Collection<GroupMember> getContacts() {
		return contacts;
	}
}
