/*
 * Holds account settings taken from a server reply, as a BaseResponse that a parser fills through
 * the setters and callers read through the getters. Many getters read a field other than the one
 * their name suggests: getServer returns what setHostname stored, getDisplayName what setVoxoxId
 * stored, and getUsername what setCompanyUserId stored. To know what a caller sees, follow each
 * getter to its field rather than trusting its name. Values are kept exactly as handed in, and
 * dates, counts and limits stay strings with no parsing or checking. The constructor starts
 * lastSync and syncToken at the string "0" rather than null.
 */
package com.belrorix.voxox.api.response;

public class AccountSettingsModel extends BaseResponse {

    private boolean active;
    private int pollInterval;

    private String accountId;
    private String callerId;
    private boolean voicemailEnabled;
    private boolean smsEnabled;
    private boolean faxEnabled;

    private String language;
    private String dialCode;
    private String countryCode;
    private String currency;
    private String paymentMethod;
    private String billingEmail;

    private boolean doNotDisturb;
    private boolean callRecording;
    private String ringtone;
    private String greeting;
    private String pin;
    private String forwardNumber;
    private String voicemailBox;

    private String hostname;
    private String proxy;

    private String plan;
    private String planTier;
    private String planPeriod;
    /**
     * renewDate, trialEnd, lastLogin, createdOn and expiresOn keep the received text as it is,
     * with no date parsing, so their format is whatever the setter was given.
     */
    private String renewDate;
    private String trialEnd;
    private String lastLogin;
    private String createdOn;
    private String expiresOn;
    /**
     * maxChannels and maxNumbers hold counts as strings, so a caller that needs a number must
     * parse the text from getMaxChannels or getMaxNumbers and handle text that is not a number.
     */
    private String maxChannels;
    private String maxNumbers;
    private String notes;
    private boolean verified;
    private boolean locked;
    /**
     * lastSync and syncToken are the only string fields the constructor sets, to "0"; every other
     * string field is null until its setter runs.
     */
    private String lastSync;
    private String syncToken;
    private String deviceToken;

    /**
     * From here on, most fields are read through getters with unrelated names: did through
     * getUserId, voxoxId through getDisplayName, companyUserId through getUsername, key through
     * getStatusMessage, smsNumber through getRegistrationId, and the three turn fields through
     * getSipUserId, getSipPassword and getSipUsername.
     */
    private String did;
    private String smsNumber;
    private String smsCode;
    private boolean smsVerificationCancelled;
    private boolean hasPaymentValidated;
    private int smsAttempts;
    private String signupIp;
    private String clientVersion;
    private String email;
    private boolean banned;
    private boolean confirmationSent;
    private String voxoxId;
    private String companyUserId;
    private String countryList;
    private String billingDate;
    private String textingSubscription;
    private String balance;
    private String productId;
    private String productName;
    /**
     * sipPassword and sipUsername come back through getPassword and getLogin, while getSipPassword
     * and getSipUsername return the turn values instead.
     */
    private String sipPassword;
    private String sipUsername;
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

