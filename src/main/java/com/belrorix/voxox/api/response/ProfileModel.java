package com.belrorix.voxox.api.response;

/**
 * Reply to getCompanyUserExtended: the company, the user's extension, numbers, names and
 * forwarding. Numeric tags are held as ints, the rest as received text.
 */
public class ProfileModel extends BaseResponse {

    private int companyId;
    private int customerId;
    private String companyDid;
    private String companyName;
    private int companyUserId;
    private int userAccountId;
    private String userDid;
    private int statusId;
    private int abbreviatedDialingId;
    private String dialedNumber;
    private String forwardTo;
    private int aclUserId;
    private int aclUserParentId;
    private int partnerId;
    private String login;
    private String mobileNumber;
    private String firstName;
    private String lastName;
    private String email;
    private int roleId;
    private int extensionGroupId;
    private int sipGroupId;
    private int followMeGroupId;
    private String roleName;
    private String password;
    private int pin;
    private String forwardedDialingId;
    private String forwardedCompanyUserId;
    private String forwardedFirst;
    private String forwardedLast;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setCompanyId(int value) {
        companyId = value;
    }

    public void setCustomerId(int value) {
        customerId = value;
    }

    public void setCompanyDid(String value) {
        companyDid = value;
    }

    public void setCompanyName(String value) {
        companyName = value;
    }

    public void setCompanyUserId(int value) {
        companyUserId = value;
    }

    public void setUserAccountId(int value) {
        userAccountId = value;
    }

    public void setUserDid(String value) {
        userDid = value;
    }

    public void setStatusId(int value) {
        statusId = value;
    }

    public void setAbbreviatedDialingId(int value) {
        abbreviatedDialingId = value;
    }

    public void setDialedNumber(String value) {
        dialedNumber = value;
    }

    public void setForwardTo(String value) {
        forwardTo = value;
    }

    public void setAclUserId(int value) {
        aclUserId = value;
    }

    public void setAclUserParentId(int value) {
        aclUserParentId = value;
    }

    public void setPartnerId(int value) {
        partnerId = value;
    }

    public void setLogin(String value) {
        login = value;
    }

    public void setMobileNumber(String value) {
        mobileNumber = value;
    }

    public void setFirstName(String value) {
        firstName = value;
    }

    public void setLastName(String value) {
        lastName = value;
    }

    public void setEmail(String value) {
        email = value;
    }

    public void setRoleId(int value) {
        roleId = value;
    }

    public void setExtensionGroupId(int value) {
        extensionGroupId = value;
    }

    public void setSipGroupId(int value) {
        sipGroupId = value;
    }

    public void setFollowMeGroupId(int value) {
        followMeGroupId = value;
    }

    public void setRoleName(String value) {
        roleName = value;
    }

    public void setPassword(String value) {
        password = value;
    }

    public void setPin(int value) {
        pin = value;
    }

    public void setForwardedDialingId(String value) {
        forwardedDialingId = value;
    }

    public void setForwardedCompanyUserId(String value) {
        forwardedCompanyUserId = value;
    }

    public void setForwardedFirst(String value) {
        forwardedFirst = value;
    }

    public void setForwardedLast(String value) {
        forwardedLast = value;
    }
}
