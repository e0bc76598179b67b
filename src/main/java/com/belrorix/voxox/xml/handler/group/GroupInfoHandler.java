/*
 * Reads a list of groups. Each element whose local name starts with key_ opens a new GroupHelper,
 * and the groupId, name, inviteType, confirmationCode and announceMembers tags inside it fill that
 * helper from a private buffer. The closing key_ element builds a GroupInfo and passes it to the
 * model's addNumber. Other tags fall through to the standard response tags.
 */
package com.belrorix.voxox.xml.handler.group;

import com.belrorix.voxox.api.response.group.NumbersGroup;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroupInfoHandler extends GroupAwareResponseHandler<NumbersGroup> {

    private static final String KEY_PREFIX = "key_";

    private GroupHelper group;
    private StringBuffer buffer;
    private boolean inGroup;

    public GroupInfoHandler() {
        super();
        group = new GroupHelper();
        buffer = new StringBuffer();
        inGroup = false;
    }

    @Override
    protected void createModel() {
        model = new NumbersGroup();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Emptied at every opening tag, so at a closing tag it holds only the text since then, for
        // example just "Team" for <name>Team</name>.
        buffer.setLength(0);
        if (localName.startsWith(KEY_PREFIX)) {
            group = new GroupHelper();
            inGroup = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The parent first runs handleTag on the key_ tag itself, which only clears text. The
        // group is then built, and build returns null if groupId or name was missing.
        super.endElement(uri, localName, qName);
        if (localName.startsWith(KEY_PREFIX)) {
            model.addNumber(group.build());
            inGroup = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        super.characters(ch, start, length);
        if (inGroup) {
            buffer.append(ch, start, length);
        }
    }

    @Override
    public boolean handleTag(String name) {
        // handle group details
        boolean handled = true;
        // Caught before the parent's groupId check, so it fills the helper and never the model;
        // outside a key_ element the buffer stays empty.
        if (name.equalsIgnoreCase("groupId")) {
            group.setGroupId(buffer.toString());
        } else if (name.equalsIgnoreCase("name")) {
           group.setName(buffer.toString());
        } else if (name.equalsIgnoreCase("inviteType")) {
            // Empty or non-numeric text gives 0.
            group.setInviteType(parseIntOrDefault(buffer.toString(), 0));
        } else if (name.equalsIgnoreCase("confirmationCode")) {
           group.setConfirmationCode(buffer.toString());
        } else if (name.equalsIgnoreCase("announceMembers")) {
            group.setAnnounceMembers(parseBoolean(buffer.toString()));
        } else {
            handled = super.handleTag(name);
        }
        clearText();
        return handled;
    }
}
