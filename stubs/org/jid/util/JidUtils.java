/*
 * Stand-in for a small XMPP address (JID) helper library that is not served. It hands on to
 * Smack 4.0's org.jivesoftware.smack.util.StringUtils; the JID "node@domain/resource" parts.
 */
package org.jid.util;

import org.jivesoftware.smack.util.StringUtils;

public final class JidUtils {

    private JidUtils() {
    }

    /** The node (local part), "" when there is none; null gives null. */
    public static String getNode(String jid) {
        return StringUtils.parseName(jid);
    }

    /** The domain; null gives null. */
    public static String getDomain(String jid) {
        return StringUtils.parseServer(jid);
    }

    /** The resource, "" when there is none; null gives null. */
    public static String getResource(String jid) {
        return StringUtils.parseResource(jid);
    }

    /** node@domain without the resource; null gives null. */
    public static String toBareJid(String jid) {
        return StringUtils.parseBareAddress(jid);
    }

    /** node@domain, or the domain alone when the node is empty. */
    public static String toJid(String node, String domain) {
        return node == null || node.isEmpty() ? domain : node + "@" + domain;
    }

    /** node@domain/resource; an empty resource is left out. */
    public static String toJid(String node, String domain, String resource) {
        String jid = toJid(node, domain);
        return resource == null || resource.isEmpty() ? jid : jid + "/" + resource;
    }
}
