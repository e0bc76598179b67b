/*
 * Gathers one group's fields as they are parsed and turns them into a GroupInfo. GroupInfoHandler
 * makes a new instance for each key_ element and calls build when that element closes.
 */
package com.belrorix.voxox.xml.handler.group;

import com.belrorix.voxox.internal.datatypes.GroupInfo;

final class GroupHelper {

    private String groupId;
    private String name;
    private int inviteType;
    private boolean announceMembers;
    private String confirmationCode;
    private String avatar;

    public void setGroupId(String groupId) { this.groupId = groupId; }
    public void setName(String name) { this.name = name; }
    public void setInviteType(int inviteType) { this.inviteType = inviteType; }
    public void setAnnounceMembers(boolean announceMembers) { this.announceMembers = announceMembers; }
    public void setConfirmationCode(String confirmationCode) { this.confirmationCode = confirmationCode; }

    /**
     * Only groupId and name are required, and empty strings count as present; inviteType and
     * announceMembers fall back to 0 and false.
     */
    public boolean isComplete() {
        return groupId != null && name != null;
    }
    
    public GroupInfo build() {
        // Returns null instead of throwing when incomplete, so the result must be checked for
        // null. Each GroupInfo it builds gets the status ACTIVE.
        return isComplete()
                ? new GroupInfo.Builder()
                    .setGroupId(groupId)
                    .setName(name)
                    .setInviteType(inviteType)
                    .setAnnounceMembers(announceMembers)
                    .setConfirmationCode(confirmationCode)
                    .setAvatar(avatar)
                    .setStatus(GroupInfo.GroupStatus.ACTIVE)
                .build() : null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Writes every field, including null ones, which StringBuilder shows as "null".
        sb.append(" GroupMessageGroupHelper {")
                .append(" { ").append("groupId").append(" : ").append(groupId).append(" } ")
                .append(" { ").append("name").append(" : ").append(name).append(" } ")
                .append("} { ").append("inviteType").append(" : ").append(inviteType).append(" } ")
                .append(" { ").append("announceMembers").append(" : ").append(announceMembers).append(" } ")
                .append("} { ").append("confirmationCode").append(" : ").append(confirmationCode).append(" } ")
                .append(" { ").append("avatar").append(" : ").append(avatar).append(" } ");
        return sb.toString();
    }
    
    
}
