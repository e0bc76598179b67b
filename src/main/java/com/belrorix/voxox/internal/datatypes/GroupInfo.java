/*
 * Immutable snapshot of a group's metadata: ids, name, status, invite settings, avatar, member
 * count and admin id. Values are gathered on the nested Builder and copied into final fields by
 * the private constructor. build() then checks the finished object, so an invalid combination
 * never leaves the builder. The status helpers compare against the two-value GroupStatus enum and
 * back both callers' checks and that validation.
 */
package com.belrorix.voxox.internal.datatypes;

public final class GroupInfo {

    /**
     * A numeric id kept alongside the string groupId; build() checks only groupId, so this may
     * stay at its default 0.
     */
    private final int                id;
    private final String             groupId;
    private final String             name;
    private final GroupStatus        status;
    /**
     * Stored and printed as a raw int; nothing here maps it to named invite kinds.
     */
    private final int                inviteType;
    private final boolean            announceMembers;
    private final String             confirmationCode;
    private final String             avatar;
    private final int                memberCount;
    private final int                adminUserId;

    private GroupInfo(Builder builder) {
        this.id = builder.id;
        this.groupId = builder.groupId;
        this.name = builder.name;
        this.status = builder.status;
        this.inviteType = builder.inviteType;
        this.announceMembers = builder.announceMembers;
        this.confirmationCode = builder.confirmationCode;
        this.avatar = builder.avatar;
        this.memberCount = builder.memberCount;
        this.adminUserId = builder.adminUserId;
    }

    public int getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public GroupStatus getStatus() {
        return status;
    }

    public int getInviteType() {
        return inviteType;
    }

    public boolean isAnnounceMembers() {
        return announceMembers;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * The current user's id when the current user is an admin of the group, else 0.
     */
    public int getAdminUserId() {
        return adminUserId;
    }

    public boolean isActive() {
        return this.getStatus() == GroupStatus.ACTIVE;
    }

    public boolean isInactive() {
        return this.getStatus() == GroupStatus.INACTIVE;
    }

    /**
     * False when status is null, because neither equality test matches; build() relies on this to
     * reject a missing status.
     */
    public boolean isActiveOrInactive() {
        return isActive() || isInactive();
    }

    /**
     * Prints groupId, name, status, inviteType, announceMembers, confirmationCode and avatar; id,
     * memberCount and adminUserId are left out.
     */
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(" GroupMessageGroup { ")
                .append("{ groupId : " + this.getGroupId() + " } ")
                .append(" { name : " + this.getName() + " } ")
                .append(" { status : " + this.getStatus() + " } ")
                .append(" { inviteType : " + this.getInviteType() + " } ")
                .append(" { announceMembers : " + this.isAnnounceMembers() + " } } ")
                .append("{ confirmationCode : " + this.getConfirmationCode() + " } ")
                .append(" { avatar : " + this.getAvatar() + " } ");
        return buff.toString();
    }

    public enum GroupStatus {
        INACTIVE, ACTIVE
    }

    /**
     * Fields start at Java defaults (0, false, null), and each setter returns this same builder
     * for chaining. Calling build() more than once gives separate instances, each with the
     * settings current at that call.
     */
    public static class Builder {
        private int id;
        private String groupId;
        private String name;
        private GroupStatus status;
        private int inviteType;
        private boolean announceMembers;
        private String confirmationCode;
        private String avatar;
        private int memberCount;
        private int adminUserId;

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setStatus(GroupStatus status) {
            this.status = status;
            return this;
        }

        public Builder setInviteType(int inviteType) {
            this.inviteType = inviteType;
            return this;
        }

        public Builder setAnnounceMembers(boolean announceMembers) {
            this.announceMembers = announceMembers;
            return this;
        }

        public Builder setConfirmationCode(String confirmationCode) {
            this.confirmationCode = confirmationCode;
            return this;
        }

        public Builder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder setMemberCount(int memberCount) {
            this.memberCount = memberCount;
            return this;
        }

        public Builder setAdminUserId(int adminUserId) {
            this.adminUserId = adminUserId;
            return this;
        }

        /**
         * Group id and name must be non-null and the status must be ACTIVE or INACTIVE; every
         * other field is optional.
         */
        public GroupInfo build() {
            // The object is built first and then checked through its own getters; a failed check
            // throws an exception with no message.
            GroupInfo group = new GroupInfo(this);
            if (group.getGroupId() == null
                    || group.getName() == null
                    || !group.isActiveOrInactive()) throw new IllegalStateException();
            return group;
        }
    }
}
