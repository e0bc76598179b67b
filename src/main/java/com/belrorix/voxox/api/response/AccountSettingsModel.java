package com.belrorix.voxox.api.response;

/**
 * Reply to authenticate: the account, its SMS verification state, plan, SIP and TURN
 * credentials. Each field holds the tag of the same name (voxox_id, i_account, sipIP, turnIP,
 * key, isValidationRequired spelled as the server sends them). The getters below serve the
 * session store, which keeps them under its own names.
 */
public class AccountSettingsModel extends BaseResponse {

    private String did;
    private String signupCountry;
    private String smsNumber;
    private String smsCode;
    private boolean hasValidated;
    private boolean smsVerificationCancelled;
    private boolean hasPaymentValidated;
    private int smsAttempts;
    private String signupIp;
    private String clientVersion;
    private String email;
    private boolean active;
    private boolean banned;
    private boolean confirmationSent;
    private String voxoxId;
    private String companyUserId;
    private String iAccount;
    private String countryList;
    private String billingDate;
    private String textingSubscription;
    private String balance;
    private String productId;
    private String productName;
    private String sipPassword;
    private String sipUsername;
    private String cid;
    private String sipIp;
    private String turnIp;
    private String turnPassword;
    private String turnUsername;
    private String key;
    private boolean loginEnabled;
    private boolean validationRequired;
    private String partnerId;
    private String companyId;
    private String firstName;
    private String lastName;
    private String mpAlias;

    /**
     * XMPP user name and the companyUserId of every request.
     */
    public String getUsername() {
        return companyUserId;
    }

    public String getPassword() {
        return sipPassword;
    }

    public String getServer() {
        return sipIp;
    }

    /**
     * The user's own number.
     */
    public String getUserId() {
        return did;
    }

    /**
     * Numeric user id of the group and credit calls.
     */
    public String getDisplayName() {
        return voxoxId;
    }

    public String getRegion() {
        return countryList;
    }

    public String getCountryCode() {
        return signupCountry;
    }

    /**
     * userKey of every request.
     */
    public String getStatusMessage() {
        return key;
    }

    /**
     * Number the SMS verification goes to.
     */
    public String getRegistrationId() {
        return smsNumber;
    }

    public String getLogin() {
        return sipUsername;
    }

    public String getContactOne() {
        return email;
    }

    public String getContactTwo() {
        return firstName;
    }

    public String getContactThree() {
        return lastName;
    }

    /**
     * The TURN server and its credentials, kept beside the SIP ones.
     */
    public String getSipUserId() {
        return turnIp;
    }

    public String getSipPassword() {
        return turnPassword;
    }

    public String getSipUsername() {
        return turnUsername;
    }

    /**
     * SIP host.
     */
    public String getAuthToken() {
        return sipIp;
    }

    public String getCounterOne() {
        return partnerId;
    }

    public String getCounterTwo() {
        return voxoxId;
    }

    /**
     * Analytics alias.
     */
    public String getOptionalToken() {
        return mpAlias;
    }

    /**
     * The phone has passed SMS verification, so login skips it.
     */
    public boolean isAccountOptionEnabled() {
        return hasValidated;
    }

    public boolean isAutoStartEnabled() {
        return loginEnabled;
    }

    /**
     * The SMS verification must be done before the account is used.
     */
    public boolean isBackgroundSyncEnabled() {
        return validationRequired;
    }

    /**
     * The authenticate reply carries no city.
     */
    public String getCity() {
        return null;
    }

    public void setDid(String value) {
        did = value;
    }

    public void setSignupCountry(String value) {
        signupCountry = value;
    }

    public void setSmsNumber(String value) {
        smsNumber = value;
    }

    public void setSmsCode(String value) {
        smsCode = value;
    }

    public void setHasValidated(boolean value) {
        hasValidated = value;
    }

    public void setSmsVerificationCancelled(boolean value) {
        smsVerificationCancelled = value;
    }

    public void setHasPaymentValidated(boolean value) {
        hasPaymentValidated = value;
    }

    public void setSmsAttempts(int value) {
        smsAttempts = value;
    }

    public void setSignupIp(String value) {
        signupIp = value;
    }

    public void setClientVersion(String value) {
        clientVersion = value;
    }

    public void setEmail(String value) {
        email = value;
    }

    public void setActive(boolean value) {
        active = value;
    }

    public void setBanned(boolean value) {
        banned = value;
    }

    public void setConfirmationSent(boolean value) {
        confirmationSent = value;
    }

    public void setVoxoxId(String value) {
        voxoxId = value;
    }

    public void setCompanyUserId(String value) {
        companyUserId = value;
    }

    public void setIAccount(String value) {
        iAccount = value;
    }

    public void setCountryList(String value) {
        countryList = value;
    }

    public void setBillingDate(String value) {
        billingDate = value;
    }

    public void setTextingSubscription(String value) {
        textingSubscription = value;
    }

    public void setBalance(String value) {
        balance = value;
    }

    public void setProductId(String value) {
        productId = value;
    }

    public void setProductName(String value) {
        productName = value;
    }

    public void setSipPassword(String value) {
        sipPassword = value;
    }

    public void setSipUsername(String value) {
        sipUsername = value;
    }

    public void setCid(String value) {
        cid = value;
    }

    public void setSipIp(String value) {
        sipIp = value;
    }

    public void setTurnIp(String value) {
        turnIp = value;
    }

    public void setTurnPassword(String value) {
        turnPassword = value;
    }

    public void setTurnUsername(String value) {
        turnUsername = value;
    }

    public void setKey(String value) {
        key = value;
    }

    public void setLoginEnabled(boolean value) {
        loginEnabled = value;
    }

    public void setValidationRequired(boolean value) {
        validationRequired = value;
    }

    public void setPartnerId(String value) {
        partnerId = value;
    }

    public void setCompanyId(String value) {
        companyId = value;
    }

    public void setFirstName(String value) {
        firstName = value;
    }

    public void setLastName(String value) {
        lastName = value;
    }

    public void setMpAlias(String value) {
        mpAlias = value;
    }
}
