/*
 * Reads a list of group members. Each key_ element starts a new MemberHelper, and the member tags
 * inside fill it from a buffer that collects text only within a key_ element. Closing that element
 * builds a GroupMember and passes it to the model's addContact. build returns null when the member
 * has no groupId or no positive userId.
 */
package com.belrorix.voxox.xml.handler.group;

import com.belrorix.voxox.api.response.group.ContactsGroup;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroupMemberHandler extends GroupAwareResponseHandler<ContactsGroup> {

    private static final String KEY_PREFIX = "key_";

    private MemberHelper member;
    private StringBuffer buffer;
    private boolean inMember;

    public GroupMemberHandler() {
        super();
        member = new MemberHelper();
        buffer = new StringBuffer();
        inMember = false;
    }

    @Override
    protected void createModel() {
        model = new ContactsGroup();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Reset at each opening tag, so a closing tag reads only its own text.
        buffer.setLength(0);
        if (localName.startsWith(KEY_PREFIX)) {
            member = new MemberHelper();
            inMember = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.startsWith(KEY_PREFIX)) {
            // Runs after the parent has handled the key_ tag. build throws NullPointerException if
            // no userId tag appeared in this element, because MemberHelper unboxes a null userId.
            model.addContact(member.build());
            inMember = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        super.characters(ch, start, length);
        if (inMember) {
            buffer.append(ch, start, length);
        }
    }

    @Override
    public boolean handleTag(String name) {
        // handle member details
        boolean handled = true;
        if (name.equalsIgnoreCase("groupId")) {
            member.setGroupId(buffer.toString());
        } else if (name.equalsIgnoreCase("memberId")) {
            // Empty or non-numeric text becomes -1. For userId this makes build return null, since
            // isComplete needs a userId above 0.
            member.setMemberId(parseIntOrDefault(buffer.toString(), -1));
        } else if (name.equalsIgnoreCase("userId")) {
            member.setUserId(parseIntOrDefault(buffer.toString(), -1));
        } else if (name.equalsIgnoreCase("referrerId")) {
            member.setReferrerId(parseIntOrDefault(buffer.toString(), -1));
        } else if (name.equalsIgnoreCase("typeId")) {
            member.setTypeId(buffer.toString());
        } else if (name.equalsIgnoreCase("nickname")) {
            member.setNickname(buffer.toString());
        } else if (name.equalsIgnoreCase("admin")) {
            // Goes through parseBoolean, so "1", "yes" or "true" set the flag and any other text
            // sets it to false.
            member.setAdmin(parseBoolean(buffer.toString()));
        } else if (name.equalsIgnoreCase("invited")) {
            member.setInvited(parseBoolean(buffer.toString()));
        } else if (name.equalsIgnoreCase("confirmed")) {
            member.setConfirmed(parseBoolean(buffer.toString()));
        } else if (name.equalsIgnoreCase("optout")) {
            member.setOptout(parseBoolean(buffer.toString()));
        } else {
            handled = super.handleTag(name);
        }
        clearText();
        return handled;
    }
}
