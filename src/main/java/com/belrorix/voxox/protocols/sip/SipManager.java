/*
 * Manages a single shared SIP account through the one INSTANCE of this enum and places calls with
 * it. registerAccount reads credentials from SessionManager and builds a SipProfile from them. It
 * then deletes every stored profile, inserts the new one and caches its id for getAccountId.
 * updateProfileIfChanged compares old and new credential entries and re-registers when a complete
 * new pair differs. Outgoing calls pass an ordered chain of checks before the SIP service is
 * invoked: rate limit, service, number, address, account, then ongoing calls. Other methods write
 * call log rows, start asynchronous status tasks and broadcast push-call data.
 */
package com.belrorix.voxox.protocols.sip;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.csipsimple.api.SipCallSession;
import com.csipsimple.api.SipProfile;
import com.csipsimple.api.f;
import com.csipsimple.api.k;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.receivers.PushCallBroadcastReceiver;
import com.belrorix.voxox.services.UpdateCallStatusIntentService;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.loader.impl.CallbackLoadTask;
import com.belrorix.voxox.utils.sip.SipAccountStatus;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used to manage Sip user account(s).
 */
public enum SipManager {

    /**
     * The only instance; its mutable fields are shared by every caller, and only placeCallOrRetry
     * and connectIncomingCall2 are synchronized.
     */
    INSTANCE;

    /**
     * Column 0, "id", is the value findAccountId returns.
     */
    private static final String[] ACCOUNT_PROJECTION = new String[] {
            "id",
            "acc_id",
            "reg_uri"
    };

    /**
     * updateCallLog reads "_id" and "new" from this projection by name. It matches rows on the uid
     * column that toCallLogValues(SimpleCall) fills.
     */
    private static final String[] CALL_PROJECTION = {
            CallLog.Calls._ID,
            CallLog.Calls.NEW,
            "call_voxox_uid_text"
    };

    /**
     * -1 means not yet known. getAccountId fills it lazily, and saveAndSetAccount overwrites it
     * after inserting a profile. Because -1 is also the not-found result, the query repeats on
     * every getAccountId call while no account exists.
     */
    private int cachedAccountId = -1;

    /**
     * Holds timestamp of the previous call attempt
     */
    private long lastCallTimestamp = 0;

    /**
     * Create a new Sip account based on preferences
     */
    public void applyProfileMode(ProfileMode profileMode) {
        // Only CREATE_NEW registers; USE_EXISTING leaves the stored profiles untouched.
        if (ProfileMode.CREATE_NEW == profileMode) {
            registerAccount();
        }
    }

