/*
 * Holds an immutable synced contact entry with a company user id, a contact number and favorited
 * and blacklisted flags, built through SyncContactBuilder. Unlike GroupNewMember's builder,
 * build() does no validation, so unset values stay 0, null and false. toString joins all four
 * values into one line.
 */
package com.belrorix.voxox.internal.datatypes;

public final class SyncContact {

    private final int   companyUserId;
    private final String contactNumber;
    private final boolean favorited;
    private final boolean blacklisted;

    private SyncContact(SyncContactBuilder builder) {
        this.companyUserId = builder.companyUserId;
        this.contactNumber = builder.contactNumber;
        this.favorited = builder.favorited;
        this.blacklisted = builder.blacklisted;
    }

    public int getCompanyUserId() {
        return companyUserId;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public boolean isBlacklisted() {
        return blacklisted;
    }

    @Override
    public String toString() {

        String idString = "company user id = " + this.companyUserId;
        String numberString = ", contact number = " + this.contactNumber;
        String favoriteString = ", favorited = " + this.favorited;
        String blacklistedString = ", blacklisted = " + this.blacklisted;

        // Nulls print as text, giving for example "Sync Contact : company user id = 7, contact
        // number = null, favorited = false, blacklisted = false".
        return "Sync Contact : " + idString + numberString + favoriteString + blacklistedString;
    }

    public static final class SyncContactBuilder {

        private int    companyUserId;
        private String contactNumber;
        private boolean favorited;
        private boolean blacklisted;

        public SyncContactBuilder setCompanyUserId(int companyUserId) {
            this.companyUserId = companyUserId;
            return this;
        }

        public SyncContactBuilder setContactNumber(String contactNumber) {
            this.contactNumber = contactNumber;
            return this;
        }

        public SyncContactBuilder setFavorited(boolean favorited) {
            this.favorited = favorited;
            return this;
        }

        public SyncContactBuilder setBlacklisted(boolean blacklisted) {
            this.blacklisted = blacklisted;
            return this;
        }

        /**
         * Creates a new contact on each call, so one builder can produce several instances from
         * the values set so far.
         */
        public SyncContact build() {
            return new SyncContact(this);
        }
    }
}