    public boolean isActive() {
        return active;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getLanguage() {
        return language;
    }

    public String getDialCode() {
        return dialCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getBillingEmail() {
        return billingEmail;
    }

    public String getRingtone() {
        return ringtone;
    }

    public String getGreeting() {
        return greeting;
    }

    public String getPlan() {
        return plan;
    }

    public String getPlanTier() {
        return planTier;
    }

    public String getPlanPeriod() {
        return planPeriod;
    }

    public String getRenewDate() {
        return renewDate;
    }

    public String getTrialEnd() {
        return trialEnd;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public String getExpiresOn() {
        return expiresOn;
    }

    public String getMaxChannels() {
        return maxChannels;
    }

    public String getMaxNumbers() {
        return maxNumbers;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getLastSync() {
        return lastSync;
    }

    public String getSyncToken() {
        return syncToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setActive(boolean value) {
        active = value;
    }

    public void setPollInterval(int value) {
        pollInterval = value;
    }

    public void setAccountId(String value) {
        accountId = value;
    }

    public void setCallerId(String value) {
        callerId = value;
    }

    public void setVoicemailEnabled(boolean voicemailEnabled) {
        this.voicemailEnabled = voicemailEnabled;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    public void setFaxEnabled(boolean faxEnabled) {
        this.faxEnabled = faxEnabled;
    }

    public void setLanguage(String value) {
        language = value;
    }

    public void setDialCode(String value) {
        dialCode = value;
    }

    public void setCountryCode(String value) {
        countryCode = value;
    }

    public void setCurrency(String value) {
        currency = value;
    }

    public void setPaymentMethod(String value) {
        paymentMethod = value;
    }

    public void setBillingEmail(String value) {
        billingEmail = value;
    }

    public void setDoNotDisturb(boolean value) {
        doNotDisturb = value;
    }

    public void setCallRecording(boolean value) {
        callRecording = value;
    }

    public void setRingtone(String value) {
        ringtone = value;
    }

    public void setGreeting(String value) {
        greeting = value;
    }

    public void setPin(String value) {
        pin = value;
    }

    public void setForwardNumber(String value) {
        forwardNumber = value;
    }

    public void setVoicemailBox(String value) {
        voicemailBox = value;
    }

    public void setHostname(String value) {
        hostname = value;
    }

    public void setProxy(String value) {
        proxy = value;
    }

    public void setPlan(String value) {
        plan = value;
    }

    public void setPlanTier(String value) {
        planTier = value;
    }

    public void setPlanPeriod(String value) {
        planPeriod = value;
    }

    public void setRenewDate(String value) {
        renewDate = value;
    }

    public void setTrialEnd(String value) {
        trialEnd = value;
    }

    public void setLastLogin(String value) {
        lastLogin = value;
    }

    public void setCreatedOn(String value) {
        createdOn = value;
    }

    public void setExpiresOn(String value) {
        expiresOn = value;
    }

    public void setMaxChannels(String value) {
        maxChannels = value;
    }

    public void setMaxNumbers(String value) {
        maxNumbers = value;
    }

    public void setNotes(String value) {
        notes = value;
    }

    public void setVerified(boolean isVerified) {
        verified = isVerified;
    }

    public void setLocked(boolean isLocked) {
        locked = isLocked;
    }

    public void setLastSync(String value) {
        lastSync = value;
    }

    public void setSyncToken(String value) {
        syncToken = value;
    }

    public void setDeviceToken(String value) {
        deviceToken = value;
    }

    /**
     * XMPP user name and the companyUserId of every request.
     */
    public String getUsername() {
        // Returns the value from setCompanyUserId unchanged, or null before that setter runs.
        return companyUserId;
    }

    /**
     * Returns what setSipPassword stored; getSipPassword reads turnPassword instead.
     */
    public String getPassword() {
        return sipPassword;
    }

    /**
     * The SIP host, from the sipIP tag.
     */
    public String getServer() {
        // Returns what setHostname stored; no other setter feeds this getter.
        return hostname;
    }

    /**
     * The user's own number.
     */
    public String getUserId() {
        // Returns the value from setDid.
        return did;
    }

    /**
     * Numeric user id of the group and credit calls.
     */
    public String getDisplayName() {
        // Returns what setVoxoxId stored. It does not build a name from firstName and lastName,
        // which come back through getContactTwo and getContactThree.
        return voxoxId;
    }

    public String getRegion() {
        // Returns the setCountryList value as one string; it is not split into separate countries
        // here.
        return countryList;
    }

    /**
     * The sign-up country.
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * userKey of every request.
     */
    public String getStatusMessage() {
        // Returns what setKey stored, not the message text handled by BaseResponse.
        return key;
    }

    /**
     * Number the SMS verification goes to.
     */
    public String getRegistrationId() {
        // Returns what setSmsNumber stored.
        return smsNumber;
    }

    public String getLogin() {
        // Returns the value from setSipUsername.
        return sipUsername;
    }

    public String getContactOne() {
        // getContactOne, getContactTwo and getContactThree return email, firstName and lastName,
        // in that order.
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
        // Returns the TURN address from setTurnIp.
        return turnIp;
    }

    public String getSipPassword() {
        // Returns turnPassword from setTurnPassword; the value from setSipPassword is read through
        // getPassword.
        return turnPassword;
    }

    public String getSipUsername() {
        // Returns turnUsername from setTurnUsername; the value from setSipUsername is read through
        // getLogin.
        return turnUsername;
    }

    public String getCounterOne() {
        // Returns partnerId as stored text, not a count.
        return partnerId;
    }

    /**
     * Analytics alias.
     */
    public String getOptionalToken() {
        // Returns the value from setMpAlias.
        return mpAlias;
    }

    public boolean isAutoStartEnabled() {
        // Returns the loginEnabled flag from setLoginEnabled, which is false until that setter
        // runs.
        return loginEnabled;
    }

    /**
     * The SMS verification must be done before the account is used.
     */
    public boolean isBackgroundSyncEnabled() {
        // Returns validationRequired from setValidationRequired, which is false until it is set.
        return validationRequired;
    }

    /**
     * The authenticate reply carries no city.
     */
    public String getCity() {
        // Always null, so callers must check for null before using the city.
        return null;
    }

    public void setDid(String value) {
        did = value;
    }

    public void setSmsNumber(String value) {
        smsNumber = value;
    }

    public void setSmsCode(String value) {
        smsCode = value;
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

    /**
     * Runs the BaseResponse constructor first and then sets the defaults. The boolean and int
     * calls give the values Java fields already start with, while lastSync and syncToken change
     * from null to "0".
     */
    public AccountSettingsModel() {
        super();
        setActive(false);
        setVoicemailEnabled(false);
        setFaxEnabled(false);
        setPollInterval(0);
        setDoNotDisturb(false);
        setCallRecording(false);
        setSmsEnabled(false);
        setVerified(false);
        setLocked(false);
        // The "0" strings give getLastSync and getSyncToken a non-null value from the start. A
        // value of "0" cannot show whether a setter ran, because a setter could also store "0".
        setLastSync("0");
        setSyncToken("0");
    }
}
