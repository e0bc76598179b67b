/*
 * A response model filled one field at a time through setters and read back through getters, with
 * no logic between them except two lists that start empty. Getters up to getName mostly read the
 * field of the same name; getGroupStatus reads status. From getTelcoOrg onward, each getter reads
 * a field filled by a setter with another name: getVersion returns what setBalance stored, and
 * getSipPort returns what setVmCount stored. To change what a caller sees, follow the getter to
 * the setter that feeds its field.
 */
package com.belrorix.voxox.api.response;

import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.NameValuePair2;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one group's details. Dates, rating and the other fields are kept as received strings, with
 * no parsing or validation here.
 * The replies to updateCompanyUserProfile and getDataSummary use it too: SIP and TURN settings,
 * user key, numbers, plan and counts, the reach-me numbers and the caller ids.
 */
public class GroupDetailsModel extends BaseResponse {
    private String groupId;
    private String name;
    private String description;
    private String ownerId;
    private String ownerName;
    private String createdAt;
    private String updatedAt;
    private String status;
    private String timezone;
    private String language;
    private String country;
    private String phone;
    private String email;
    private String website;
    private String address;
    private String city;
    private String state;
    private String zipCode;
    private String photoUrl;
    private String coverUrl;
    private String introText;
    private String footer;
    private String rating;
    private String notes;
    /**
     * Has no initial value, so getCustomFields returns null until setCustomFields runs, unlike
     * findMeNumbers and callerIds.
     */
    private List<NameValuePair2> customFields;

    private final ArrayList<Object> extras = new ArrayList<Object>();

    /**
     * Starts as an empty ArrayList, so getFindMeNumbers is non-null by default. setFindMeNumbers
     * replaces the list itself, and passing it null makes the getter return null.
     */
    private List<FindMeNumber> findMeNumbers = new ArrayList<>();

    /**
     * Primitives, so isVisible and getMemberCount give false and 0 until their setters run.
     */
    private boolean visible;
    private int memberCount;

