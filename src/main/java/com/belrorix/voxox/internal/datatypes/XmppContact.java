/*
 * Holds an XMPP roster entry: its JID, display name, group list, status message and a numeric
 * presence status that updateFromPresence keeps current. Equality and hashing use only the bare
 * JID, so two contacts that differ just in resource are equal. When the server config reports a
 * non-default IM host, the constructor rebuilds the JID with a fixed domain and keeps its node and
 * resource.
 */
package com.belrorix.voxox.internal.datatypes;

import com.belrorix.voxox.utils.query.ServerConfig;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Presence;
import org.jid.util.JidUtils;

public class XmppContact {
    private String jid;
    private String userName;
    private String statusMessage;
    private ArrayList<String> groups;
    private int status;
    private ArrayList<String> resources;

    public XmppContact(String jid) {
        // Starts with no name and no message, status 0 (unavailable) and an empty, mutable group
        // list.
        this(jid, null, 0, null, new ArrayList<String>());
    }

    public XmppContact(String jid, String name, int status, String message,
            ArrayList<String> groups_) {
        super();

        this.jid = jid;
        if (!ServerConfig.isImHostDefault()) {
            // Node and resource come from the JID passed in, so only the domain part is replaced.
            this.jid = JidUtils.toJid(JidUtils.getNode(jid), "chat.example", JidUtils.getResource(jid));
        }

        this.userName = name;
        this.statusMessage = null;
        this.groups = groups_;
        this.status = status;
        this.statusMessage = message;

        this.resources = new ArrayList<String>();
    }

    public String getJid() {
        // Strips any resource on each call, so callers, equals and hashCode all see the bare JID
        // even when the stored one has a resource.
        return JidUtils.toBareJid(this.jid);
    }


    public String getStatusMessage() {
        return statusMessage;
    }

    public String getUserName() {
        return userName;
    }


    public int getStatus() {
        return status;
    }

    /** Any status but 0 (unavailable) counts as online. */
    public boolean isAvailable() {
        return status != 0;
    }

    // status codes: 0 unavailable, 1 available, 2 dnd, 3 xa, 4 away
    public void updateFromPresence(Presence presence_) {
        // A null presence marks the contact unavailable and keeps the previous status message.
        if (presence_ == null)
            this.status = 0;
        else {
            Presence.Type presenceType = presence_.getType();

            // Example: an available presence with mode dnd gives 2, any other or missing mode
            // gives 1, and a presence of any other type gives 0.
            if (presenceType == Presence.Type.available) {
                Presence.Mode mode = presence_.getMode();

                if (mode == Presence.Mode.away)
                    status = 4;
                else if (mode == Presence.Mode.dnd)
                    status = 2;
                else if (mode == Presence.Mode.xa)
                    status = 3;
                else
                    status = 1;
            } else
                status = 0;

            statusMessage = presence_.getStatus();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof XmppContact)) {
            return false;
        }

        if (o == this) {
            return true;
        }

        XmppContact rhs = (XmppContact) o;

        return (rhs.getJid().equals(this.getJid()));
    }

    @Override
    public int hashCode() {
        return getJid().hashCode();
    }

    @Override
    public String toString() {
        // Any status other than 1, including away or dnd, prints as unavailable.
        return "XMPP Contact { " + "{user name : " + getUserName() + "} " + "{JID : "
                + (getJid() + "/[" + resources + "]") + "} "
                + "{status : " + (getStatus() == 1 ? "available" : "unavailable")
                + "} } " + "{status message : " + getStatusMessage() + "} } ";
    }
}
