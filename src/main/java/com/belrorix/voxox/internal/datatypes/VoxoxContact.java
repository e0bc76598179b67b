package com.belrorix.voxox.internal.datatypes;

/**
 * A user of the network found among the phone's contacts: company number (DID), mobile
 * registration number, user name and numeric user id.
 */
public final class VoxoxContact {

    private final String did;
    private final String mobileRegistration;
    private final String userName;
    private final int userId;

    private VoxoxContact(Builder builder) {
        this.did = builder.did;
        this.mobileRegistration = builder.mobileRegistration;
        this.userName = builder.userName;
        this.userId = builder.userId;
    }

    public String getDid() {
        return did;
    }

    public String getMobileRegistration() {
        return mobileRegistration;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserId() {
        return userId;
    }

    public static final class Builder {
        private String did;
        private String mobileRegistration;
        private String userName;
        private int userId;

        public Builder setDid(String did) {
            this.did = did;
            return this;
        }

        public Builder setMobileRegistration(String mobileRegistration) {
            this.mobileRegistration = mobileRegistration;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public VoxoxContact build() {
            return new VoxoxContact(this);
        }
    }
}
