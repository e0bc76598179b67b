/*
 * Immutable record of one user's membership in a group: ids, nickname, type id, and invite, admin,
 * confirmation and opt-out flags. The nested Builder collects the values and the private
 * constructor copies them into final fields. build() checks the constructed object before handing
 * it out. Getters expose everything except memberId, which appears only in toString.
 */
package com.belrorix.voxox.internal.datatypes;

public final class GroupMember {

    /**
     * memberId and referrerId are never checked and stay 0 when not set.
     */
    private final int        memberId;
    private final int        referrerId;
    private final int        userId;
    private final String     groupId;
    private final String     nickname;
    /**
     * Kept as a string and returned as is by getTypeIdValue; nothing here interprets it.
     */
    private final String     typeId;
    /**
     * These boolean flags are independent; nothing enforces combinations such as confirmed only
     * after invited.
     */
    private final boolean    isAdmin;
    private final boolean    isInvited;
    private final boolean    hasConfirmed;
    private final boolean    optout;
    private final boolean    notify;

    private GroupMember(Builder builder) {
        this.memberId = builder.memberId;
        this.referrerId = builder.referrerId;
        this.userId = builder.userId;
        this.groupId = builder.groupId;
        this.nickname = builder.nickname;
        this.typeId = builder.typeId;
        this.isAdmin = builder.isAdmin;
        this.isInvited = builder.isInvited;
        this.hasConfirmed = builder.hasConfirmed;
        this.optout = builder.optout;
        this.notify = builder.notify;
    }

    public int getReferrerId() {
        return referrerId;
    }

    public int getUserId() {
        return userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTypeIdValue() {
        return typeId;
    }

    public boolean isAdminMember() {
        return isAdmin;
    }

    public boolean isInvitedMember() {
        return isInvited;
    }

    public boolean hasConfirmedMember() {
        return hasConfirmed;
    }

    public boolean isOptout() {
        return optout;
    }

    public boolean isNotify() {
        return notify;
    }

    @Override
    public String toString() {
        // Prints groupId and memberId straight from the fields and the rest through getters;
        // notify is not printed.
        StringBuffer buff = new StringBuffer();
        buff.append(" MessageGroupMember { ")
                .append("{ groupId : " + this.groupId + " } ")
                .append(" { memberId : " + this.memberId + " } ")
                .append(" { userId : " + this.getUserId() + " } ")
                .append(" { referrerId : " + this.getReferrerId() + " } ")
                .append(" { typeId : " + this.getTypeIdValue() + " } ")
                .append(" { nickname : " + this.getNickname() + " } ")
                .append(" { isAdmin : " + this.isAdminMember() + " } ")
                .append(" { isInvited : " + this.isInvitedMember() + " } ")
                .append(" { hasConfirmed : " + this.hasConfirmedMember() + " } ")
                .append(" { optout : " + this.isOptout() + " } }");
        return buff.toString();
    }

    /**
     * Unset fields keep Java defaults: 0, false or null. Only group id and user id are
     * checked.
     */
    public static class Builder {
        /**
         * Each setter overwrites its field, so the last call wins, and returns this builder for
         * chaining.
         */
        private int memberId;
        private int referrerId;
        private int userId;
        private String groupId;
        private String nickname;
        private String typeId;
        private boolean isAdmin;
        private boolean isInvited;
        private boolean hasConfirmed;
        private boolean optout;
        private boolean notify;

        public Builder setMemberId(int memberId) {
            this.memberId = memberId;
            return this;
        }

        public Builder setReferrerId(int referrerId) {
            this.referrerId = referrerId;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder setTypeId(String typeId) {
            this.typeId = typeId;
            return this;
        }

        public Builder setAdmin(boolean isAdmin) {
            this.isAdmin = isAdmin;
            return this;
        }

        /**
         * Invited and confirmed are separate flags, so a member can be recorded as invited but not
         * yet confirmed.
         */
        public Builder setInvited(boolean isInvited) {
            this.isInvited = isInvited;
            return this;
        }

        public Builder setConfirmed(boolean hasConfirmed) {
            this.hasConfirmed = hasConfirmed;
            return this;
        }

        public Builder setOptout(boolean optout) {
            this.optout = optout;
            return this;
        }

        /**
         * Requires a non-null group id and a positive user id; the default 0 fails, so
         * setUserId must be called.
         */
        public GroupMember build() {
            // For example, setGroupId("g").setUserId(0) fails because 0 is not positive, and a
            // negative id fails too. setUserId(1) with a group id passes whatever the other fields
            // hold.
            GroupMember member = new GroupMember(this);
            if (member.getGroupId() == null
                    || member.getUserId() <= 0) throw new IllegalStateException();
            return member;
        }
    }
}
