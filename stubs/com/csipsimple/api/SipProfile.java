/*
 * Always marked active with priority 100, where CSipSimple's SipProfile writes the profile's own
 * active and priority fields.
 */
package com.csipsimple.api;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for CSipSimple's SipProfile (not served): one SIP account, with the obfuscated field
 * names the app fills. a() gives the row stored under the accounts URI.
 */
public class SipProfile {
    /** Accounts. */
    public static final Uri a = Uri.parse("content://com.csipsimple.db/accounts");
    /** Base for one account's registration status (append the account id). */
    public static final Uri d = Uri.parse("content://com.csipsimple.db/accounts_status");

    /** transport (3 = TLS) */
    public int j;
    /** display name */
    public String h;
    /** account id, e.g. "&lt;sip:user@server&gt;" */
    public String n;
    /** registration URI */
    public String o;
    /** realm */
    public String z;
    /** user name */
    public String A;
    /** data (the secret) */
    public String D;
    /** proxies */
    public String[] y;
    /** publish enabled */
    public boolean Z;
    /** RFC 5626 instance id */
    public String P;
    /** SIP STUN use, media STUN use, STUN use, TURN use */
    public int ac, ad, ae, af;
    /** TURN server, user and password */
    public String ag, ah, ai;

    public ContentValues a() {
        ContentValues cv = new ContentValues();
        cv.put("active", 1);
        cv.put("priority", 100);
        cv.put("transport", j);
        cv.put("display_name", h);
        cv.put("acc_id", n);
        cv.put("reg_uri", o);
        cv.put("realm", z);
        cv.put("username", A);
        cv.put("data", D);
        cv.put("proxy", y == null ? null : TextUtils.join("|", y));
        cv.put("publish_enabled", Z ? 1 : 0);
        cv.put("rfc5626_instance_id", P);
        cv.put("sip_stun_use", ac);
        cv.put("media_stun_use", ad);
        cv.put("stun_cfg_use", ae);
        cv.put("turn_cfg_use", af);
        cv.put("turn_cfg_server", ag);
        cv.put("turn_cfg_user", ah);
        cv.put("turn_cfg_password", ai);
        return cv;
    }
}