    /**
     * Registration needs a complete new pair that differs from the stored one, either user id with
     * user name or password with server. Example: a new id and name equal to the old ones, plus a
     * non-empty new password and server that differ, trigger registration. A new password with an
     * empty new server changes nothing.
     */
    public void updateProfileIfChanged() {

        VoxoxApp app = VoxoxApp.getInstance();

        HashMap<String, String> accountDetails =
                SessionManager.INSTANCE.getAccountDetails(app);

        String oldUserId = accountDetails.get("params_107");
        String oldUserName = accountDetails.get("params_106");
        String oldPassword = accountDetails.get("params_111");
        String oldServer = accountDetails.get("params_112");

        String newUserId = accountDetails.get("params_1026");
        String newUserName = accountDetails.get("params_1025");
        String newPassword = accountDetails.get("params_1027");
        String newServer = accountDetails.get("params_1028");

        boolean needToRegister = false;

        if (!TextUtils.isEmpty(newUserId) && !TextUtils.isEmpty(newUserName)) {
            if (!newUserId.equals(oldUserId) || !newUserName.equals(oldUserName)) {
                needToRegister = true;
            }
        }

        // Checked only when the id and name pair did not already require registration.
        if (!needToRegister && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(newServer)) {
            if (!newPassword.equals(oldPassword) || !newServer.equals(oldServer)) {
                needToRegister = true;
            }
        }

        if (needToRegister) {
            // Saved before registering because registerAccount reads the credentials back from
            // SessionManager. A pair whose new user id or name, or new password or server, is empty
            // keeps its stored values.
            if (TextUtils.isEmpty(newUserId) || TextUtils.isEmpty(newUserName)) {
                newUserId = oldUserId;
                newUserName = oldUserName;
            }
            if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newServer)) {
                newPassword = oldPassword;
                newServer = oldServer;
            }
            SessionManager.INSTANCE.saveCredentials(app, newUserId, newUserName, newServer, newPassword);
            registerAccount();
        }
    }

    /**
     * Finds the id of the first Sip account ordered by priority.
     *
     * @param context To use to query the accounts
     * @return account id, or -1 if there is no account
     */
    public int findAccountId(Context context) {

        // -1 is also returned when the provider gives a null or empty cursor. The cursor is closed
        // in finally even if reading it throws.
        int result = -1;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    SipProfile.a,
                    ACCOUNT_PROJECTION,
                    null,
                    null,
                    "priority ASC"
            );
            if (c != null) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
            }
        } finally {
            // Close the cursor
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Places without force, so any ongoing call blocks the attempt.
     */
    public boolean placeCall2(final com.csipsimple.api.b_2 sipService, final String uri) {
        return placeCallOrRetry(sipService, uri, false);
    }

    /**
     * @param sipService SIP service
     * @param uri        number
     * @param force      if <code>true</code> forces to attempt placing once otherwise won't place attempt.
     * @return <code>true</code> when call is placed, <code>false</code> otherwise
     */
    public synchronized boolean placeCallOrRetry(
            final com.csipsimple.api.b_2 sipService,
            final String uri,
            final boolean force) {

        // Each check returns false at once on failure. isRecentCall runs first and records the
        // attempt time before any other check, so an attempt rejected further down still starts a
        // new 2.5 second window.
        boolean result = false;

        // Voxox service allows pass to only one call attempt within 2.5 seconds
        if (isRecentCall()) {
            return false;
        }

        // Checks

        VoxoxApp app = VoxoxApp.getInstance();
        if (isServiceInvalid(app, sipService)) {
            return false;
        }

        // From here on only the result of PhoneNumbers.keepPlusAndDigits is used; the raw uri
        // never reaches the service.
        String phoneNumber = PhoneNumbers.keepPlusAndDigits(uri);
        if (isPhoneNumberEmpty(phoneNumber)) {
            return false;
        }

        if (!PhoneNumbers.isLongerThanOwnNumber(phoneNumber)) {
            Log.w(
                    "SipManager",
                    "placeCall() : cannot place call, phone number " +
                            "doesn't have even 1 digit (excluding country code) = " + phoneNumber);
            return false;
        }

        // Runs after the length check, so only numbers that passed it can be shortened.
        phoneNumber = stripCountryCode(phoneNumber);

        // The auth token from SessionManager is used as the host part of the SIP address; an empty
        // token stops the call.
        String sipIp = SessionManager.INSTANCE.getAuthToken(app);

        if (isSipIpEmpty(app, sipIp)) {
            return false;
        }

        // Queried afresh instead of taken from the cachedAccountId value.
        int accountId = findAccountId(app);

        if (isAccountInvalid(app, accountId)) {
            return false;
        }

        // if force == true, attempts to place a call even if someone else is on call
        if (force == false && hasOngoingCalls(app, sipService)) {
            return false;
        }

        // Format sip uri:  <sip:username@sip_ip:443>
        String sipUri = "<sip:" + k.e(
                PhoneNumberUtils.stripSeparators(phoneNumber)) + "@" + sipIp + ":443>";

        // place the call
        try {
            // The address has the form <sip:N@H:443>, where N is the separator-free number passed
            // through k.e and H is the token. result becomes true when this call returns without
            // RemoteException.
            sipService.a(sipUri, accountId, null);
            result = true;
        } catch (RemoteException e) {
            Log.e("SipManager", "placeCall() : failed with RemoteException");
        }

        return result;
    }

    /**
     * Initiate a call using a raw uri.
     *
     * @param uri Raw uri, starting with "pushcall"
     * @return true if successful.
     */
    public synchronized boolean connectIncomingCall2(final com.csipsimple.api.b_2 sipService,
                                                     final String uri) {

        // None of the rate limit, account validation or ongoing-call checks of placeCallOrRetry
        // run here. The id from findAccountId is passed as it is, and only a non-empty uri
        // beginning with "pushcall" reaches the service.
        boolean result = false;

        VoxoxApp app = VoxoxApp.getInstance();

        int accountId = findAccountId(app);

        if (sipService == null) {
            AppUtils.showToast(app, "service is null", true);
            Log.e("SipManager", "connectIncomingCall() : cannot place the call, reference to sip service is not valid");
            return false;
        }

        if (!TextUtils.isEmpty(uri) && uri.startsWith("pushcall")) {
            try {
                sipService.a(uri, accountId, null);
                result = true;
            } catch (RemoteException e) {
                Log.e("SipManager", "connectIncomingCall() : failed with RemoteException");
            }
        } else {
            Log.e("SipManager", "placeCall() : cannot place the call requested uri is = " + uri);
        }

        return result;
    }

    public int getAccountId(Context context) {
        if (-1 == cachedAccountId) {
            cachedAccountId = findAccountId(context);
        }

        return cachedAccountId;
    }

    public void recordCall(Context context, SipCallSession callInfo) {

        // Passes a start time of 0, so the row gets the current time as its date and a duration of
        // 0.
        ContentValues cv = toCallLogValues(context, callInfo, 0);

        context.getContentResolver().insert(f.a, cv);
    }

    public void updateCallLog(Context context, SimpleCall callInfo) {

        // Rows are found by the uid text that toCallLogValues(SimpleCall) stored.
        String uidText = String.valueOf(callInfo.getUid());

        String selectionClause = "call_voxox_uid_text = ? ";

        String[] selectionArgs = {uidText};

        ContentResolver cr = VoxoxApp.getInstance().getContentResolver();

        Cursor cursor = cr.query(f.a, CALL_PROJECTION, selectionClause, selectionArgs,
                "date DESC");

        // A null cursor means nothing is inserted or updated.
        if (cursor != null) {
            // No matching row, so the call is inserted with the same values a fresh SimpleCall row
            // gets.
            if (cursor.getCount() == 0) {

                // if call not found, add it
                ContentValues cv = toCallLogValues(context, callInfo, 0);

                context.getContentResolver().insert(f.a, cv);
            } else {
                // Only the newest matching row, by date descending, is updated. Its new flag is
                // cleared when it is 1 and the call is seen, and is never set back to 1 here. The
                // duration is replaced by getUpdatedAt.
                cursor.moveToFirst();
                ContentValues cv = new ContentValues();
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                String[] _idArgs = {_id};
                if (cursor.getInt(cursor.getColumnIndex("new")) == 1 && callInfo.isSeen()) {
                    cv.put(CallLog.Calls.NEW, 0);
                }
                cv.put(CallLog.Calls.DURATION, callInfo.getUpdatedAt());

                context.getContentResolver().update(f.b, cv, "_id = ? ", _idArgs);
            }
            cursor.close();
        }
    }

    public void markCallSeen(Context context, int _id, String uid, boolean seen) {

        ContentValues cv = new ContentValues();
        // The local new flag is cleared whatever the seen argument is; seen and uid go only to
        // UpdateCallStatusIntentService.
        cv.put(CallLog.Calls.NEW, 0);

        String[] _idString = new String[]{String.valueOf(_id)};

        context.getContentResolver().update(f.b, cv, "_id = ? ", _idString);

        // update the call status on the server also

        Intent intent = new Intent(context, UpdateCallStatusIntentService.class);
        intent.putExtra("updateCallUid", uid);
        intent.putExtra("updateCallSeen", seen);
        context.startService(intent);
    }

    /**
     * Registers a new account; user account credentials are retrieved from {@link com.belrorix.voxox.internal.SessionManager}.
     * See {@link #placeCall2} and {@link #connectIncomingCall2} methods for calls handling.
     */
    private void registerAccount() {

        // The profile is built from SessionManager before saveAndSetAccount deletes the old
        // profiles.
        VoxoxApp app = VoxoxApp.getInstance();
        SipProfile sipProfile = buildSipProfile(app);

        saveAndSetAccount(app, sipProfile);
    }

    /**
     * Build {@link SipProfile} using credentials from {@link com.belrorix.voxox.internal.SessionManager}.
     */
    private SipProfile buildSipProfile(Context context) {

        // retrieve account details
        HashMap<String, String> accountDetails = SessionManager.INSTANCE.getAccountDetails(context);

        // The user name appears both in the SIP address and on its own. The server id is the host
        // in both the address and the URI built below.
        String sipUnm = accountDetails.get("params_114"),
                sipServerId = accountDetails.get("params_107"),
                sipDisplay = accountDetails.get("params_108");

        SipProfile p = new SipProfile();

        // compose sip profile
        StringBuilder sipUriBuilder = new StringBuilder();
        // With a server id of host, the string becomes sip:host:443;transport=tls.
        sipUriBuilder.append("sip");
        sipUriBuilder.append(":").append(sipServerId);
        sipUriBuilder.append(":").append(443);
        sipUriBuilder.append(";transport=").append("tls");
        String sipUri = sipUriBuilder.toString();

        p.j = 3;
        p.h = "Voxox account";
        p.n = "<sip:" + sipUnm + "@" + sipServerId + ">";
        p.o = "";
        p.z = "*";
        p.A = sipUnm;
        p.D = sipDisplay;
        p.y = new String[]{sipUri};
        p.Z = false;

        // Only the last dash-separated group of a random UUID, 12 hex digits, is kept, so every
        // built profile gets a new instance id.
        String instanceId = UUID.randomUUID().toString();
        String[] instId = instanceId.split("-");
        p.P = "<urn:uuid:00000000-0000-0000-0000-" + instId[instId.length - 1] + ">";

        p.ac = 1;
        p.ad = 1;

        String stunServer = "203.0.113.10:443";
        String stunUserName = "STUN_USERNAME";
        String stunPassword = "STUN_PASSWORD";

        // Both branches set p.ae to 1. On the non-empty branch, p.af follows SessionManager's
        // second extra flag, and the three values are copied into the profile.
        if (TextUtils.isEmpty(stunServer) || TextUtils.isEmpty(stunUserName) ||
                TextUtils.isEmpty(stunPassword)) {
            p.ae = 1;
            p.af = 0; // disable TURN
        } else {
            // enable STUN always
            p.ae = 1;
            // enable TURN only if the session flag is set
            boolean voxoxTwoTurnServer = SessionManager.INSTANCE.isExtraFlagTwo(context);
            p.af = voxoxTwoTurnServer ? 1 : 0;
            p.ag = stunServer;
            p.ah = stunUserName;
            p.ai = stunPassword;
        }

        return p;
    }

    private void saveAndSetAccount(Context context, SipProfile sipProfile) {

        // Order matters: inserting before the delete would remove the new profile as well.
        prepareProfiles(context);

        ContentValues cv = sipProfile.a();

        Uri uri = context.getContentResolver().insert(SipProfile.a, cv);

        // When insert returns null, cachedAccountId keeps its previous value.
        if (uri != null) {
            SipManager.INSTANCE.cachedAccountId = (int) ContentUris.parseId(uri);
        }
    }

    /**
     * One account at a time: the profiles of earlier credentials are removed before the new one is
     * saved, so findAccountId finds the new one.
     */
    private void prepareProfiles(Context context) {
        context.getContentResolver().delete(SipProfile.a, null, null);
    }

    public void fetchData(final Context context, final String userName, final StatusCallback callback) {

        // A new CallbackLoadTask is created and executed on each call, and the callback is handed
        // to it.
        new CallbackLoadTask(context, userName, callback).execute();

    }

    public void sendStatusUpdate(
            Context context,
            String userId,
            ArrayList<String> arrayList,
            boolean adminCall,
            final CallResultListener listener) {

        // Each call runs a new CallbackTask, which reports to the listener from its onResult.
        new CallbackTask(this, context, userId, arrayList, adminCall, listener).execute();
    }

    private ContentValues toCallLogValues(Context context, SipCallSession callInfo,
                                          long inCallStartTime) {

        ContentValues cv = new ContentValues();

        // The NUMBER column keeps the full remote contact; the regex below only extracts
        // call_contact for the later lookup.
        final String remote_contact = callInfo.e();
        final String call_remote_contact = remote_contact;
        cv.put(CallLog.Calls.NUMBER, call_remote_contact);
        String call_contact = remote_contact;
        // For "Desk" <sip:100@host>, group 2 is 100@host. A string that does not match stays
        // unchanged in call_contact.
        final Pattern p = Pattern.compile(
                "^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*@[^>]*)(?:>)?",
                Pattern.CASE_INSENSITIVE);
        final Matcher m = p.matcher(remote_contact);
        final boolean moo = m.matches();
        if (moo) {
            call_contact = m.group(2);
        }

        cv.put(CallLog.Calls.DATE,
                ((inCallStartTime > 0) ? inCallStartTime : System.currentTimeMillis()));
        // When f() is false, the row stays outgoing and not new. Otherwise, a start time above 0
        // gives incoming and not new. Without one the row is missed and new, unless p() is 603 or
        // 486 or r() is 200, which give incoming and not new.
        int type = CallLog.Calls.OUTGOING_TYPE;
        boolean isNew = false;
        if (callInfo.f()) {
            type = CallLog.Calls.INCOMING_TYPE;
            isNew = true;

            if (inCallStartTime > 0) {
                // The call was established before, so assume it's any
                // other than missed call.
                type = CallLog.Calls.INCOMING_TYPE;
                isNew = false;
            } else {
                // The call wasn't established before, so check for
                // missed call.
                if (callInfo.p() == 603
                        ||
                        callInfo.p() == 486
                        || callInfo.r() == 200) {
                    type = CallLog.Calls.INCOMING_TYPE;
                    isNew = false;
                } else {
                    // Missed call!
                    type = CallLog.Calls.MISSED_TYPE;
                    isNew = true;
                }
            }
        }

        // When this lookup returns the same value as p(), the row is not marked new, whatever was
        // decided above.
        if (com.csipsimple.a.b_2.a(context, callInfo.k(), call_contact, null) == callInfo.p()) {
            isNew = false;
        }
        cv.put(CallLog.Calls.TYPE, type);
        cv.put(CallLog.Calls.NEW, isNew ? 1 : 0);
        // Whole seconds since the start time: a start 65,000 ms ago gives 65. Without a start time
        // the duration is 0.
        cv.put(CallLog.Calls.DURATION,
                ((inCallStartTime > 0) ? ((System.currentTimeMillis() - inCallStartTime) / 1000)
                        : 0));
        cv.put("account_id", (long) callInfo.k());
        cv.put("status_code", callInfo.p());
        cv.put("status_text", callInfo.q());

        final com.csipsimple.a.a_2 callerInfo = com.csipsimple.a.a_2.a(context, remote_contact);

        if (null != callerInfo) {
            cv.put(CallLog.Calls.CACHED_NAME, callerInfo.d);
            cv.put(CallLog.Calls.CACHED_NUMBER_LABEL, callerInfo.h);
            cv.put(CallLog.Calls.CACHED_NUMBER_TYPE, callerInfo.g);
        }

        return cv;
    }

    /**
     * The number is the subtitle for incoming calls and the title otherwise. The new flag is 1
     * only when the call is not seen.
     */
    public ContentValues toCallLogValues(Context context, SimpleCall callInfo,
                                         long inCallStartTime) {
        ContentValues cv = new ContentValues();

        int type = CallLog.Calls.OUTGOING_TYPE;
        boolean isNew = false;

        boolean direction = callInfo.isIncoming();
        boolean missedCall = callInfo.isMissed();
        String call_contact = direction ? callInfo.getSubtitle() : callInfo.getTitle();
        cv.put(CallLog.Calls.NUMBER, call_contact);
        // createdAt is treated as seconds and scaled to milliseconds, so 42 becomes 42000.
        cv.put(CallLog.Calls.DATE, (long) (callInfo.getCreatedAt() * 1000L));

        if (direction) {
            type = CallLog.Calls.INCOMING_TYPE;
            if (missedCall) {
                // Missed call!
                type = CallLog.Calls.MISSED_TYPE;
            }
        } else {
            type = CallLog.Calls.OUTGOING_TYPE;
        }
        cv.put(CallLog.Calls.TYPE, type);

        // Stores getUpdatedAt as the duration, the same value updateCallLog writes on later
        // updates.
        cv.put(CallLog.Calls.DURATION, callInfo.getUpdatedAt());

        final com.csipsimple.a.a_2 callerInfo = com.csipsimple.a.a_2.a(context, call_contact);

        if (null != callerInfo) {
            cv.put(CallLog.Calls.CACHED_NAME, callerInfo.d);
            cv.put(CallLog.Calls.CACHED_NUMBER_LABEL, callerInfo.h);
            cv.put(CallLog.Calls.CACHED_NUMBER_TYPE, callerInfo.g);
        }
        // This uid column is the key updateCallLog searches on.
        cv.put("call_voxox_uid_text", callInfo.getUid());
        isNew = (true == callInfo.isSeen()) ? false : true;
        cv.put(CallLog.Calls.NEW, isNew ? 1 : 0);

        return cv;
    }

    private boolean isRecentCall() {
        final long ts = System.currentTimeMillis();
        // Example with attempts at 0, 2000 and 4000 ms. The second is rejected because 2000 is
        // below 2500. The timestamp is reset on every attempt, so the third is measured from 2000
        // and rejected too. Only a gap of at least 2.5 seconds lets the next attempt through.
        if (ts - lastCallTimestamp < 2500L) {
            lastCallTimestamp = ts;
            return true;
        } else {
            lastCallTimestamp = ts;
            return false;
        }
    }

    /**
     * This and the following check helpers show a toast or log, then return true when the call
     * must be refused.
     */
    private boolean isServiceInvalid(final Context context, final com.csipsimple.api.b_2 service) {

        boolean result = false;

        if (service == null) {
            AppUtils.showToast(context, "service is null", true);
            Log.e("SipManager", "IsServiceNotValid() : cannot place the call, reference to sip service is not valid");
            result = true;
        }

        return result;
    }

    private boolean isPhoneNumberEmpty(final String phoneNumber) {

        boolean result = false;

        if (TextUtils.isEmpty(phoneNumber)) {
            Log.w("SipManager", "IsPhoneNumberEmpty() : cannot place the call, no phone number provided");
            result = true;
        }

        return result;
    }

    private boolean isSipIpEmpty(final Context context, final String sipIP) {

        boolean result = false;

        if (TextUtils.isEmpty(sipIP)) {
            AppUtils.showToast(context, "ip is :" + sipIP, true);
            Log.e("SipManager", "IsSipIpEmpty() : cannot place the call, no valid SIP IP address");
            result = true;
        }

        return result;
    }

    private boolean isAccountInvalid(Context context, int accountId) {

        boolean result = false;

        // -1 is findAccountId's not-found value; any other id is checked further with
        // SipAccountStatus.
        if (-1 == accountId) {
            AppUtils.showToast(context, context.getString(R.string.error_user_account_not_found), true);
            Log.e("SipManager", "isAccountNotValid() : user account not found error");
            result = true;

        } else if (!SipAccountStatus.isAccountValidForCall2(context, accountId)) {
            AppUtils.showToast(context, context.getString(R.string.error_user_account_not_active) + " (" + accountId + ")", true);
            Log.e("SipManager", "isAccountNotValid() : user account not active. account id = " + accountId);
            result = true;
        }

        return result;
    }

    private boolean hasOngoingCalls(final Context context, final com.csipsimple.api.b_2 service) {

        boolean result = false;

        // Forbid any attempt to place an outgoing call if there are ongoing calls

        SipCallSession[] currentCalls = null;

        // A RemoteException leaves currentCalls null, so no ongoing call is reported and the
        // attempt may proceed.
        try {
            currentCalls = service.j();
        } catch (final RemoteException e) {
            Log.e("SipManager", "isThereOnGoingCalls(): Unable to retrieve ongoing calls");
            e.printStackTrace();
        }

        if (currentCalls != null) {
            for (final SipCallSession sipCall : currentCalls) {
                // The scan stops at the first session whose h() returns true.
                if (sipCall.h()) {
                    Log.w("SipManager", "isThereOnGoingCalls(): Duplicate call requested; ignoring");
                    AppUtils.showToast(context, context.getString(R.string.error_placecall_ongoing_call_exists), true);

                    result = true;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * strip the country code from the phone number when exactly 3 digits follow it
     */
    private String stripCountryCode(final String phoneNumber) {

        // Only lengths are compared: the first countryCode.length() characters are dropped when
        // exactly three remain. With a two-character country code string, +1611 becomes 611, while
        // +15551234567 is kept whole.
        String result = phoneNumber;

        String countryCode = SessionManager.INSTANCE.getFormattedCountryCode(VoxoxApp.getInstance());

        if ( result.length() > countryCode.length()) {

            String checkForCC = result.substring(countryCode.length());

            if (checkForCC.length() == 3 ) {
                result = checkForCC;
            }
        }

        return result;
    }

    public void sendPushCallBroadcast(
            Context context,
            String pushCallTimestamp,
            String pushCallUri,
            String pushCallHttpListenerId,
            String ringDuration) {

        // An explicit intent with both receiver class and package set; the four values travel as
        // string extras.
        final Intent broadIntent = new Intent(context, PushCallBroadcastReceiver.class);
        broadIntent.setPackage(context.getPackageName());
        broadIntent.setAction("com.belrorix.voxox.services.PushCallService.sipCallNotificationReceived");
        broadIntent.putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallTimestamp", pushCallTimestamp);
        broadIntent.putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallUri", pushCallUri);
        broadIntent.putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallHttpListenerId", pushCallHttpListenerId);
        broadIntent.putExtra("com.belrorix.voxox.services.GcmIntentService.ringDuration", ringDuration);

        context.sendBroadcast(broadIntent);
    }

    /***
     * Data fetch handler.
     *
     */
    public interface StatusCallback {

        void onStatus(boolean status, String statusMsg);

    }

    /***
     * Call result send handler.
     *
     */
    public interface CallResultListener {

        /**
         * CallbackTask fills this: status is true for status code 0, and deliveryTime and
         * gmtDateTime carry the response model's token and value.
         */
        void onCallResult(boolean status, String message, String deliveryTime, String gmtDateTime);

    }

    public enum ProfileMode {

        /**
         * Creates new Sip profile.
         */
        CREATE_NEW,

        /**
         * Uses existing Sip profile.
         */
        USE_EXISTING

    }

}
