package com.belrorix.voxox.internal.datatypes;

/**
 * Immutable once built; all fields are final and there are no setters.
 */
public final class GroupInfo {

    private final int                id;
    private final String             name;
    private final String             inviteType;
    private final GroupStatus        status;
    private final int                announceMembers;
    private final boolean            hasConfirmationCode;
    private final String             confirmationCode;
    private final String             avatar;
    private final int                groupId;

    private GroupInfo(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.inviteType = builder.inviteType;
        this.status = builder.status;
        this.announceMembers = builder.announceMembers;
        this.hasConfirmationCode = builder.hasConfirmationCode;
        this.confirmationCode = builder.confirmationCode;
        this.avatar = builder.avatar;
        this.groupId = builder.groupId;
    }

    public String getName() {
        return name;
    }

    public String getInviteType() {
        return inviteType;
    }

    public GroupStatus getStatus() {
        return status;
    }

    public int getAnnounceMembers() {
        return announceMembers;
    }

    public boolean isAnnounceMembers() {
        return hasConfirmationCode;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getId() {
        return groupId;
    }

    /**
     * A null status makes both checks false, which build rejects.
     */
    public boolean isActive() {
        return this.getStatus() == GroupStatus.ACTIVE;
    }

    public boolean isInactive() {
        return this.getStatus() == GroupStatus.INACTIVE;
    }

    public boolean isActiveOrInactive() {
        return isActive() || isInactive();
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(" GroupMessageGroup { ")
                .append("{ groupId : " + this.getName() + " } ")
                .append(" { name : " + this.getInviteType() + " } ")
                .append(" { status : " + this.getStatus() + " } ")
                .append(" { inviteType : " + this.getAnnounceMembers() + " } ")
                .append(" { announceMembers : " + this.isAnnounceMembers() + " } } ")
                .append("{ confirmationCode : " + this.getConfirmationCode() + " } ")
                .append(" { avatar : " + this.getAvatar() + " } ");
        return buff.toString();
    }

    public enum GroupStatus {
        INACTIVE, ACTIVE
    }

    /**
     * Unset fields keep Java defaults: 0, false or null.
     */
    public static class Builder {
        private int id;
        private String name;
        private String inviteType;
        private GroupStatus status;
        private int announceMembers;
        private boolean hasConfirmationCode;
        private String confirmationCode;
        private String avatar;
        private int groupId;

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setInviteType(String inviteType) {
            this.inviteType = inviteType;
            return this;
        }

        public Builder setStatus(GroupStatus status) {
            this.status = status;
            return this;
        }

        public Builder setAnnounceMembers(int announceMembers) {
            this.announceMembers = announceMembers;
            return this;
        }

        public Builder setHasConfirmationCode(boolean hasConfirmationCode) {
            this.hasConfirmationCode = hasConfirmationCode;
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

        public  Builder setGroupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        /**
         * Name and invite type must be non-null and the status must be ACTIVE or INACTIVE; every
         * other field is optional.
         */
        public GroupInfo build() {
            GroupInfo group = new GroupInfo(this);
            if (group.getName() == null
                    || group.getInviteType() == null
                    || !group.isActiveOrInactive()) throw new IllegalStateException();
            return group;
        }
    }
}
