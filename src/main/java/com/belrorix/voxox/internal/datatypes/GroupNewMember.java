/*
 * Represents an immutable group member record, made of a user id, a nickname and four flags, built
 * through GroupNewMemberBuilder. The builder starts with invited and confirmed true and admin and
 * opted-out false. build() rejects a user id that is zero or negative. toString renders each field
 * in labeled braces.
 */
package com.belrorix.voxox.internal.datatypes;

/**
 * Represents a new member of a group chat
 */
public final class GroupNewMember {

    private final int userId;
    private final String nickname;
    private final boolean admin;
    private final boolean invited;
    private final boolean confirmed;
    private final boolean optedOut;

    private GroupNewMember(GroupNewMemberBuilder builder) {
        this.userId = builder.userId;
        this.nickname = builder.nickname;
        this.admin = builder.admin;
        this.invited = builder.invited;
        this.confirmed = builder.confirmed;
        this.optedOut = builder.optedOut;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isInvited() {
        return invited;
    }

    public boolean hasConfirmed() {
        return confirmed;
    }

    public boolean isOptedOut() {
        return optedOut;
    }

    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer();

        buffer.append(" " + "MessageGroupNewMember" + " { ");
        buffer.append("{ groupId : ");
        buffer.append(" { " + "userId : " + this.getUserId() + " } ");
        buffer.append(" { " + "nickname : " + this.getNickname() + " } ");
        buffer.append(" { " + "isAdmin : " + this.isAdmin() + " } ");
        buffer.append(" { " + "isInvited : " + this.isInvited() + " } ");
        buffer.append(" { " + "hasConfirmed : " + this.hasConfirmed() + " } ");
        buffer.append(" { " + "optout : " + this.isOptedOut() + " } ");
        buffer.append("}");

        return buffer.toString();
    }

    public static class GroupNewMemberBuilder {

        private int     userId;
        private String  nickname;
        private boolean admin;
        /**
         * Defaults to true, as does confirmed below, so a member counts as invited and confirmed
         * unless the caller clears these flags.
         */
        private boolean invited = true;
        private boolean confirmed = true;
        private boolean optedOut;

        public GroupNewMemberBuilder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public GroupNewMemberBuilder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public GroupNewMemberBuilder setAdmin(boolean admin) {
            this.admin = admin;
            return this;
        }

        public GroupNewMemberBuilder setInvited(boolean invited) {
            this.invited = invited;
            return this;
        }

        public GroupNewMemberBuilder setConfirmed(boolean confirmed) {
            this.confirmed = confirmed;
            return this;
        }

        public GroupNewMemberBuilder setOptedOut(boolean optedOut) {
            this.optedOut = optedOut;
            return this;
        }

        /**
         * The check runs on the built instance. Since the builder's user id starts at 0, skipping
         * setUserId throws IllegalStateException, as does a value such as -2.
         */
        public GroupNewMember build() {

            GroupNewMember newMember = new GroupNewMember(this);

            if (newMember.getUserId() <= 0) {
                throw new IllegalStateException();
            }

            return newMember;
        }
    }
}
