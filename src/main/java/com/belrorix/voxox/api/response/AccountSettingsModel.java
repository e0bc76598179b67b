package com.belrorix.voxox.api.response;

/**
 * Holds account settings. Dates, limits and tokens are kept as received strings, so callers must
 * parse them themselves.
 */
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
    private String renewDate;
    private String trialEnd;
    private String lastLogin;
    private String createdOn;
    private String expiresOn;
    /**
     * A string, not a number, so any parsing or comparison is left to the caller.
     */
    private String maxChannels;
    /**
     * A string, not a number, so any parsing or comparison is left to the caller.
     */
    private String maxNumbers;
    private String notes;
    private boolean verified;
    private boolean locked;
    private String lastSync;
    private String syncToken;
    private String deviceToken;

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

    /**
     * Stores the value unchecked. This applies to every setter here.
     */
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
     * The boolean and pollInterval defaults match Java's own field defaults. lastSync and
     * syncToken start as "0", so their getters return "0" rather than null when the response omits
     * them.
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
        setLastSync("0");
        setSyncToken("0");
    }
}
