/*
 * Holds one phone number or XMPP identity with its contact data in final fields, filled from the
 * nested Builder. The builder's chained setters collect the values, and the private constructor
 * copies them field by field. Builder.build rejects a record whose number and XMPP JID are both
 * null. Besides plain getters, some values are derived on each call: a formatted number, a name
 * resolved from the contact lookup key with the number as fallback, and a photo taken from the
 * XMPP avatar first and the Android contact second.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrorix.voxox.protocols.xmpp.VCardHelper;
import com.belrorix.voxox.utils.BitmapUtils2;
import com.belrorix.voxox.utils.ContactUtils;
import com.belrorix.voxox.utils.PhoneNumbers;

import java.util.ArrayList;
import java.util.List;
import org.jid.util.JidUtils;

/**
 * Phone number, user name and contacts.
 */
public class PhoneNumber {

    /**
     * Represents contact kind.
     */
    public enum ContactKind {

        /**
         * Contact displays not Voxox related phone number.
         */
        NOT_VOXOX_RELATED,

        /**
         * Contact displays DID phone number.
         */
        DID_NUMBER,

        /**
         * Contact displays mobile SIM phone number.
         */
        MOBILE_REGISTRATION_NUMBER

    }

    /**
     * Android contact id.
     */
    private final int androidId;

    /**
     * Voxox users database id.
     */
    private final int voxoxUserId;

    /**
     * Phone number.
     */
    private final String number;

    /**
     * Phone number presented to user in readable format.
     */
    private final String displayNumber;

    /**
     * Name of the contact.
     */
    private final String name;

    /**
     * Contact lookup key, used to resolve the contact name.
     */
    private final String lookupKey;
    private final String avatarUri;

    /**
     * Indicates whether it is a Voxox contact.
     */
    private final boolean voxox;

    /**
     * Indicates whether the number is a mobile registration.
     */
    private final boolean mobileRegistration;
    private final int cmGroup;

    private final String xmppJid;
    private final String xmppAlias;
    private final String xmppDisplay;
    private final int accountType;
    private final String xmppJidRaw;
    /**
     * The address book's label of the number, e.g. "Mobile".
     */
    private final String label;

    /**
     * Each entry is an Integer array. The field holds the same list object the builder held, not a
     * copy, so changes through either reference show in both. Its size drives hasValidAndroidId
     * and hasMultipleContacts.
     */
    private final List<Integer[]> contacts;

    /**
     * Called only from Builder.build, which checks the built object after this constructor has
     * copied every builder field.
     */
    private PhoneNumber(Builder builder) {
        this.androidId = builder.androidId;
        this.voxoxUserId = builder.voxoxUserId;
        this.number = builder.number;
        this.displayNumber = builder.displayNumber;
        this.name = builder.name;
        this.lookupKey = builder.lookupKey;
        this.avatarUri = builder.avatarUri;
        this.cmGroup = builder.cmGroup;
        this.xmppJid = builder.xmppJid;
        this.xmppAlias = builder.xmppAlias;
        this.xmppDisplay = builder.xmppDisplay;
        this.accountType = builder.accountType;
        this.xmppJidRaw = builder.xmppJidRaw;
        this.label = builder.label;
        this.voxox = builder.voxox;
        this.mobileRegistration = builder.mobileRegistration;
        this.contacts = builder.contacts;
    }

    public int getAndroidId() {
        return androidId;
    }

