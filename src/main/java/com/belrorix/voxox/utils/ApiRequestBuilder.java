/*
 * Builds the ordered name–value parameter lists sent to the remote API, plus one GET URL for
 * message status. Most builders start from buildBaseParams, which puts the API key and method name
 * first and, when asked, appends three session values taken from SessionManager; each builder then
 * adds its own fields after these. Every builder returns a new mutable list, so callers may keep
 * appending to it, as addReachMeNumber does with the list from saveFindMeNumbersParams. Array-like
 * fields are encoded as bracketed keys such as messages[0][status]. Optional fields are left out
 * rather than sent empty. The translate and language calls skip the base builder and use the
 * backup key with no session fields.
 */
package com.belrorix.voxox.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.GroupNewMember;
import com.belrorix.voxox.services.DeleteMessagesIntentService;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiRequestBuilder
{
    /**
     * Encodes a flag as "1" for true and "0" for false, the form used for the member fields in
     * addMembersParams.
     */
    private static String boolToFlag(boolean value)
    {
        return (value ? "1" : "0");
    }

    /*
     * Get a list of base parameters (keys & methods).
     */
    private static List<NameValuePair> buildBaseParams(final boolean addUserInfo, final String method)
    {
        // A fresh list on each call, so no two requests share state, and key and method are always
        // the first two entries.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("key", ServerConfig.getApiKey()));
        params.add(new BasicNameValuePair("method", method));
        // When addUserInfo is true, companyUserId, userKey and partnerId are read from
        // SessionManager using the VoxoxApp singleton as context. These three values therefore
        // never depend on the Context a public builder receives.
        if (addUserInfo)
        {
            VoxoxApp voxoxApp = VoxoxApp.getInstance();
            params.add(new BasicNameValuePair("companyUserId", SessionManager.INSTANCE.getSipServer(voxoxApp)));
            params.add(new BasicNameValuePair("userKey", SessionManager.INSTANCE.getStatusMessage(voxoxApp)));
            params.add(new BasicNameValuePair("partnerId", SessionManager.INSTANCE.getCounterOne(voxoxApp)));
        }
        return params;
    }

    public static List<NameValuePair> authenticateParams(final String username, final String password)
    {
        List<NameValuePair> params = buildBaseParams(false, "authenticate");
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        return params;
    }

    public static List<NameValuePair> translateParams(String key, String source, String dest)
    {
        // Builds its list directly instead of through buildBaseParams, using the backup API key
        // and never adding session fields; languagesParams follows the same pattern with only key
        // and method.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("key", ServerConfig.getBackupApiKey()));
        params.add(new BasicNameValuePair("method", "translate"));
        params.add(new BasicNameValuePair("text", key));
        params.add(new BasicNameValuePair("source_locale", source));
        params.add(new BasicNameValuePair("dest_locale", dest));
        return params;
    }

    public static List<NameValuePair> languagesParams()
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("key", ServerConfig.getBackupApiKey()));
        params.add(new BasicNameValuePair("method", "getLanguages"));
        return params;
    }

    public static List<NameValuePair> simpleSignupParams(Context context, String fullName, String passWord, String email, String countryCode)
    {
        List<NameValuePair> params = buildBaseParams(false, "simpleSignup");
        // The referral code is the application_name string resource lowercased with the default
        // locale, so it follows that resource rather than any caller input.
        String referralCode = context.getString(R.string.application_name).toLowerCase();
        params.add(new BasicNameValuePair("username", fullName));
        params.add(new BasicNameValuePair("password", passWord));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("mobile", countryCode));
        // country is the display name of the configuration locale's country, a localized name
        // rather than a code.
        params.add(new BasicNameValuePair("country", context.getResources().getConfiguration().locale.getDisplayCountry()));
        params.add(new BasicNameValuePair("version", DeviceInfo.getAppVersion(context)));
        params.add(new BasicNameValuePair("referralCode", referralCode));
        return params;
    }

    public static List<NameValuePair> sendSmsParams(Context context, final String message, final String to, final long clientUid)
    {
        List<NameValuePair> params = buildBaseParams(true, "sendSMSVerbose");
        // This repeats the same SessionManager value that buildBaseParams already sends as
        // companyUserId.
        params.add(new BasicNameValuePair("username", SessionManager.INSTANCE.getSipServer(context)));
        params.add(new BasicNameValuePair("clientUid", Long.toString(clientUid)));
        params.add(new BasicNameValuePair("to", to));
        // message must be non-null because it is trimmed; leading and trailing whitespace is
        // removed before sending.
        params.add(new BasicNameValuePair("body", message.trim()));
        return params;
    }

    public static List<NameValuePair> messageHistoryParams(Context context, final String timestamp)
    {
        List<NameValuePair> params = buildBaseParams(true, "getMessageHistory");
        // A null timestamp omits the field, so the request carries only the base params.
        if (timestamp != null)
        {
            params.add(new BasicNameValuePair("timestamp", timestamp));
        }
        return params;
    }

    public static List<NameValuePair> callHistoryParams(Context context, final String timestamp, final int limit)
    {
        List<NameValuePair> params = buildBaseParams(true, "getCallHistory");
        if (timestamp != null)
        {
            params.add(new BasicNameValuePair("timestamp", timestamp));
        }
        // A limit of zero or below leaves the field out. For example, a null timestamp with limit
        // 50 adds only limit=50 after the base params.
        if (limit > 0)
        {
            params.add(new BasicNameValuePair("limit", Integer.toString(limit)));
        }
        return params;
    }

    public static List<NameValuePair> updateMessageStatusParams(Context context, final String type, final String id, final String status)
    {
        List<NameValuePair> params = buildBaseParams(true, "updateMessageStatus");
        params.add(new BasicNameValuePair("messageType", type));
        params.add(new BasicNameValuePair("messageId", id));
        params.add(new BasicNameValuePair("status", status));
        return params;
    }

    public static List<NameValuePair> updateCallSeenFlagParams(Context context, final String uid, final boolean seen)
    {
        List<NameValuePair> params = buildBaseParams(true, "updateCallSeenFlag");
        params.add(new BasicNameValuePair("uid", uid));
        // Same "1"/"0" encoding that boolToFlag produces.
        params.add(new BasicNameValuePair("flag", ((true == seen) ? "1" : "0")));
        return params;
    }

    public static List<NameValuePair> addBlacklistedParams(Context context, final String num)
    {
        List<NameValuePair> params = buildBaseParams(true, "addBlacklisted");
        // A null number sends the call with no phoneNumber field at all.
        if (num != null)
        {
            params.add(new BasicNameValuePair("phoneNumber", num));
        }
        return params;
    }

    public static List<NameValuePair> updateMessageStatusBatchParams(int count, Collection<DeleteMessagesIntentService.MessageToDelete> messages, final String status)
    {
        List<NameValuePair> params = buildBaseParams(true, "updateMessageStatusBatch");
        // messages must be non-null; an empty collection yields only the base params.
        if (messages.size() > 0)
        {
            int i = 0;
            for (DeleteMessagesIntentService.MessageToDelete message : messages)
            {
                String type = message.getTypeName();
                String id = message.getId();
                // messages without an id are skipped and do not consume an index
                if (!TextUtils.isEmpty(id))
                {
                    // For example, ids "a", "" and "c" produce messages[0] for "a" and messages[1]
                    // for "c", each with messageType, messageId and the shared status.
                    String base = "messages[" + i + "]";
                    params.add(new BasicNameValuePair(base + "[messageType]", type));
                    params.add(new BasicNameValuePair(base + "[messageId]", id));
                    params.add(new BasicNameValuePair(base + "[status]", status));
                    ++i;
                }
            }
        }
        return params;
    }

    public static List<NameValuePair> updateCompanyUserProfileParams(Context context, String firstName, String lastName, String email, String password)
    {
        List<NameValuePair> params = buildBaseParams(true, "updateCompanyUserProfile");
        params.add(new BasicNameValuePair("firstName", firstName));
        params.add(new BasicNameValuePair("lastName", lastName));
        params.add(new BasicNameValuePair("email", email));
        // A null password leaves the field out; the name and email fields are always added.
        if (password != null)
        {
            params.add(new BasicNameValuePair("password", password));
        }
        return params;
    }

    /*
     * Get the URL for the message status call.
     */
    public static String messageStatusUrl(Context context, final String type, final String id)
    {
        SessionManager sessionManager = SessionManager.INSTANCE;
        // The base URL is followed directly by "key=", so getFileDownloadUrl must already end
        // where a query parameter may begin. type and id are concatenated as given, with no
        // encoding here. Unlike the POST builders, no method or partnerId is included.
        return ServerConfig.getFileDownloadUrl() + "key=" + ServerConfig.getApiKey() + "&companyUserId="
                + sessionManager.getSipServer(context) + "&userKey=" + sessionManager.getStatusMessage(context) + "&messageType=" + type + "&messageId=" + id;
    }
    
    public static List<NameValuePair> syncContactsParams(Context context, final Cursor cur)
    {
        List<NameValuePair> params = buildBaseParams(true, "syncContacts");
        params.add(new BasicNameValuePair("format", "xml"));
        // Reads from the cursor's current position to its end and leaves it exhausted; to send
        // every row, the caller must pass it positioned before the first row.
        while (cur.moveToNext())
        {
            String phoneNumber = cur.getString(cur.getColumnIndex("display_number"));
            phoneNumber = PhoneNumbers.getLast15Digits(phoneNumber);
            String firstName = cur.getString(cur.getColumnIndex("first_name"));
            String lastName = cur.getString(cur.getColumnIndex("last_name"));
            String label = cur.getString(cur.getColumnIndex("label"));
            String company = cur.getString(cur.getColumnIndex("company_name"));
            // The cursor position becomes the array index, so rows skipped for an empty number
            // leave gaps. For example, numbers on rows 0 and 2 but not row 1 give phoneContacts[0]
            // and phoneContacts[2] only.
            int pos = cur.getPosition();

            // Rows whose number is empty after getLast15Digits are skipped. First and last names
            // are always sent, while label and company are added only when non-empty.
            if (!phoneNumber.equals(""))
            {
                params.add(new BasicNameValuePair("phoneContacts[" + pos + "][contactNumber]", phoneNumber));
                params.add(new BasicNameValuePair("phoneContacts[" + pos + "][contactFirstName]", firstName));
                params.add(new BasicNameValuePair("phoneContacts[" + pos + "][contactLastName]", lastName));

                if (!TextUtils.isEmpty(label))
                {
                    params.add(new BasicNameValuePair("phoneContacts[" + pos + "][label]", label));
                }
                if (!TextUtils.isEmpty(company))
                {
                    params.add(new BasicNameValuePair("phoneContacts[" + pos + "][contactCompany]", company));
                }
            }
        }
        return params;
    }


    public static List<NameValuePair> companyPhoneByUserParams(final String uid)
    {
        List<NameValuePair> params = buildBaseParams(true, "getCompanyPhoneByUser");        
        params.add(new BasicNameValuePair("contactUserId", uid));
        return params;
    }

    public static List<NameValuePair> dataSummaryParams(Context context)
    {
            return buildBaseParams(true, "getDataSummary");
    }
    
    public static List<NameValuePair> setFindmeStatusParams(final boolean status, final String did)
    {
        List<NameValuePair> params  = buildBaseParams(true, "setFindmeStatus");
        params.add(new BasicNameValuePair("i_env", "6"));
        params.add(new BasicNameValuePair("did", did));
        // status true is sent as findmeOn=0 and false as findmeOn=1; i_env is a fixed value.
        int state = status ? 0 : 1;
        params.add(new BasicNameValuePair("findmeOn", String.valueOf(state)));
        return params;
    }

    /**
     * Build caller ID params.
     * 
     * @param context Context to use.
     * @param cid Caller id to set.
     * @param singleCall Value sent as the single use flag.
     * @return Params.
     */
    public static List<NameValuePair> setCallerIdParams(Context context, final String cid, int singleCall)
    {
        List<NameValuePair> params = buildBaseParams(true, "setCallerId");      
        params.add(new BasicNameValuePair("callerId", cid));
        params.add(new BasicNameValuePair("singleUse", Integer.toString(singleCall)));
        return params;
    }
    
    public static List<NameValuePair> addFavoriteParams(Context context, final String number)
    {
        List<NameValuePair> params= buildBaseParams(true, "addFavorite");
        params.add(new BasicNameValuePair("phoneNumber", number));
        return params;
    }

    public static List<NameValuePair> removeFavoriteParams(Context context, final String number)
    {
        List<NameValuePair> params = buildBaseParams(true, "removeFavorite");
        params.add(new BasicNameValuePair("phoneNumber", number));
        return params;
    }

    public static List<NameValuePair> callConnectParams(Context context, final String to)
    {
        List<NameValuePair> params = buildBaseParams(true, "callConnect");
        SessionManager sessionManager = SessionManager.INSTANCE;
        // Besides the base session fields, username and from are also taken from SessionManager;
        // only to comes from the caller.
        params.add(new BasicNameValuePair("username", sessionManager.getAccountName(context)));
        params.add(new BasicNameValuePair("from", sessionManager.getAlternateDialCode(context)));
        params.add(new BasicNameValuePair("to", to));
        return params;
    }
    
    public static List<NameValuePair> validateCodeParams(Context context, final String code)
    {
        List<NameValuePair> params = buildBaseParams(true, "validateCode");
        params.add(new BasicNameValuePair("code", code));
        return params;
    }
    
    public static List<NameValuePair> sendCodeParams(Context context, final String mobileNumber)
    {
        List<NameValuePair> params = buildBaseParams(true, "sendCode");
        // mobileNumber must be non-null because it is trimmed before sending.
        params.add(new BasicNameValuePair("mobileNumber", mobileNumber.trim()));
        return params;
    }

    public static List<NameValuePair> makePurchaseParams(Context context, int qty, String receipt,
            String productIdentifier, String signature)
    {
        List<NameValuePair> params = buildBaseParams(true, "makePurchase");

        // qty is sent in decimal, while envId, type_id and applicationId are fixed values
        // independent of the arguments.
        params.add(new BasicNameValuePair("qty", String.valueOf(qty)));
        params.add(new BasicNameValuePair("receipt", receipt));
        params.add(new BasicNameValuePair("envId", "0"));
        params.add(new BasicNameValuePair("productIdentifier", productIdentifier));
        params.add(new BasicNameValuePair("signature", signature));
        params.add(new BasicNameValuePair("type_id", "2"));
        params.add(new BasicNameValuePair("applicationId", "com.belrorix.voxox.android"));

        return params;

    }
    
    public static List<NameValuePair> registerGcmTokenParams(Context context, final String gcmToken)
    {
        List<NameValuePair> params = buildBaseParams(true, "registerGcmToken");
        params.add(new BasicNameValuePair("token", gcmToken));
        params.add(new BasicNameValuePair("userAgent", "VX Android 1.0"));
        return params;
    }
    
    public static List<NameValuePair> unregisterTokenParams(Context context, String gcmToken)
    {
        List<NameValuePair> params = buildBaseParams(true, "unregisterToken");
        params.add(new BasicNameValuePair("token", gcmToken));
        return params;
    }

    public static List<NameValuePair> assignCreditAndDidParams(Context context)
    {
        List<NameValuePair> params = buildBaseParams(true, "assignCreditAndDID");
        // userId comes from SessionManager, not from any argument.
        params.add(new BasicNameValuePair("userId", SessionManager.INSTANCE.getDisplayName(context)));
        return params;
    }

    public static List<NameValuePair> checkInNetworkContactsParams(Context context, String phoneNumber)
    {
        List<NameValuePair> params = buildBaseParams(true, "checkForInNetworkContacts");
        // The single number is sent under the array key phoneNumbers[] as a one-element array.
        params.add(new BasicNameValuePair("phoneNumbers[]", phoneNumber));
        return params;
    }

    public static List<NameValuePair> saveFindMeNumbersParams(Context context, boolean addDefaultNumber, boolean greetBeforeConnect, int priority)
    {
        List<NameValuePair> params = buildBaseParams(true, "saveFindMeNumbers");
        // When addDefaultNumber is false, an empty reachMeNumbers is sent. Entries can then be
        // appended with addReachMeNumber on the returned list.
        if (!addDefaultNumber)
        {
            params.add(new BasicNameValuePair("reachMeNumbers", ""));
        }
        // greetBeforeConnect maps to deviceSettings[enabled] as "1"/"0", and priority is sent as
        // routeType.
        params.add(new BasicNameValuePair("deviceSettings[enabled]", greetBeforeConnect ? "1" : "0"));
        params.add(new BasicNameValuePair("routeType", Integer.toString(priority)));

        return params;
    }

    public static void addReachMeNumber(List<NameValuePair> params, final String index, boolean enabled, String offnetNumber, String dialLocation)
    {
        // params must be mutable, as the lists from these builders are. index serves both as the
        // array key and as the priority value, so index "2" yields reachMeNumbers[2][priority]=2.
        // timeout is always "15".
        params.add(new BasicNameValuePair("reachMeNumbers[" + index + "][enabled]", enabled ? "1" : "0"));
        params.add(new BasicNameValuePair("reachMeNumbers[" + index + "][offnetNumber]", offnetNumber));
        params.add(new BasicNameValuePair("reachMeNumbers[" + index + "][label]", dialLocation));
        params.add(new BasicNameValuePair("reachMeNumbers[" + index + "][priority]", index));
        params.add(new BasicNameValuePair("reachMeNumbers[" + index + "][timeout]", "15"));
    }

    public static List<NameValuePair> productListParams(Context context)
    {
        List<NameValuePair> params = buildBaseParams(true, "getProductList");
        params.add(new BasicNameValuePair("applicationId", "com.belrorix.voxox.android"));
        params.add(new BasicNameValuePair("username", SessionManager.INSTANCE.getAccountName(context)));
        return params;
    }

    public static List<NameValuePair> notifyHttpListenersParams(Context context, String httpListenerId, String binding, String command)
    {
        List<NameValuePair> params = buildBaseParams(true, "notifyHttpListeners");
        // context is never read here, so passing null, as declineCallParams does, is accepted.
        // binding is sent as function and command as dtmfDigits.
        params.add(new BasicNameValuePair("function", binding));
        params.add(new BasicNameValuePair("dtmfDigits", command));
        params.add(new BasicNameValuePair("httpListenerId", httpListenerId));
        params.add(new BasicNameValuePair("format", "xml"));
        return params;
    }

    public static List<NameValuePair> acceptCallParams(Context context, String httpListenerId)
    {
        // Each wrapper fixes only the menu name and command. Accept, decline and send-to-voicemail
        // use pickupoptionscollect, barge-in uses voicemaileavesdropmenu, and the rest use
        // oncallmenu.
        return notifyHttpListenersParams(context, httpListenerId, "pickupoptionscollect", "ACCEPT_CALL");
    }

    public static List<NameValuePair> declineCallParams(String httpListenerId)
    {
        return notifyHttpListenersParams(null, httpListenerId, "pickupoptionscollect", "DECLINE_CALL");
    }

    public static List<NameValuePair> sendToVmParams(Context context, String httpListenerId)
    {
        return notifyHttpListenersParams(context, httpListenerId, "pickupoptionscollect", "SEND_TO_VM");
    }

    public static List<NameValuePair> bargeInParams(Context context, String httpListenerId)
    {
        return notifyHttpListenersParams(context, httpListenerId, "voicemaileavesdropmenu", "BARGE_IN");
    }

    public static List<NameValuePair> toggleRecordParams(Context context, String httpListenerId)
    {
        return notifyHttpListenersParams(context, httpListenerId, "oncallmenu", "TOGGLE_RECORD");
    }

    public static List<NameValuePair> conferenceStartParams(Context context, String httpListenerId, List<String> others)
    {
        List<NameValuePair> params = notifyHttpListenersParams(context, httpListenerId, "oncallmenu", "CONF_START");
        // The other listener ids are indexed from 0 in iteration order, so two ids give [0] and
        // [1]. An empty list sends CONF_START with no join ids.
        int i = 0;
        for (String id : others)
        {
            params.add(new BasicNameValuePair("params[joinHttpListenerIds][" + i + "]", id));
            ++i;
        }
        return params;
    }

    public static List<NameValuePair> conferenceJoinOtherParams(Context context, String confId, String myHttpListenerId)
    {
        List<NameValuePair> params = null;
        // Returns null when myHttpListenerId is null, so callers must check before sending; confId
        // is added only in the non-null case.
        if (myHttpListenerId != null)
        {
            params = notifyHttpListenersParams(context, myHttpListenerId, "oncallmenu", "CONF_JOIN_OTHER");
            params.add(new BasicNameValuePair("params[conferenceid]", confId));
        }
        return params;
    }

    public static List<NameValuePair> blastTransferParams(Context context, String httpListenerId)
    {
        return notifyHttpListenersParams(context, httpListenerId, "oncallmenu", "BLAST_TRANSFER");
    }

    public static List<NameValuePair> createGroupParams(String groupName, int id, String key, String nickname, int inviteType,
                                                        String confirmationUrl, boolean optOutEnabled)
    {
        // The group builders pass false and carry the admin's id and key as explicit parameters
        // instead of session fields.
        List<NameValuePair> params = buildBaseParams(false, "createGroup");
        params.add(new BasicNameValuePair("name", groupName));
        params.add(new BasicNameValuePair("adminUserId", String.valueOf(id)));
        params.add(new BasicNameValuePair("adminUserKey", key));
        params.add(new BasicNameValuePair("adminName", nickname));
        params.add(new BasicNameValuePair("inviteType", String.valueOf(inviteType)));
        params.add(new BasicNameValuePair("confirmationCode", confirmationUrl));
        // optOutEnabled is sent through String.valueOf as "true" or "false", not boolToFlag's
        // "1"/"0". confirmationUrl goes out under confirmationCode.
        params.add(new BasicNameValuePair("announceMembers", String.valueOf(optOutEnabled)));
        return params;
    }

    public static List<NameValuePair> deleteGroupParams(int id, String key, String groupId)
    {
        List<NameValuePair> params = buildBaseParams(false, "deleteGroup");
        params.add(new BasicNameValuePair("adminUserId", String.valueOf(id)));
        params.add(new BasicNameValuePair("adminUserKey", key));
        params.add(new BasicNameValuePair("groupId", groupId));
        return params;
    }

    public static List<NameValuePair> renameGroupParams(int id, String key, String groupId, String groupName)
    {
        List<NameValuePair> params = buildBaseParams(false, "renameGroup");
        params.add(new BasicNameValuePair("adminUserId", String.valueOf(id)));
        params.add(new BasicNameValuePair("adminUserKey", key));
        params.add(new BasicNameValuePair("groupId", groupId));
        params.add(new BasicNameValuePair("newGroupName", groupName));
        return params;
    }

    public static List<NameValuePair> addMembersParams(int id, String key, String groupId, Collection<GroupNewMember> adding)
    {
        List<NameValuePair> params = buildBaseParams(false, "addMembers");
        params.add(new BasicNameValuePair("adminUserId", String.valueOf(id)));
        params.add(new BasicNameValuePair("adminUserKey", key));
        params.add(new BasicNameValuePair("groupId", groupId));

        int i = 0;
        for (GroupNewMember member : adding)
        {
            // Members with an id below 0 are skipped without using an index. For example, three
            // members where the second has -1 give members[0] and members[1], each with six keys.
            if (member.getUserId() > -1)
            {
                String userId = String.valueOf(member.getUserId());

                String base = "members[" + i + "]";
                params.add(new BasicNameValuePair(base + "[userId]", userId));
                params.add(new BasicNameValuePair(base + "[nickname]", member.getNickname()));
                params.add(new BasicNameValuePair(base + "[admin]", boolToFlag(member.isAdmin())));
                params.add(new BasicNameValuePair(base + "[invited]", boolToFlag(member.isInvited())));
                params.add(new BasicNameValuePair(base + "[confirmed]", boolToFlag(member.hasConfirmed())));
                params.add(new BasicNameValuePair(base + "[optout]", boolToFlag(member.isOptedOut())));

                ++i;
            }
        }
        return params;
    }

    public static List<NameValuePair> removeMemberParams(int id, String key, String groupId, int remove)
    {
        List<NameValuePair> params = buildBaseParams(false, "removeMember");
        // Here the caller's id and key go under userId and userKey rather than adminUserId and
        // adminUserKey, and remove is sent as userIdToRemove.
        params.add(new BasicNameValuePair("userId", String.valueOf(id)));
        params.add(new BasicNameValuePair("userKey", key));
        params.add(new BasicNameValuePair("groupId", groupId));
        params.add(new BasicNameValuePair("userIdToRemove", String.valueOf(remove)));
        return params;
    }

    public static List<NameValuePair> groupMembersParams(int id, String key, String groupId)
    {
        List<NameValuePair> params = buildBaseParams(false, "getGroupMembers");
        params.add(new BasicNameValuePair("userId", String.valueOf(id)));
        params.add(new BasicNameValuePair("userKey", key));
        params.add(new BasicNameValuePair("groupId", groupId));
        return params;
    }

    public static List<NameValuePair> getGroupsParams(int id, String key, int otherUserId)
    {
        List<NameValuePair> params = buildBaseParams(false, "getGroups");
        params.add(new BasicNameValuePair("userId", String.valueOf(id)));
        params.add(new BasicNameValuePair("userKey", key));
        // Only -1 means no other user. Any other value, including other negatives, is sent as
        // otheruserId.
        if (-1 != otherUserId)
        {
            params.add(new BasicNameValuePair("otheruserId", String.valueOf(otherUserId)));
        }
        return params;
    }

    public static List<NameValuePair> sendGroupMessageParams(int id, String key, String groupId, String text, String messageId)
    {
        List<NameValuePair> params = buildBaseParams(false, "sendMessage");
        params.add(new BasicNameValuePair("userId", String.valueOf(id)));
        params.add(new BasicNameValuePair("userKey", key));
        params.add(new BasicNameValuePair("groupId", groupId));
        params.add(new BasicNameValuePair("messageBody", text));
        params.add(new BasicNameValuePair("messageId", messageId));
        return params;
    }

    public static List<NameValuePair> companyUserExtendedParams(Context context)
    {
        return buildBaseParams(true, "getCompanyUserExtended");
    }
    
    public static List<NameValuePair> companyUserOptionsParams(Context context)
    {
        List<NameValuePair> params = buildBaseParams(true, "getCompanyUserOptions");
        // This call asks for json, while syncContacts and the listener notifications ask for xml;
        // the extended-user and plan-info calls send base params only.
        params.add(new BasicNameValuePair("format", "json"));
        return params;
    }
    
    public static List<NameValuePair> planInfoParams(Context context)
    {
        return buildBaseParams(true, "getPlanInfo");
    }
}
