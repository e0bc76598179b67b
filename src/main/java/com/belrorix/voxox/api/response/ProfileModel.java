/*
 * A BaseResponse whose fields are public and filled one by one by setters. Because the fields are
 * public, code can also read or change them directly, and only phone, country, region, email,
 * firstName and lastName have getters. Some setters write fields with other names: setUserId and
 * setId both write id, setProfileToken writes token and setProfileUrl writes url. Ints start at 0
 * and strings at null, and no setter checks its value.
 */
package com.belrorix.voxox.api.response;

public class ProfileModel extends BaseResponse {

    public int id;
    public int level;
    public String nickname;
    public String displayName;
    public int priority;
    public String avatarUrl;
    public int flags;
    public int score;
    public String bio;
    public String location;
    public int points;
    public int rank;
    public int loginCount;
    /**
     * This token is separate from whatever BaseResponse.setToken stores from the code tag in
     * ResponseParser; setProfileToken is its only setter here.
     */
    public String token;
    public String refreshToken;

    public String phone;
    public String country;
    public String region;

    public int visits;
    public int timeout;
    public int retries;
    public int quota;

    /**
     * Likewise, BaseResponse.setUrl, which ResponseParser calls for the response tag, does not
     * write this field; setProfileUrl does.
     */
    public String url;
    public String path;
    public int sequence;
    public String tag;
    public String alias;
    public String note;
    public String comment;

    /**
     * The company and user ids here are ints, while companyDid, userDid and the forwarded ids are
     * strings kept as received.
     */
    public int companyId;
    public int customerId;
    public String companyDid;
    public String companyName;
    public int companyUserId;
    public int userAccountId;
    public String userDid;
    /**
     * An int of its own, separate from the status string that BaseResponse receives through
     * setStatus.
     */
    public int statusId;
    public int abbreviatedDialingId;
    public String dialedNumber;
    public String forwardTo;
    public int aclUserId;
    public int aclUserParentId;
    public int partnerId;
    public String login;
    public String firstName;
    public String lastName;
    public String email;
    public int roleId;
    public int extensionGroupId;
    public int sipGroupId;
    public int followMeGroupId;
    public String roleName;
    public String password;
    public String pin;
    public String forwardedDialingId;
    public String forwardedCompanyUserId;
    public String forwardedFirst;
    public String forwardedLast;

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Writes the same id field as setId, so the later call wins: setId(7) followed by setUserId(9)
     * leaves id at 9.
     */
    public void setUserId(int userId) {
        this.id = userId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public void setProfileToken(String token) {
        this.token = token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setVisits(int visits) {
        this.visits = visits;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }
    public void setQuota(int quota) {
        this.quota = quota;
    }
    public void setProfileUrl(String url) {
        this.url = url;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Return the public fields, which are null until set.
     */
    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCompanyDid(String companyDid) {
        this.companyDid = companyDid;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyUserId(int companyUserId) {
        this.companyUserId = companyUserId;
    }

    public void setUserAccountId(int userAccountId) {
        this.userAccountId = userAccountId;
    }

    public void setUserDid(String userDid) {
        this.userDid = userDid;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public void setAbbreviatedDialingId(int abbreviatedDialingId) {
        this.abbreviatedDialingId = abbreviatedDialingId;
    }

    public void setDialedNumber(String dialedNumber) {
        this.dialedNumber = dialedNumber;
    }

    public void setForwardTo(String forwardTo) {
        this.forwardTo = forwardTo;
    }

    public void setAclUserId(int aclUserId) {
        this.aclUserId = aclUserId;
    }

    public void setAclUserParentId(int aclUserParentId) {
        this.aclUserParentId = aclUserParentId;
    }

    /**
     * Stored as an int here, whereas AccountSettingsModel keeps partnerId as a string.
     */
    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setExtensionGroupId(int extensionGroupId) {
        this.extensionGroupId = extensionGroupId;
    }

    public void setSipGroupId(int sipGroupId) {
        this.sipGroupId = sipGroupId;
    }

    public void setFollowMeGroupId(int followMeGroupId) {
        this.followMeGroupId = followMeGroupId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Stores the text as given, with no checking here.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setForwardedDialingId(String forwardedDialingId) {
        this.forwardedDialingId = forwardedDialingId;
    }

    public void setForwardedCompanyUserId(String forwardedCompanyUserId) {
        this.forwardedCompanyUserId = forwardedCompanyUserId;
    }

    public void setForwardedFirst(String forwardedFirst) {
        this.forwardedFirst = forwardedFirst;
    }

    public void setForwardedLast(String forwardedLast) {
        this.forwardedLast = forwardedLast;
    }
}
