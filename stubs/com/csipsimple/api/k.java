package com.csipsimple.api;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for CSipSimple's SipUri helper under its obfuscated name (not served): parses a SIP
 * contact such as "Ann" &lt;sip:201@host&gt;, "sip:201@host", "201@host" or "201".
 */
public final class k {

    private static final Pattern CONTACT = Pattern.compile(
            "^(?:\"?([^<\"]*?)\"?\\s*<)?(?:sips?:)?([^@>]*)(?:@[^>]*)?>?$",
            Pattern.CASE_INSENSITIVE);

    private k() {
    }

    /** A parsed contact: a is the display name, b the user part (the number). */
    public static class a_2 {
        public String a = "";
        public String b = "";
    }

    /** Parses a contact: a display name, b user. */
    public static a_2 a(String contact) {
        a_2 info = new a_2();
        if (!TextUtils.isEmpty(contact)) {
            Matcher m = CONTACT.matcher(contact.trim());
            if (m.matches()) {
                // The domain and scheme are dropped, where CSipSimple's parsed contact also keeps
                // them.
                info.a = m.group(1) == null ? "" : m.group(1).trim();
                info.b = m.group(2).trim();
            } else {
                info.b = contact;
            }
        }
        return info;
    }

    /** The form to show: the display name when there is one, else the user part. */
    public static CharSequence a(CharSequence contact) {
        if (contact == null) {
            return "";
        }
        a_2 info = a(contact.toString());
        if (!TextUtils.isEmpty(info.a)) {
            return info.a;
        }
        return TextUtils.isEmpty(info.b) ? contact : info.b;
    }

    /** Escapes a user part for a SIP URI, keeping the characters RFC 3261 allows unescaped. */
    public static String e(String user) {
        return Uri.encode(user, "&=+$,;?/-_.!~*'()");
    }
}