    public int getVoxoxUserId() {
        return voxoxUserId;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The raw display number is stored and run through PhoneNumbers.formatPhone on each call, so
     * toString also shows the formatted form.
     */
    public String getDisplayNumber() {
        // show formatted numbers
        return PhoneNumbers.formatPhone(displayNumber);
    }

    public String getName() {
        return name;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public boolean isVoxox() {
        return voxox;
    }

    public String getNumberType() {
        return label;
    }

    public boolean isMobileRegistration() {
        return mobileRegistration;
    }

    public int getCmGroup() {
        return cmGroup;
    }

    public String getXmppJid() {
        return xmppJid;
    }

    public String getXmppAlias() {
        return xmppAlias;
    }

    public int getAccountType() {
        return accountType;
    }

    /**
     * Null when xmppJid is null; otherwise whatever JidUtils.getNode returns for the jid, computed
     * on each call.
     */
    public String getXmppUserName() {
        String result = null;

        if (xmppJid != null) {
            result = JidUtils.getNode(xmppJid);
        }

        return result;
    }

    public List<Integer[]> getContacts() {
        return contacts;
    }

    /**
     * Check android ID validity.
     * android id is valid if greater then 0 or if there is more than 0 contacts
     */
    public boolean hasValidAndroidId() {
        // For example, an androidId of 0 with one entry in contacts still counts as valid.
        return getAndroidId() > 0 || contacts.size() > 0;
    }

    /**
     * True only with two or more entries; a single contact is not multiple.
     */
    public boolean hasMultipleContacts() {
        return contacts.size() > 1;
    }

    /**
     * Check xmpp validity.
     */
    public boolean hasValidXmpp() {
        // An empty JID counts as invalid here, even though build accepts any non-null one. So a
        // record built with a null number and xmppJid "" passes build but fails this check.
        return xmppJid != null && !xmppJid.equals("");
    }

    /**
     * Gets the contact name resolved by the lookup key.
     */
    public String getLookupName(Context context) {
        // The name field set through the builder is not consulted; only the lookup key is passed
        // to ContactUtils.
        return ContactUtils.getNameByLookupKey(context, lookupKey);
    }

    /**
     * Prefers the lookup-key name and falls back to the formatted display number when that name is
     * null or empty. The stored name field plays no part.
     */
    public String getDisplayName(Context context) {
        String result;

        String lookupName = getLookupName(context);

        if (lookupName == null || "".equals(lookupName)) {
            // no lookup name set
            result = getDisplayNumber();
        } else {
            result = lookupName;
        }

        return result;
    }

    /**
     * Returns the picture bitmap as follows.
     * <p/>
     * <ul>
     * <li>If xmppJID is valid it returns the avatar picture transferred via xmpp.</li>
     * <li>If there is no such picture it returns the picture from android contact.</li>
     * </ul>
     */
    public Bitmap getPhotoBitmap(Context context) {
        Bitmap pic = null;

        // The XMPP avatar is tried only when hasValidXmpp holds. A null from VCardHelper lets the
        // Android contact photo be tried next, so the result is null only when both sources give
        // nothing.
        if (pic == null && hasValidXmpp()) {
            pic = VCardHelper.loadAvatar(context, getXmppJid());
        }

        // attempt to get android contact picture
        if (pic == null) {
            pic = getAndroidPhoto(context);
        }

        return pic;
    }

    public Bitmap getAndroidPhoto(Context context) {
        Bitmap pic = null;

        // Ids of 0 or below are not looked up and yield null. Unlike hasValidAndroidId, the
        // contacts list is not consulted here.
        if (getAndroidId() > 0) {
            pic = BitmapUtils2.loadContactPhoto(context, getAndroidId());
        }

        return pic;
    }

    @Override
    public String toString() {
        // Mixes stored fields with derived values: the display number is the formatted one, and
        // the three has… flags run the same checks as their methods.
        StringBuffer strBuf = new StringBuffer();

        strBuf.append(" { PhoneNumber { androidId: ").append(getAndroidId()).append("} ")
                .append(" { voxoxUserId: ").append(getVoxoxUserId()).append("} ")
                .append(" { number: ").append(getNumber()).append("} ")
                .append(" { displayNumber: ").append(getDisplayNumber()).append("} ")
                .append(" { name: ").append(getName()).append("} ")
                .append(" { isVoxox: ").append(isVoxox()).append("} ")
                .append(" { mobileRegistration: ").append(isMobileRegistration()).append("} ")
                .append(" { cmGroup: ").append(getCmGroup()).append("} ")
                .append(" { xmppJID: ").append(getXmppJid()).append("} ")
                .append(" { xmppAlias: ").append(getXmppAlias()).append("} ")
                .append(" { xmppUserName: ").append(getXmppUserName()).append("} ")
                .append(" { hasMultipleContacts: ").append(hasMultipleContacts()).append("} ")
                .append(" { hasValidAndroidId: ").append(hasValidAndroidId()).append("} ")
                .append(" { hasValidXmpp: ").append(hasValidXmpp()).append("} ");

        return strBuf.toString();
    }

    /**
     * Each setter returns this for chaining. Anything never set keeps the Java default of 0, false
     * or null, except contacts, which starts as an empty list.
     */
    public static class Builder {

        private int androidId;
        private int voxoxUserId;
        private String number;
        private String displayNumber;
        private String name;
        private String lookupKey;
        private String avatarUri;
        private int cmGroup;

        private String xmppJid;
        private String xmppAlias;
        private String xmppDisplay;
        private int accountType;
        private String xmppJidRaw;
        private String label;

        private boolean voxox;
        private boolean mobileRegistration;
        /**
         * Starts non-null so the size checks in PhoneNumber work when setContacts is never called.
         * setContacts replaces it with the given reference.
         */
        private List<Integer[]> contacts = new ArrayList<Integer[]>();

        public PhoneNumber.Builder setAndroidId(int androidId) {
            this.androidId = androidId;
            return this;
        }

        public PhoneNumber.Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public PhoneNumber.Builder setVoxoxUserId(int voxoxUserId) {
            this.voxoxUserId = voxoxUserId;
            return this;
        }

        public PhoneNumber.Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public PhoneNumber.Builder setDisplayNumber(String displayNumber) {
            this.displayNumber = displayNumber;
            return this;
        }

        public PhoneNumber.Builder setName(String name) {
            this.name = name;
            return this;
        }

        public PhoneNumber.Builder setAvatarUri(String avatarUri) {
            this.avatarUri = avatarUri;
            return this;
        }

        public PhoneNumber.Builder setLookupKey(String lookupKey) {
            this.lookupKey = lookupKey;
            return this;
        }

        public PhoneNumber.Builder setCmGroup(int cmGroup) {
            this.cmGroup = cmGroup;
            return this;
        }

        public PhoneNumber.Builder setXmppJid(String xmppJid) {
            this.xmppJid = xmppJid;
            return this;
        }

        public PhoneNumber.Builder setXmppAlias(String xmppAlias) {
            this.xmppAlias = xmppAlias;
            return this;
        }

        public PhoneNumber.Builder setXmppDisplay(String xmppDisplay) {
            this.xmppDisplay = xmppDisplay;
            return this;
        }

        public PhoneNumber.Builder setAccountType(int accountType) {
            this.accountType = accountType;
            return this;
        }

        public PhoneNumber.Builder setXmppJidRaw(String xmppJidRaw) {
            this.xmppJidRaw = xmppJidRaw;
            return this;
        }

        public PhoneNumber.Builder setVoxox(boolean voxox) {
            this.voxox = voxox;
            return this;
        }

        public PhoneNumber.Builder setMobileRegistration(boolean mobileRegistration) {
            this.mobileRegistration = mobileRegistration;
            return this;
        }

        public PhoneNumber.Builder setContacts(List<Integer[]> contacts) {
            this.contacts = contacts;
            return this;
        }

        /**
         * Builds first, then validates the result: at least one of number and xmppJid must be
         * non-null, otherwise IllegalStateException is thrown. A builder given only setXmppJid("")
         * still succeeds, because only null is rejected.
         */
        public PhoneNumber build() {

            PhoneNumber phoneNumber = new PhoneNumber(this);

            if (phoneNumber.getNumber() != null || phoneNumber.getXmppJid() != null) {

                return phoneNumber;

            } else {

                throw new IllegalStateException("Phone number -AND- XMPP JID cannot be null");
            }
        }
    }
}
