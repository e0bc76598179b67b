/*
 * Holds one member's values while GroupMemberHandler parses them, then turns them into a
 * GroupMember. A new instance is made for each key_ element, so values do not carry over from one
 * member to the next.
 */
package com.belrorix.voxox.xml.handler.group;

import com.belrorix.voxox.internal.datatypes.GroupMember;

final class MemberHelper {

    /**
     * userId stays null until its tag is seen. A missing memberId or referrerId counts as -1, as
     * bad text does.
     */
    private Integer memberId = -1;
    private String groupId;
    private Integer userId;
    private Integer referrerId = -1;
    private String typeId;
    private String nickname;
    /**
     * The four flags are primitives and stay false unless their tag sets them.
     */
    private boolean admin;
    private boolean invited;
    private boolean confirmed;
    private boolean optout;


    /**
     * These setters take Integer, so the int from parseIntOrDefault is boxed; passing null to
     * setUserId would make isComplete throw.
     */
    public void setMemberId(Integer memberId) { this.memberId = memberId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public void setUserId(Integer userId) { this.userId = userId; }
    public void setReferrerId(Integer referrerId) { this.referrerId = referrerId; }
    public void setTypeId(String typeId) { this.typeId = typeId; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setAdmin(boolean admin) { this.admin = admin; }
    public void setInvited(boolean invited) { this.invited = invited; }
    public void setConfirmed(boolean confirmed) { this.confirmed = confirmed; }
    public void setOptout(boolean optout) { this.optout = optout; }

    public boolean isComplete() {
        // Unboxes userId, so a null userId throws NullPointerException. With groupId "g1", a
        // userId of 5 is complete, while 0 or -1 is not.
        return groupId != null && userId > 0;
    }

    /**
     * memberId and referrerId are unboxed as well. A value of -1 from bad text or a missing tag is
     * accepted.
     */
    public GroupMember build()
    {
        // typeId and nickname may be null in the built member; only groupId and userId are
        // checked.
        return isComplete()
                ? new GroupMember.Builder()
                .setGroupId(groupId)
                    .setMemberId(memberId.intValue())
                    .setUserId(userId.intValue())
                    .setReferrerId(referrerId.intValue())
                    .setTypeId(typeId)
                    .setNickname(nickname)
                    .setAdmin(admin)
                    .setInvited(invited)
                    .setConfirmed(confirmed)
                    .setOptout(optout)
                    .build() : null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Writes the boxed ids directly, so a userId that was never set shows as "null".
        sb.append(" MessageGroupMemberHelper {")
                .append(" { ").append("groupId").append(" : ").append(groupId).append(" } ")
                .append(" { ").append("memberId").append(" : ").append(memberId).append(" } ")
                .append(" { ").append("userId").append(" : ").append(userId).append(" } ")
                .append(" { ").append("referrerId").append(" : ").append(referrerId).append(" } ")
                .append(" { ").append("typeId").append(" : ").append(typeId).append(" } ")
                .append(" { ").append("nickname").append(" : ").append(nickname).append(" } ")
                .append(" { ").append("admin").append(" : ").append(admin).append(" } ")
                .append(" { ").append("invited").append(" : ").append(invited).append(" } ")
                .append(" { ").append("confirmed").append(" : ").append(confirmed).append(" } ")
                .append(" { ").append("optout").append(" : ").append(optout).append(" } }");
        return sb.toString();
    }
}
