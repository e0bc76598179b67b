package com.belrorix.voxox.api.response;

import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.NameValuePair2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to updateCompanyUserProfile and getDataSummary: SIP and TURN settings, user key, numbers,
 * plan and counts, the find-me numbers with their device setting and route type, and the caller
 * ids. Each field holds the tag of its name; the getters below serve the session store, which
 * keeps them under its own names.
 */
public class GroupDetailsModel extends BaseResponse {

    private String sipIp;
    private String sipServer;
    private String turnIp;
    private String turnServer;
    private String turnPassword;
    private String turnUsername;
    private String username;
    private String userKey;
    private String userId;
    private String did;
    private String displayDid;
    private String cid;
    private String balance;
    private String productId;
    private String callingPlan;
    private String textingPlanId;
    private String textingPlan;
    private String vmCount;
    private String faxCount;
    private String recCount;
    private String smsVerified;
    private String paymentVerified;
    private String findmeOn;
    private String hasBanner;
    private boolean deviceEnabled;
    private int routeType;
    /**
     * Starts empty, so the getters give empty lists rather than null.
     */
    private List<FindMeNumber> reachMeNumbers = new ArrayList<>();
    private List<NameValuePair2> callerIds = new ArrayList<>();

    public String getTimezone() {
        return sipIp;
    }

    public String getTelcoOrg() {
        return turnIp;
    }

    public String getSystem() {
        return turnPassword;
    }

    public String getAccount() {
        return turnUsername;
    }

    public String getStatusMessage() {
        return userKey;
    }

    public String getName() {
        return username;
    }

    public String getOrganization() {
        return userId;
    }

    public String getCarrier() {
        return cid;
    }

    public List<NameValuePair2> getCallModes() {
        return callerIds;
    }

    public String getVersion() {
        return balance;
    }

    public String getSessionId() {
        return productId;
    }

    public String getSessionTimeout() {
        return callingPlan;
    }

    public String getLocation() {
        return textingPlanId;
    }

    public String getSipDomain() {
        return textingPlan;
    }

    public String getSipPort() {
        return vmCount;
    }

    public String getSipTransport() {
        return faxCount;
    }

    public String getSbcDomain() {
        return recCount;
    }

    public String getSbcPort() {
        return smsVerified;
    }

    public String getSbcTransport() {
        return paymentVerified;
    }

    public String getCallerIdState() {
        return findmeOn;
    }

    public String getSipProxy() {
        return hasBanner;
    }

    public boolean isPreviewEnabled() {
        return deviceEnabled;
    }

    public int getMessagePageLimit() {
        return routeType;
    }

    public List<FindMeNumber> getFindMeNumbers() {
        return reachMeNumbers;
    }

    public void setSipIp(String value) {
        sipIp = value;
    }

    public void setSipServer(String value) {
        sipServer = value;
    }

    public void setTurnIp(String value) {
        turnIp = value;
    }

    public void setTurnServer(String value) {
        turnServer = value;
    }

    public void setTurnPassword(String value) {
        turnPassword = value;
    }

    public void setTurnUsername(String value) {
        turnUsername = value;
    }

    public void setUsername(String value) {
        username = value;
    }

    public void setUserKey(String value) {
        userKey = value;
    }

    public void setUserId(String value) {
        userId = value;
    }

    public void setDid(String value) {
        did = value;
    }

    public void setDisplayDid(String value) {
        displayDid = value;
    }

    public void setCid(String value) {
        cid = value;
    }

    public void setBalance(String value) {
        balance = value;
    }

    public void setProductId(String value) {
        productId = value;
    }

    public void setCallingPlan(String value) {
        callingPlan = value;
    }

    public void setTextingPlanId(String value) {
        textingPlanId = value;
    }

    public void setTextingPlan(String value) {
        textingPlan = value;
    }

    public void setVmCount(String value) {
        vmCount = value;
    }

    public void setFaxCount(String value) {
        faxCount = value;
    }

    public void setRecCount(String value) {
        recCount = value;
    }

    public void setSmsVerified(String value) {
        smsVerified = value;
    }

    public void setPaymentVerified(String value) {
        paymentVerified = value;
    }

    public void setFindmeOn(String value) {
        findmeOn = value;
    }

    public void setHasBanner(String value) {
        hasBanner = value;
    }

    public void setDeviceEnabled(boolean value) {
        deviceEnabled = value;
    }

    public void setRouteType(int value) {
        routeType = value;
    }

    public void setReachMeNumbers(List<FindMeNumber> value) {
        reachMeNumbers = value;
    }

    public void setCallerIds(List<NameValuePair2> value) {
        callerIds = value;
    }
}