    private String sipServer;
    private String turnIp;
    private String turnServer;
    private String turnPassword;
    private String turnUsername;
    private String userKey;
    private String userId;
    private String displayDid;
    private String cid;
    private String balance;
    private String productId;
    private String callingPlan;
    private String textingPlanId;
    private String textingPlan;
    /**
     * These counts are strings, so callers of getSipPort, getSipTransport and getSbcDomain get raw
     * text and must parse it, handling text that is not a number.
     */
    private String vmCount;
    private String faxCount;
    private String recCount;
    /**
     * These are held as strings, not booleans, and nothing like ResponseParser.parseBoolean is
     * applied, so getSbcPort, getSbcTransport, getCallerIdState and getSipProxy return the raw
     * text.
     */
    private String smsVerified;
    private String paymentVerified;
    private String findmeOn;
    private String hasBanner;
    /**
     * Primitives read through isPreviewEnabled and getMessagePageLimit; they are false and 0 until
     * set.
     */
    private boolean deviceEnabled;
    private int routeType;
    /**
     * Starts empty, so the getter gives an empty list rather than null.
     */
    private List<NameValuePair2> callerIds = new ArrayList<>();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOwnerId(final String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(final String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Reads and writes this class's own status field, which is separate from whatever BaseResponse
     * stores through setStatus.
     */
    public String getGroupStatus() {
        return status;
    }

    public void setGroupStatus(String status) {
        this.status = status;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getIntroText() {
        return introText;
    }

    public void setIntroText(String introText) {
        this.introText = introText;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through getCustomFields.
     */
    public void setCustomFields(List<NameValuePair2> customFields) {
        this.customFields = customFields;
    }

    public List<NameValuePair2> getCustomFields() {
        return customFields;
    }

    public void setFindMeNumbers(List<FindMeNumber> findMeNumbers) {
        this.findMeNumbers = findMeNumbers;
    }

    public List<FindMeNumber> getFindMeNumbers() {
        return findMeNumbers;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns turnIp from setTurnIp.
     */
    public String getTelcoOrg() {
        return turnIp;
    }

    /**
     * Returns turnPassword from setTurnPassword.
     */
    public String getSystem() {
        return turnPassword;
    }

    /**
     * Returns turnUsername from setTurnUsername.
     */
    public String getAccount() {
        return turnUsername;
    }

    /**
     * Returns userKey from setUserKey, not a message text.
     */
    public String getStatusMessage() {
        return userKey;
    }

    /**
     * Returns userId from setUserId.
     */
    public String getOrganization() {
        return userId;
    }

    /**
     * Returns cid from setCid.
     */
    public String getCarrier() {
        return cid;
    }

    /**
     * Returns callerIds, which starts empty, so the result is non-null unless setCallerIds was
     * given null.
     */
    public List<NameValuePair2> getCallModes() {
        return callerIds;
    }

    /**
     * Returns balance from setBalance, as text.
     */
    public String getVersion() {
        return balance;
    }

    /**
     * Returns productId from setProductId.
     */
    public String getSessionId() {
        return productId;
    }

    /**
     * Returns callingPlan from setCallingPlan.
     */
    public String getSessionTimeout() {
        return callingPlan;
    }

    /**
     * Returns textingPlanId from setTextingPlanId.
     */
    public String getLocation() {
        return textingPlanId;
    }

    /**
     * Returns textingPlan from setTextingPlan.
     */
    public String getSipDomain() {
        return textingPlan;
    }

    /**
     * Returns vmCount from setVmCount, as text.
     */
    public String getSipPort() {
        return vmCount;
    }

    /**
     * Returns faxCount from setFaxCount, as text.
     */
    public String getSipTransport() {
        return faxCount;
    }

    /**
     * Returns recCount from setRecCount, as text.
     */
    public String getSbcDomain() {
        return recCount;
    }

    /**
     * Returns smsVerified from setSmsVerified, as raw text.
     */
    public String getSbcPort() {
        return smsVerified;
    }

    /**
     * Returns paymentVerified from setPaymentVerified, as raw text.
     */
    public String getSbcTransport() {
        return paymentVerified;
    }

    /**
     * Returns findmeOn from setFindmeOn.
     */
    public String getCallerIdState() {
        return findmeOn;
    }

    /**
     * Returns hasBanner from setHasBanner.
     */
    public String getSipProxy() {
        return hasBanner;
    }

    /**
     * Returns deviceEnabled from setDeviceEnabled.
     */
    public boolean isPreviewEnabled() {
        return deviceEnabled;
    }

    /**
     * Returns routeType from setRouteType.
     */
    public int getMessagePageLimit() {
        return routeType;
    }

    public void setSipServer(String sipServer) {
        this.sipServer = sipServer;
    }

    public void setTurnIp(String turnIp) {
        this.turnIp = turnIp;
    }

    public void setTurnServer(String turnServer) {
        this.turnServer = turnServer;
    }

    public void setTurnPassword(String turnPassword) {
        this.turnPassword = turnPassword;
    }

    public void setTurnUsername(String turnUsername) {
        this.turnUsername = turnUsername;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDisplayDid(String displayDid) {
        this.displayDid = displayDid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCallingPlan(String callingPlan) {
        this.callingPlan = callingPlan;
    }

    public void setTextingPlanId(String textingPlanId) {
        this.textingPlanId = textingPlanId;
    }

    public void setTextingPlan(String textingPlan) {
        this.textingPlan = textingPlan;
    }

    public void setVmCount(String vmCount) {
        this.vmCount = vmCount;
    }

    public void setFaxCount(String faxCount) {
        this.faxCount = faxCount;
    }

    public void setRecCount(String recCount) {
        this.recCount = recCount;
    }

    public void setSmsVerified(String smsVerified) {
        this.smsVerified = smsVerified;
    }

    public void setPaymentVerified(String paymentVerified) {
        this.paymentVerified = paymentVerified;
    }

    public void setFindmeOn(String findmeOn) {
        this.findmeOn = findmeOn;
    }

    public void setHasBanner(String hasBanner) {
        this.hasBanner = hasBanner;
    }

    public void setDeviceEnabled(boolean deviceEnabled) {
        this.deviceEnabled = deviceEnabled;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    /**
     * Replaces the list that starts empty; passing null makes getCallModes return null.
     */
    public void setCallerIds(List<NameValuePair2> callerIds) {
        this.callerIds = callerIds;
    }
}
