/*
 * Immutable contact record holding a user name, a user id and the did and mobileRegistration
 * strings. It is created only through its nested Builder. build() rejects a contact with no user
 * name or did by throwing IllegalStateException. mobileRegistration may stay null, and userId
 * defaults to 0 when its setter is not called.
 */
package com.belrorix.voxox.internal.datatypes;

public final class MemberContact {

    private final String mobileRegistration;
    private final String userName;
    private final String did;
    private final int userId;

    /**
     * Private, so Builder.build() is the only way to create an instance and its null check runs
     * for every contact.
     */
    private MemberContact(Builder b) {
        mobileRegistration = b.mobileRegistration;
        userName = b.userName;
        did = b.did;
        userId = b.userId;
    }


    public String getMobileRegistration() {
        return mobileRegistration;
    }


    public String getUserName() {
        return userName;
    }


    public String getDid() {
        return did;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // Prints all four fields on one line; a null field appears as the text null.
        return "Nimbus Contact { " + "{user name : " + getUserName() + "} "
                + "{mobile regsitration: " + getMobileRegistration()
                + "} "
                + "{did : " + getDid() + "} } "
                + "{userId : " + getUserId() + "} } ";
    }

    public static class Builder {
        private String mobileRegistration;
        private String userName;
        private String did;
        private int userId;


        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDid(String did) {
            this.did = did;
            return this;
        }

        public Builder setMobileRegistration(String mobileRegistration) {
            this.mobileRegistration = mobileRegistration;
            return this;
        }


        public MemberContact build() {
            MemberContact m = new MemberContact(this);

            // Only userName and did are required; empty strings pass this check, and the same
            // builder can be completed and built again after a failure.
            if (m.getUserName() == null || m.getDid() == null) {
                throw new IllegalStateException();
            }

            return m;
        }
    }
}
