/*
 * Collects app usage (sessions, sign-up attempts, voice calls, message counts, feature settings
 * and purchases) and reports it as named events with JSON properties and as per-user properties
 * through a MixpanelAPI client built from a string resource token. One shared instance is created
 * by init and fetched through getInstance. Record and start methods only change in-memory
 * counters, while track methods send at once. onAppBackground sends the session length and the
 * session's message counters and then zeroes them, so startSession is expected to run when a
 * session begins. Calls are tracked in two steps: startCall captures the source and network, and
 * trackVoiceCallEnd reports and clears them.
 */
package com.belrorix.voxox.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.datatypes.GroupMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.voicepass.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsTracker {
    /**
     * Shared instance; it stays null until init runs, so getInstance returns null before that.
     */
    static private AnalyticsTracker instance = null;
    /**
     * Fallback text returned by the describe methods when their switch matches no case.
     */
    private static String invalidLabel = "<invalid>";
    private static String noCodeLabel = "no_code";

    /**
     * Application context kept for string resources, session lookups in identifyUser and the
     * network queries made by the call tracker.
     */
    private Context context = null;
    private MixpanelAPI mixpanel = null;
    /**
     * One properties object that grows over time: each setSuperProperty adds or overwrites a key
     * and hands the whole object on, so earlier keys travel again with later ones.
     */
    private AnalyticsTracker.EventProperties superProperties = new AnalyticsTracker.EventProperties();
    /**
     * Sign-up attempt and error tallies; they are read into the registration and signup events and
     * reset after each of them.
     */
    private AnalyticsTracker.SignupCounters signupCounters = new AnalyticsTracker.SignupCounters();
    /**
     * Holds at most one call in progress; startCall fills it, and trackVoiceCallEnd reads it and
     * then clears it.
     */
    private CallTracker callTracker = new CallTracker();
    /**
     * Session start in epoch milliseconds. It is -1 before any session and 0 after resetSession,
     * so it only yields a real length once startSession has set it.
     */
    private long sessionStart = -1;
    /**
     * Per-session message counters follow. The record methods increment them, trackMessageCounts
     * reports those above zero, and resetCounters zeroes them.
     */
    private int imSentCount = 0;
    private int smsSentCount = 0;
    private int pictureSentCount = 0;
    private int videoSentCount = 0;
    private int contactSentCount = 0;
    private int locationSentCount = 0;
    private int faxSentCount = 0;
    private int audioNoteSentCount = 0;
    private int fileSentCount = 0;
    private int groupSentCount = 0;
    private int groupPictureSentCount = 0;
    private int groupVideoSentCount = 0;
    private int groupLocationSentCount = 0;
    private int imReceivedCount = 0;
    private int smsReceivedCount = 0;
    private int pictureReceivedCount = 0;
    private int videoReceivedCount = 0;
    private int contactReceivedCount = 0;
    private int locationReceivedCount = 0;
    private int faxReceivedCount = 0;
    private int audioNoteReceivedCount = 0;
    private int fileReceivedCount = 0;
    private int groupReceivedCount = 0;
    private int groupPictureReceivedCount = 0;
    private int groupVideoReceivedCount = 0;
    private int groupLocationReceivedCount = 0;
    /**
     * Running sum of the members added to groups this session, not a count of calls:
     * addGroupMembers(3) then addGroupMembers(2) leaves 5.
     */
    private int groupMemberCount = 0;
    private int groupCreatedCount = 0;


    /**
     * Private, so init is the only way to build one. It builds the client from the token resource,
     * stores the context and only then identifies the user, because identifyUser needs both fields
     * set.
     */
    private AnalyticsTracker(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
        this.context = context;
        identifyUser();
    }

    static public AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Each call builds a new tracker and replaces any earlier one, dropping that tracker's
     * counters and any call in progress.
     */
    static public void init(Context context) {
        instance = new AnalyticsTracker(context);
    }

    /**
     * Reads the same token resource as the constructor, but from the context passed in rather than
     * the stored one.
     */
    public String getMixpanelToken(Context context)
    {
        return context.getString(R.string.mixpanel_token);
    }
    
    public void flush() {
        mixpanel.a();
    }

    /**
     * Clears the counters before stamping the start time, so messages recorded before this call
     * are not counted in the new session.
     */
    public void startSession() {
        resetSession();
        sessionStart = System.currentTimeMillis();
    }

    /**
     * Writes zero through setPeopleDoubleProperty for each per-user message total, call total,
     * purchase total and call-feature key. trackUpgrade and a successful trackLogin run it.
     */
    private void initSuperProperties() {
        setPeopleDoubleProperty("vc_total_length", 0);
        setPeopleDoubleProperty("vc_total_charges", 0);
        setPeopleDoubleProperty("vc_total_count", 0);
        setPeopleDoubleProperty("vc_inbound_count", 0);
        setPeopleDoubleProperty("vc_outbound_count", 0);
        setPeopleDoubleProperty("msg_im_sent", 0);
        setPeopleDoubleProperty("msg_sms_sent", 0);
        setPeopleDoubleProperty("msg_picture_sent", 0);
        setPeopleDoubleProperty("msg_video_sent", 0);
        setPeopleDoubleProperty("msg_contact_sent", 0);
        setPeopleDoubleProperty("msg_location_sent", 0);
        setPeopleDoubleProperty("msg_fax_sent", 0);
        setPeopleDoubleProperty("msg_audio_note_sent", 0);
        setPeopleDoubleProperty("msg_file_sent", 0);
        setPeopleDoubleProperty("msg_im_received", 0);
        setPeopleDoubleProperty("msg_sms_received", 0);
        setPeopleDoubleProperty("msg_picture_received", 0);
        setPeopleDoubleProperty("msg_video_received", 0);
        setPeopleDoubleProperty("msg_contact_received", 0);
        setPeopleDoubleProperty("msg_location_received", 0);
        setPeopleDoubleProperty("msg_fax_received", 0);
        setPeopleDoubleProperty("msg_audio_note_received", 0);
        setPeopleDoubleProperty("msg_file_received", 0);
        setPeopleDoubleProperty("msg_gm_created", 0);
        setPeopleDoubleProperty("msg_gm_member", 0);

        setPeopleDoubleProperty("msg_gm_sent", 0);
        setPeopleDoubleProperty("msg_gm_received", 0);

        setPeopleDoubleProperty("msg_gm_picture_sent", 0);
        setPeopleDoubleProperty("msg_gm_picture_received", 0);

        setPeopleDoubleProperty("msg_gm_video_sent", 0);
        setPeopleDoubleProperty("msg_gm_video_received", 0);

        setPeopleDoubleProperty("msg_gm_location_sent", 0);
        setPeopleDoubleProperty("msg_gm_location_received", 0);
        setPeopleDoubleProperty("rev_purchase_total", 0);

        setPeopleDoubleProperty("ans_msg_call", 0);
        setPeopleDoubleProperty("eavesdrop_call", 0);
        setPeopleDoubleProperty("flip_call", 0);
        setPeopleDoubleProperty("record_call", 0);
        setPeopleDoubleProperty("call_waiting", 0);
    }

    /**
     * Sets sessionStart to 0 rather than to the current time and clears every message counter. Any
     * getSessionSeconds call before the next startSession therefore measures from the epoch.
     */
    private void resetSession() {
        sessionStart = 0;
        resetCounters();
    }

    /**
     * Counts how many tries each sign-up field needed. The attempt counters start at one, so a
     * success on the first try reports 1, while the error counters start at zero.
     */
    private class SignupCounters {
        private int usernameAttempts = 1;
        private int passwordAttempts = 1;
        private int emailAttempts = 1;
        private int numberAttempts = 1;
        private int otherErrors = 0;
        private int smsErrors = 0;
        private int smsVerifyAttempts = 1;

        private SignupCounters() {
            reset();
        }

        /**
         * Puts the counters back to their starting values. smsVerifyAttempts is set to 0 here, and
         * because the constructor calls reset, 0 is also its value in a fresh instance.
         */
        private void reset() {
            usernameAttempts = 1;
            passwordAttempts = 1;
            emailAttempts = 1;
            numberAttempts = 1;
            otherErrors = 0;
            smsErrors = 0;
            smsVerifyAttempts = 0;
        }

        /**
         * Sorts a server error code into the field it concerns and counts one more attempt for it.
         * For example, 10012 raises usernameAttempts from 1 to 2, 10051 raises emailAttempts, and
         * any code outside the listed groups, such as 99999, goes to otherErrors.
         */
        private void recordErrorCode(int errorCode) {
            switch (errorCode) {
                case 10001:
                case 10011:
                case 10012:
                case 10013:
                case 10014:
                case 10015:
                    ++usernameAttempts;
                    break;
                case 10002:
                case 10021:
                case 10022:
                case 10023:
                case 10024:
                    ++passwordAttempts;
                    break;
                case 10005:
                case 10051:
                    ++emailAttempts;
                    break;
                case 10061:
                case 10062:
                    ++numberAttempts;
                    break;
                default:
                    ++otherErrors;
                    break;
            }
        }


        public void countOtherError() {
            ++otherErrors;
        }

        public void countSmsError() {
            ++smsErrors;
        }

        public void countSmsVerifyAttempt() {
            ++smsVerifyAttempts;
        }

        public int getUsernameAttempts() {
            return usernameAttempts;
        }

        public int getPasswordAttempts() {
            return passwordAttempts;
        }

        public int getEmailAttempts() {
            return emailAttempts;
        }

        public int getSmsVerifyAttempts() {
            return smsVerifyAttempts;
        }

        private int getOtherErrors() {
            return otherErrors;
        }
    }

    /**
     * Public entry points that forward to the sign-up counters. They only change memory; the
     * counts leave the app when trackRegistration or trackSignup runs.
     */
    public void recordSignupError(int errorCode) {
        signupCounters.recordErrorCode(errorCode);
    }

    public void recordSmsError() {
        signupCounters.countSmsError();
    }

    public void recordOtherError() {
        signupCounters.countOtherError();
    }

    public void recordSmsVerifyAttempt() {
        signupCounters.countSmsVerifyAttempt();
    }

    /**
     * Must come before trackVoiceCallEnd. It marks the call tracker active, and without that the
     * end call reports nothing.
     */
    public void startCall(boolean free, String number, CallSource source){
        callTracker.start(this.context, free ,number, source);
    }


    public void recordGroupCreated(){
        groupCreatedCount++;
    }

    /**
     * Adds the given amount as it is, so a negative value lowers the total.
     */
    public void addGroupMembers(int memberCount){
        groupMemberCount += memberCount;
    }

    /**
     * Holds one call from start to end. start records the direction, cost type, number, source and
     * the network at dial time; finish adds the length, the charge and the network at hang-up; the
     * getters turn these into event values.
     */
    private class CallTracker {
        boolean active = false;
        boolean free = false;
        String networkClass = "";
        String networkName = "";
        String number = "";
        AnalyticsTracker.CallDirection direction = AnalyticsTracker.CallDirection.OUTBOUND;
        CallSource source = CallSource.UNKNOWN;
        int durationSeconds = 0;
        float charge = 0;
        String currentNetworkClass = "";
        String currentNetworkName = "";
        boolean connectionChanged = false;
        /**
         * These fields are filled in finish and keep their reset values until a call ends.
         */
        boolean normalCompletion = false;

        public CallTracker() {
            reset();
        }

        /**
         * Returns every field to the idle state, including active=false, so a later finish without
         * a fresh start returns false.
         */
        private void reset() {
            active = false;

            free = false;
            networkClass = "";
            networkName = "";
            number = "";
            source = CallSource.UNKNOWN;
            direction = AnalyticsTracker.CallDirection.OUTBOUND;
            durationSeconds = 0;
            charge = 0;
            currentNetworkClass = "";
            currentNetworkName = "";
            connectionChanged = false;
            normalCompletion = false;
        }

        /**
         * The direction comes from the source alone, so only INCOMING yields an inbound call. The
         * network class and name are read now so that finish can compare against them.
         */
        private void start(Context context, boolean free, String number, CallSource source) {
            direction = directionOf(source);
            this.free = free;
            this.number = number;
            this.source = source;
            this.networkClass = NetworkUtils.getNetworkClass(context);
            this.networkName = NetworkUtils.getNetworkName(context);

            active = true;
        }

        /**
         * Returns false and changes nothing when no call was started; otherwise it stores the end
         * data and returns true.
         */
        private boolean finish(Context context, int durationSeconds, float charge, boolean normalCompletion) {
            boolean retVal = true;
            if (active) {
                // These checks do not change the result.
                if (direction == CallDirection.OUTBOUND) {
                    if (free && charge != 0 || free || charge != 0) {
                    }
                } else if (direction == CallDirection.INBOUND && charge != 0) {
                }

                // Rounds the given seconds up to whole minutes before storing them in the field
                // named durationSeconds: 61 gives ceil(1.0167) = 2, 60 gives 1 and 0 gives 0.
                this.durationSeconds = (int) Math.ceil(durationSeconds / 60.0f);
                this.charge = charge;
                this.normalCompletion = normalCompletion;
                // Reads the network again at hang-up. If either the class or the name differs from
                // the values caught in start, the call is flagged as having changed connection.
                this.currentNetworkClass = NetworkUtils.getNetworkClass(context);
                this.currentNetworkName = NetworkUtils.getNetworkName(context);
                if (!this.networkClass.equals(this.currentNetworkClass)
                        || !this.networkName.equals(this.currentNetworkName)) {
                    connectionChanged = true;
                }
            } else {
                retVal = false;
            }

            return retVal;
        }

        public boolean isNormalCompletion() {
            return normalCompletion;
        }

        public int getDurationSeconds() {
            return durationSeconds;
        }

        public float getCharge() {
            return charge;
        }

        public String getNetworkClass() {
            return networkClass;
        }

        public String getNetworkName() {
            return networkName;
        }

        /**
         * Returns the number given to startCall exactly as it was passed in.
         */
        public String getCalledCountry() {
            return number;
        }

        public boolean isConnectionChanged() {
            return connectionChanged;
        }

        /**
         * Text label for the call's source, as produced by describeCallSource.
         */
        public String getUiInfo() {
            return describeCallSource(source);
        }

        /**
         * Text form of the free flag, in the same "free"/"paid" wording that goes to both the
         * event and the vc_type people property.
         */
        public String getFreeOrPaid() {
            return toFreeOrPaid(this.free);
        }

        public String getDirection() {
            return describeDirection(direction);
        }

        public boolean isOutbound() {
            return direction == CallDirection.OUTBOUND;
        }
    }

    /**
     * Each setter stores one key in the shared super-property set; setSignupInfo calls all four in
     * turn.
     */
    private void setUserId(String user_id) { setSuperProperty("user_id", user_id); }
    private void setSignupDate(String date) { setSuperProperty("su_date", date); }
    private void setVerificationCountry(String country) { setSuperProperty("su_verification_country", country); }
    private void setCountry(String country) { setSuperProperty("su_country", country); }

    /**
     * Adds or overwrites the key in the single shared object and passes the whole object to the
     * client on every call, so the four setters in setSignupInfo hand it over four times.
     */
    private void setSuperProperty(String propertyName, String propertyValue) {
        superProperties.putString(propertyName, propertyValue);
        mixpanel.a(superProperties);
    }

    private void setSignupInfo(String userId, String verificationCountry, String country, String signupDate){
        setUserId(userId);
        setVerificationCountry(verificationCountry);
        setCountry(country);
        setSignupDate(signupDate);
    }

    /**
     * The people-property helpers below skip the write when the client's people object is null, so
     * no exception arises in that case.
     */
    private void setPeopleProperty(String propertyName, String propertyValue) {
        MixpanelAPI.People peopleApi = mixpanel.c();
        if (peopleApi != null) {
            peopleApi.a(propertyName, propertyValue);
        }
    }

    /**
     * Int and float values are turned into strings and sent as text, unlike
     * setPeopleDoubleProperty, which passes the number itself.
     */
    private void setPeopleIntProperty(String propName, int value) {
        setPeopleProperty(propName, Integer.toString(value));
    }

    private void setPeopleFloatProperty(String propName, float value) {
        setPeopleProperty(propName, Float.toString(value));
    }

    private void setPeopleDoubleProperty(String propName, double value) {
        MixpanelAPI.People peopleApi = mixpanel.c();
        if (peopleApi != null) {
            peopleApi.a(propName, value);
        }
    }

    /**
     * Uses a different people method from the setters, with the same null guard; callers use it
     * for the list-style keys such as countries and product ids.
     */
    private void appendPeopleProperty(String propName, String value) {
        MixpanelAPI.People peopleApi = mixpanel.c();
        if (peopleApi != null) {
            peopleApi.b(propName, value);
        }
    }

    /**
     * The order matters: the session event and the message counts are sent before resetSession
     * zeroes the counters and the start time. Reversing the steps would report empty counters.
     */
    public void onAppBackground() {
        trackSession();
        trackMessageCounts();
        resetSession();
    }

    public void trackInstall(String versionNumber) {
        track("gen_install", new EventProperties("version_number", versionNumber));
    }

    /**
     * Zeroes the per-user totals before sending the upgrade event.
     */
    public void trackUpgrade(String versionNumber) {
        initSuperProperties();
        track("gen_upgrade", new EventProperties("version_number", versionNumber));
    }

    /**
     * Records the sign-up time and stores it, with empty country values, as super properties. It
     * then sends the attempt counts collected since the last reset and resets the counters, so the
     * next sign-up starts from the initial values.
     */
    public void trackRegistration(String versionNumber, String userId, String eMail) {
        String signupDate = getTimestamp();
        setSignupInfo(userId, "", "", signupDate);

        EventProperties properties = new EventProperties();
        properties.putString("user_id", userId);
        properties.putString("version_number", versionNumber);
        properties.putInt("su_username_attempts", signupCounters.getUsernameAttempts());
        properties.putInt("su_password_attempts", signupCounters.getPasswordAttempts());
        properties.putInt("su_email_attempts", signupCounters.getEmailAttempts());

        track("gen_reg", properties);

        setPeopleProperty("su_user_id", userId);
        setPeopleProperty("$email", eMail);
        signupCounters.reset();
    }

    /**
     * Works like trackRegistration but also carries the countries, SMS verify attempts and other
     * errors. The same timestamp is written both as a super property and as the $created people
     * property.
     */
    public void trackSignup(String userId, String verificationCountry, String country, String phoneNumber) {
        String signupDate = getTimestamp();
        setSignupInfo(userId, verificationCountry, country, signupDate);

        EventProperties properties = new EventProperties();
        properties.putString("user_id", userId);
        properties.putString("su_date", signupDate);
        properties.putString("su_verification_country", verificationCountry);
        properties.putString("su_country", country);
        properties.putInt("su_sms_verify_attempts", signupCounters.getSmsVerifyAttempts());
        properties.putInt("su_other_errors", signupCounters.getOtherErrors());

        track("gen_signup", properties);
        setPeopleProperty("su_user_id", userId);
        setPeopleProperty("$created", signupDate);
        setPeopleProperty("su_verify_country", verificationCountry);
        setPeopleProperty("su_country", country);
        setPeopleProperty("$username", userId);
        setPeopleProperty("su_sms_number", phoneNumber);

        signupCounters.reset();
    }

    /**
     * Only a successful login re-identifies the user, stores the countries with an empty signup
     * date and zeroes the per-user totals. A failed login just sends the event with successful set
     * to "false".
     */
    public void trackLogin(boolean succeeded, String userId, String verificationCountry, String country, String ipAddress) {
        if (succeeded) {
            identifyUser();
            setSignupInfo(userId, verificationCountry, country, "");
            initSuperProperties();
        }

        EventProperties properties = new EventProperties();
        properties.putString("successful", toBooleanString(succeeded));
        track("gen_login", properties);
    }

    public void trackLogout(boolean succeeded) {
        track("gen_logout", new EventProperties("successful", toBooleanString(succeeded)));
    }

    /**
     * The length comes from sessionStart. With a start of 1,000,000 ms and a current time of
     * 1,125,000 ms, seconds is 125 and minutes is ceil(125/60) = 3. Each value is added only when
     * it is above zero, and the event is skipped when both are zero.
     */
    private void trackSession() {
        int seconds = (int) getSessionSeconds();
        int minutes = (int) Math.ceil(seconds / 60.0f);

        EventProperties properties = new EventProperties();
        if (seconds > 0) {
            properties.putInt("sess_len_seconds", seconds);
        }
        if (minutes > 0) {
            properties.putInt("sess_len_minutes", minutes);
        }
        if (seconds > 0 || minutes > 0) {
            track("session", properties);
        }

        if (seconds > 0) {
            setPeopleDoubleProperty("sess_total_seconds", seconds);
        }
        if (minutes > 0) {
            setPeopleDoubleProperty("sess_total_minutes", minutes);
        }
        // getLastSeenCountry always returns "NA", so this sets and appends that same text on every
        // call.
        setPeopleProperty("sess_last_seen_country", getLastSeenCountry());
        appendPeopleProperty("sess_login_countries", getLastSeenCountry());
    }

    /**
     * All the screen methods route to trackScreen, whose body is empty, so none of them sends
     * anything.
     */
    public void trackMessagesScreen() {
        trackScreen("messages", "screen_messages");
    }

    public void trackCallsScreen() {
        trackScreen("calls", "screen_calls");
    }

    public void trackPhoneScreen() {
        trackScreen("phone", "screen_phone");
    }

    public void trackContactsScreen() {
        trackScreen("contacts", "screen_contacts");
    }

    public void trackSettingsScreen() {
        trackScreen("settings", "screen_settings");
    }

    public void trackProfileScreen() {
        trackScreen("profile", "screen_status");
    }

    private void trackScreen(String name, String property) {
        // Screen tracking is disabled.
    }

    public enum CallSource {
        UNKNOWN,
        INCOMING,
        KEYPAD,
        UMW_CALL_BUTTON,
        RECENT_CALLS_CALL_BUTTON,
        CONTACT_DETAILS_FREE_CALL_BUTTON,
        CONTACT_DETAILS_NUMBER_LIST_CALL_BUTTON
    }

    public enum CallDirection {
        INBOUND,
        OUTBOUND
    }

    /**
     * Reports only when finish found an active call. The tracker is reset afterwards either way,
     * so calling this twice for one call sends one event.
     */
    public void trackVoiceCallEnd(int durationSeconds, float charge, boolean normalCompletion) {
        if (callTracker.finish(context, durationSeconds, charge, normalCompletion)) {
            // One timestamp serves both the event and the people property, so the two values
            // match.
            String lastCallOut = getCurrentDateTime();

            EventProperties props = new EventProperties();
            props.putString("vc_direction", callTracker.getDirection());
            props.putInt("vc_length", callTracker.getDurationSeconds());
            props.putString("vc_free_or_paid", callTracker.getFreeOrPaid());
            // The float charge is widened to double for the JSON value.
            props.putDouble("vc_charge", callTracker.getCharge());
            props.putString("vc_start_ntwk_class", callTracker.getNetworkClass());
            props.putString("vc_start_ntwk_name", callTracker.getNetworkName());
            props.putString("vc_connection_change", toBooleanString(callTracker.isConnectionChanged()));
            props.putString("vc_called_country", callTracker.getCalledCountry());
            props.putString("vc_normal_completion", toBooleanString(callTracker.isNormalCompletion()));
            props.putString("vc_ui_info", callTracker.getUiInfo());
            props.putString("vc_last_call_out", lastCallOut);
            track("voice_call", props);

            // Writes this one call's rounded minutes and charge through the double setter. It also
            // writes 1 for the total count and 1 for either the outbound or the inbound count,
            // depending on the direction taken from the source.
            setPeopleDoubleProperty("vc_total_length", callTracker.getDurationSeconds());
            setPeopleProperty("vc_type", callTracker.getFreeOrPaid());
            setPeopleDoubleProperty("vc_total_charges", callTracker.getCharge());
            appendPeopleProperty("vc_all_called_countries", callTracker.getCalledCountry());
            setPeopleDoubleProperty("vc_total_count", 1);
            if (callTracker.isOutbound()) {
                setPeopleDoubleProperty("vc_outbound_count", 1);
            }
            else {
                setPeopleDoubleProperty("vc_inbound_count", 1);
            }
            setPeopleProperty("vc_last_call_out", lastCallOut);
        }
        callTracker.reset();
    }

    /**
     * Puts a sent message into one counter, chosen by the first matching check in the order shown;
     * a non-group message with both a video and an image counts only as video. A group message
     * that matches none of the media checks is counted as a plain group send only when isRemoved
     * is true. The cast throws ClassCastException if a group message is not a GroupMessage2. A
     * message that matches no check increments nothing.
     */
    public void recordMessageSent(Message2 message){
        if(message.isGroupMessage()){
            if(message.hasVideo()){
                groupVideoSentCount++;
            }else if(message.hasLocation()){
                groupLocationSentCount++;
            }else if(message.hasImage()){
                groupPictureSentCount++;
            }else if(((GroupMessage2)message).isRemoved()){
                groupSentCount++;
            }
        }else{
            if(message.hasVideo()){
                videoSentCount++;
            }else if(message.hasLocation()){
                locationSentCount++;
            }else if(message.hasImage()){
                pictureSentCount++;
            }else if(message.hasThumbnail()){
                contactSentCount++;
            }else if(message.hasPath()){
                fileSentCount++;
            }else if(message.isSms()){
                smsSentCount++;
            }else if(message.isChat()) {
                imSentCount++;
            }
        }

    }

    /**
     * Parses the body into RichMessageData and classifies it by that data first (location ahead of
     * image, then video), then falls back to the message's own flags. The check order differs from
     * recordMessageSent, and a message that matches no check is not counted.
     */
    public void recordMessageReceived(Message2 message){
        RichMessageData data = RichMessageData.fromJson(message.getBody());
        if(message.isGroupMessage()){
            if(data.isLocation()){
                groupLocationReceivedCount++;
            }else if(data.isImage()){
                groupPictureReceivedCount++;
            }else if(data.isVideo()){
                groupVideoReceivedCount++;
            }else if(((GroupMessage2)message).isRemoved()){
                groupReceivedCount++;
            }
        }else{
            if(data.isLocation()){
                locationReceivedCount++;
            }else if(data.isImage()){
                pictureReceivedCount++;
            }else if(data.isVideo()){
                videoReceivedCount++;
            }else if(data.isContact()){
                contactReceivedCount++;
            }else if(data.isPdf()){
                fileReceivedCount++;
            }else if(message.isSms()){
                smsReceivedCount++;
            }else if(message.isChat()){
                imReceivedCount++;
            }else if(message.isFax()){
                faxReceivedCount++;
            }
        }

    }

    /**
     * Builds one "messages" event from every counter above zero, then writes the same counters as
     * people properties; with all counters at zero nothing is sent. Because the total includes
     * groupCreatedCount and groupMemberCount, adding 4 members with no messages still sends an
     * event holding only msg_gm_member = 4.
     */
    private void trackMessageCounts() {
        int totalCount = getTotalMessageCount();
        if (totalCount > 0) {
            EventProperties properties = new EventProperties();
            if (imSentCount > 0) {
                properties.putInt("msg_im_sent", imSentCount);
            }
            if (smsSentCount > 0) {
                properties.putInt("msg_sms_sent", smsSentCount);
            }
            if (pictureSentCount > 0) {
                properties.putInt("msg_picture_sent", pictureSentCount);
            }
            if (videoSentCount > 0) {
                properties.putInt("msg_video_sent", videoSentCount);
            }
            if (contactSentCount > 0) {
                properties.putInt("msg_contact_sent", contactSentCount);
            }
            if (locationSentCount > 0) {
                properties.putInt("msg_location_sent", locationSentCount);
            }
            if (faxSentCount > 0) {
                properties.putInt("msg_fax_sent", faxSentCount);
            }
            if (audioNoteSentCount > 0) {
                properties.putInt("msg_audio_note_sent", audioNoteSentCount);
            }
            if (fileSentCount > 0) {
                properties.putInt("msg_file_sent", fileSentCount);
            }
            if (groupSentCount > 0){
                properties.putInt("msg_gm_sent", groupSentCount);
            }

            if(groupPictureSentCount > 0){
                properties.putInt("msg_gm_picture_sent", groupPictureSentCount);
            }

            if(groupVideoSentCount > 0){
                properties.putInt("msg_gm_video_sent", groupVideoSentCount);
            }

            if(groupLocationSentCount > 0){
                properties.putInt("msg_gm_location_sent", groupLocationSentCount);
            }

            if (imReceivedCount > 0) {
                properties.putInt("msg_im_received", imReceivedCount);
            }
            if (smsReceivedCount > 0) {
                properties.putInt("msg_sms_received", smsReceivedCount);
            }
            if (pictureReceivedCount > 0) {
                properties.putInt("msg_picture_received", pictureReceivedCount);
            }
            if (videoReceivedCount > 0) {
                properties.putInt("msg_video_received", videoReceivedCount);
            }
            if (contactReceivedCount > 0) {
                properties.putInt("msg_contact_received", contactReceivedCount);
            }
            if (locationReceivedCount > 0) {
                properties.putInt("msg_location_received", locationReceivedCount);
            }
            if (faxReceivedCount > 0) {
                properties.putInt("msg_fax_received", faxReceivedCount);
            }
            if (audioNoteReceivedCount > 0) {
                properties.putInt("msg_audio_note_received", audioNoteReceivedCount);
            }
            if (fileReceivedCount > 0) {
                properties.putInt("msg_file_received", fileReceivedCount);
            }
            if(groupReceivedCount > 0){
                properties.putInt("msg_gm_received", groupReceivedCount);
            }
            if(groupPictureReceivedCount > 0){
                properties.putInt("msg_gm_picture_received", groupPictureReceivedCount);
            }
            if(groupVideoReceivedCount > 0){
                properties.putInt("msg_gm_video_received", groupVideoReceivedCount);
            }
            if(groupLocationReceivedCount > 0){
                properties.putInt("msg_gm_location_received", groupLocationReceivedCount);
            }
            if(groupCreatedCount > 0){
                properties.putInt("msg_gm_created", groupCreatedCount);
            }
            if (groupMemberCount > 0) {
                properties.putInt("msg_gm_member", groupMemberCount);
            }

            // The people writes below repeat the keys and thresholds of the event fields above. A
            // new counter must be added to both lists, to getTotalMessageCount and to
            // resetCounters.
            track("messages", properties);
            if (imSentCount > 0) {
                setPeopleDoubleProperty("msg_im_sent", imSentCount);
            }
            if (smsSentCount > 0) {
                setPeopleDoubleProperty("msg_sms_sent", smsSentCount);
            }
            if (pictureSentCount > 0) {
                setPeopleDoubleProperty("msg_picture_sent", pictureSentCount);
            }
            if (videoSentCount > 0) {
                setPeopleDoubleProperty("msg_video_sent", videoSentCount);
            }
            if (contactSentCount > 0) {
                setPeopleDoubleProperty("msg_contact_sent", contactSentCount);
            }
            if (locationSentCount > 0) {
                setPeopleDoubleProperty("msg_location_sent", locationSentCount);
            }
            if (faxSentCount > 0) {
                setPeopleDoubleProperty("msg_fax_sent", faxSentCount);
            }
            if (audioNoteSentCount > 0) {
                setPeopleDoubleProperty("msg_audio_note_sent", audioNoteSentCount);
            }
            if (fileSentCount > 0) {
                setPeopleDoubleProperty("msg_file_sent", fileSentCount);
            }
            if (groupSentCount > 0) {
                setPeopleDoubleProperty("msg_gm_sent", groupSentCount);
            }

            if (groupPictureSentCount > 0) {
                setPeopleDoubleProperty("msg_gm_picture_sent", groupPictureSentCount);
            }

            if (groupVideoSentCount > 0) {
                setPeopleDoubleProperty("msg_gm_video_sent", groupVideoSentCount);
            }

            if (groupLocationSentCount > 0) {
                setPeopleDoubleProperty("msg_gm_location_sent", groupLocationSentCount);
            }

            if (imReceivedCount > 0) {
                setPeopleDoubleProperty("msg_im_received", imReceivedCount);
            }
            if (smsReceivedCount > 0) {
                setPeopleDoubleProperty("msg_sms_received", smsReceivedCount);
            }
            if (pictureReceivedCount > 0) {
                setPeopleDoubleProperty("msg_picture_received", pictureReceivedCount);
            }
            if (videoReceivedCount > 0) {
                setPeopleDoubleProperty("msg_video_received", videoReceivedCount);
            }
            if (contactReceivedCount > 0) {
                setPeopleDoubleProperty("msg_contact_received", contactReceivedCount);
            }
            if (locationReceivedCount > 0) {
                setPeopleDoubleProperty("msg_location_received", locationReceivedCount);
            }
            if (faxReceivedCount > 0) {
                setPeopleDoubleProperty("msg_fax_received", faxReceivedCount);
            }
            if (audioNoteReceivedCount > 0) {
                setPeopleDoubleProperty("msg_audio_note_received", audioNoteReceivedCount);
            }
            if (fileReceivedCount > 0) {
                setPeopleDoubleProperty("msg_file_received", fileReceivedCount);
            }
            if (groupReceivedCount > 0) {
                setPeopleDoubleProperty("msg_gm_received", groupReceivedCount);
            }
            if (groupPictureReceivedCount > 0) {
                setPeopleDoubleProperty("msg_gm_picture_received", groupPictureReceivedCount);
            }
            if (groupVideoReceivedCount > 0) {
                setPeopleDoubleProperty("msg_gm_video_received", groupVideoReceivedCount);
            }
            if (groupLocationReceivedCount > 0) {
                setPeopleDoubleProperty("msg_gm_location_received", groupLocationReceivedCount);
            }
            if (groupCreatedCount > 0) {
                setPeopleDoubleProperty("msg_gm_created", groupCreatedCount);
            }
            if (groupMemberCount > 0) {
                setPeopleDoubleProperty("msg_gm_member", groupMemberCount);
            }
        }
    }

    /**
     * The setting goes out as "true" or "false" text in both the event and the people property.
     */
    public void trackDoNotDisturb(boolean enabled) {
        track("ft_dnd", new EventProperties("ft_setting", toBooleanString(enabled)));
        setPeopleProperty("ft_dnd_use", toBooleanString(enabled));
    }

    /**
     * The caller id goes into the event as given, while the people property only gets the number
     * 1.
     */
    public void trackCallerId(String callerId) {
        track("ft_caller_id", new EventProperties("ft_number_set", callerId));
        setPeopleDoubleProperty("ft_caller_id_use", 1);
    }

    /**
     * Type 2 maps to "simultaneous", and any other value, including 0 or 1, maps to "in order "
     * with its trailing space. The count is sent as an int in the event and as text in the people
     * property.
     */
    public void trackReachMe(int type, int numbersCount) {
        String strType;
        if (type == 2) {
            strType = "simultaneous";
        } else {
            strType = "in order ";
        }

        EventProperties properties = new EventProperties();
        properties.putString("ft_method", strType);
        properties.putInt("ft_numbers", numbersCount);

        track("ft_reach_me", properties);
        setPeopleProperty("ft_reach_me_use", strType);
        setPeopleIntProperty("ft_reach_me_numbers", numbersCount);
    }

    /**
     * true selects CALL_CONNECT and false selects SOFTPHONE; the same label goes to the event and
     * to the people property.
     */
    public void trackCallMode(boolean enabled) {
        CallMode callMode = enabled ? CallMode.CALL_CONNECT : CallMode.SOFTPHONE;
        track("ft_call_mode", new EventProperties("ft_setting", describeCallMode(callMode)));
        setPeopleProperty("ft_call_mode_use", describeCallMode(callMode));
    }

    public void trackKeypadDefault(String countryName) {
        track("ft_keypad_default", new EventProperties("ft_country", countryName));
        setPeopleDoubleProperty("ft_keypad_default_use", 1);
    }

    public void trackAppearance(BubbleStyle bubbleStyle) {
        track("ft_appearance", new EventProperties("ft_bubbles", describeBubble(bubbleStyle)));
        setPeopleProperty("ft_appearance_use", describeBubble(bubbleStyle));
    }

    /**
     * The direction label comes from describeMessageDirection, and the two language strings are
     * sent as given. Only the on/off flag reaches the people property.
     */
    public void trackTranslate(boolean enabled, Message2.Direction messageDirection, String myLang, String contactLang) {
        EventProperties properties = new EventProperties();
        properties.putString("ft_setting", toBooleanString(enabled));
        properties.putString("ft_method", describeMessageDirection(messageDirection));
        properties.putString("ft_my_lanuage", myLang);
        properties.putString("ft_contact_language", contactLang);
        track("ft_translate", properties);
        setPeopleProperty("ft_translator_use", toBooleanString(enabled));
    }

    public void trackContactSupport() {
        track("ft_contact_support", (EventProperties) null);
    }

    /**
     * Sends one event with the product, amount, outcome and reason, and adds the last-purchase
     * time only on success. It then updates the people properties three ways: appended lists, the
     * amount through the double setter, and a call that passes the amount together with a second
     * properties object.
     */
    public void trackPurchase(String productId, double amount, boolean succeeded, String errorDescription) {
        String lastPurchase = getCurrentDateTime();

        EventProperties properties = new EventProperties();
        properties.putString("rev_product", productId);
        properties.putDouble("rev_amount", amount);
        properties.putString("rev_successful", toBooleanString(succeeded));
        properties.putString("rev_failure_reason", errorDescription);
        if (succeeded) {
            properties.putString("rev_last_purchase", lastPurchase);
        }
        track("rev_transaction", properties);

        appendPeopleProperty("rev_product_ids", productId);
        setPeopleDoubleProperty("rev_purchase_total", amount);
        appendPeopleProperty("rev_purchase_success", toBooleanString(succeeded));
        appendPeopleProperty("rev_failure_reason", errorDescription);
        if (succeeded) {
            setPeopleProperty("rev_last_purchase", lastPurchase);
        }

        EventProperties people_properties = new EventProperties();
        people_properties.putString("rev_product_id", productId);
        people_properties.putString("rev_purchase_success", toBooleanString(succeeded));
        people_properties.putString("rev_failure_reason", errorDescription);
        if (succeeded) {
            people_properties.putString("rev_last_purchase", lastPurchase);
        }

        MixpanelAPI.People peopleApi = mixpanel.c();
        peopleApi.a(amount, people_properties);
    }

    /**
     * Sent as text from Float.toString, so 12.5f becomes "12.5".
     */
    public void trackAccountBalance(float balance) {
        setPeopleFloatProperty("rev_acct_balance", balance);
    }

    /**
     * Each call-feature method sends an event with no properties and writes 1 under the same key
     * through the double setter.
     */
    public void trackRecordCall() {
        trackEvent("record_call");
        setPeopleDoubleProperty("record_call", 1);
    }

    public void trackFlipCall() {
        trackEvent("flip_call");
        setPeopleDoubleProperty("flip_call", 1);
    }

    public void trackEavesdropCall() {
        trackEvent("eavesdrop_call");
        setPeopleDoubleProperty("eavesdrop_call", 1);
    }

    public void trackAnsMsgCall() {
        trackEvent("ans_msg_call");
        setPeopleDoubleProperty("ans_msg_call", 1);
    }

    public void trackCallWaiting() {
        trackEvent("call_waiting");
        setPeopleDoubleProperty("call_waiting", 1);
    }

    /**
     * Prefers the session token; if that is empty it falls back to getCounterTwo, skipping that
     * value too when it is empty or "0". With neither available, nothing is passed on. The chosen
     * value goes both to the client and to its people object.
     */
    private void identifyUser() {
        String userToken = SessionManager.INSTANCE.getOptionalToken(context);
        
        if (!TextUtils.isEmpty(userToken)) {
            mixpanel.a(userToken);
            mixpanel.c().a(userToken);
        }else{
            String userid = SessionManager.INSTANCE.getCounterTwo(context);
            if(!TextUtils.isEmpty(userid) && !userid.equals("0")){
                mixpanel.a(userid);
                mixpanel.c().a(userid);
            }
        }
    }

    /**
     * Every event passes through here. Null properties are passed on unchanged, as trackEvent and
     * trackContactSupport do.
     */
    private void track(String eventName, EventProperties properties) {
        mixpanel.a(eventName, properties);
    }

    private void trackEvent(String eventName) {
        track(eventName, (EventProperties) null);
    }

    /**
     * A JSONObject whose put helpers swallow JSONException, so a failed put leaves the key absent
     * instead of throwing. For putDouble, org.json rejects NaN and infinite values this way.
     */
    private class EventProperties extends JSONObject {
        public EventProperties() {
        }

        /**
         * Shortcut for a one-key object, used by the single-property track calls.
         */
        public EventProperties(String name, String value) {
            putString(name, value);
        }

        private void putString(String name, String value) {
            try {
                put(name, value);
            } catch (JSONException e) {
            }

        }

        private void putInt(String name, int value) {
            try {
                put(name, value);
            } catch (JSONException e) {
            }
        }

        private void putDouble(String name, double value) {
            try {
                put(name, value);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Boolean properties all go through this, so they are sent as strings rather than JSON
     * booleans.
     */
    private String toBooleanString(boolean value) {
        return value ? "true" : "false";
    }

    private String toFreeOrPaid(boolean free) {
        return free ? "free" : "paid";
    }

    public enum CallMode {
        SOFTPHONE,
        CALL_CONNECT
    }

    /**
     * Every CallMode constant has a case, so "<invalid>" comes back only for a constant added
     * without one. A null mode throws NullPointerException at the switch, and the same holds for
     * the other describe methods.
     */
    private String describeCallMode(CallMode callMode) {
        String retVal = "<invalid>";
        switch (callMode) {
            case SOFTPHONE:
                retVal = "softphone";
                break;
            case CALL_CONNECT:
                retVal = "call connect";
                break;
        }

        return retVal;
    }

    private String describeDirection(AnalyticsTracker.CallDirection direction) {
        String retVal = invalidLabel;
        switch (direction) {
            case INBOUND:
                retVal = "inbound";
                break;
            case OUTBOUND:
                retVal = "outbound";
                break;
        }

        return retVal;
    }

    /**
     * Maps each source to the label sent as vc_ui_info; a new CallSource constant without a case
     * here yields invalidLabel.
     */
    private String describeCallSource(CallSource callSource) {
        String retVal = invalidLabel;

        switch (callSource) {
            case UNKNOWN:
                retVal = "unknown";
                break;
            case INCOMING:
                retVal = "incoming";
                break;
            case KEYPAD:
                retVal = "keypad";
                break;
            case UMW_CALL_BUTTON:
                retVal = "umw: call button";
                break;
            case RECENT_CALLS_CALL_BUTTON:
                retVal = "recent calls: call button";
                break;
            case CONTACT_DETAILS_FREE_CALL_BUTTON:
                retVal = "contact detail: free call button";
                break;
            case CONTACT_DETAILS_NUMBER_LIST_CALL_BUTTON:
                retVal = "contact detail: call button";
                break;
        }

        return retVal;
    }

    /**
     * Only INCOMING gives INBOUND; every other listed source, and the initial value, give
     * OUTBOUND.
     */
    private AnalyticsTracker.CallDirection directionOf(CallSource source) {
        AnalyticsTracker.CallDirection retVal = AnalyticsTracker.CallDirection.OUTBOUND;

        switch (source) {
            case INCOMING:
                retVal = AnalyticsTracker.CallDirection.INBOUND;
                break;
            case UNKNOWN:
            case KEYPAD:
            case UMW_CALL_BUTTON:
            case RECENT_CALLS_CALL_BUTTON:
            case CONTACT_DETAILS_FREE_CALL_BUTTON:
            case CONTACT_DETAILS_NUMBER_LIST_CALL_BUTTON:
                retVal = AnalyticsTracker.CallDirection.OUTBOUND;
                break;
        }

        return retVal;
    }

    public enum BubbleStyle {
        MY_BUBBLE,
        CONTACT_BUBBLE
    }

    /**
     * Maps each bubble choice to the text used in both the event and the people property.
     */
    private String describeBubble(BubbleStyle bubble) {
        String retVal = invalidLabel;

        switch (bubble) {
            case MY_BUBBLE:
                retVal = "my color";
                break;
            case CONTACT_BUBBLE:
                retVal = "contact color";
                break;
        }

        return retVal;
    }

    /**
     * OUTBOUND, INBOUND and ALL become "sent", "received" and "all"; any other constant keeps
     * invalidLabel.
     */
    private String describeMessageDirection(Message2.Direction messageDirection) {
        String retVal = invalidLabel;

        switch (messageDirection) {
            case OUTBOUND:
                retVal = "sent";
                break;
            case INBOUND:
                retVal = "received";
                break;
            case ALL:
                retVal = "all";
                break;
        }

        return retVal;
    }

    /**
     * Elapsed whole seconds, truncated by integer division, so 125,900 ms gives 125.
     */
    private long getSessionSeconds() {
        return (System.currentTimeMillis() - sessionStart) / 1000;
    }

    /**
     * Local time in year-month-day, T, hour:minute:second form, with no zone or milliseconds,
     * built with android.text.format.Time.
     */
    private String getTimestamp() {
        Time now = new Time();
        now.setToNow();
        return now.format("%Y-%m-%dT%H:%M:%S");
    }

    private String getLastSeenCountry() {
        return "NA";
    }

    /**
     * Same pattern as getTimestamp but built with SimpleDateFormat in the default time zone. The
     * toString on the resulting String returns it unchanged.
     */
    private String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()).toString();
    }


    /**
     * Must list every per-session counter; a counter left out here would carry over into the next
     * session's report.
     */
    private void resetCounters() {
        imSentCount = 0;
        smsSentCount = 0;
        pictureSentCount = 0;
        videoSentCount = 0;
        contactSentCount = 0;
        locationSentCount = 0;
        faxSentCount = 0;
        audioNoteSentCount = 0;
        fileSentCount = 0;
        groupSentCount = 0;
        groupPictureSentCount = 0;
        groupVideoSentCount = 0;
        groupLocationSentCount = 0;
        imReceivedCount = 0;
        smsReceivedCount = 0;
        pictureReceivedCount = 0;
        videoReceivedCount = 0;
        contactReceivedCount = 0;
        locationReceivedCount = 0;
        faxReceivedCount = 0;
        audioNoteReceivedCount = 0;
        fileReceivedCount = 0;
        groupReceivedCount = 0;
        groupPictureReceivedCount = 0;
        groupVideoReceivedCount = 0;
        groupLocationReceivedCount = 0;
        groupCreatedCount = 0;
        groupMemberCount = 0;
    }

    /**
     * The sum of all counters, used only as the send-or-skip test in trackMessageCounts; the two
     * group totals count toward it as well.
     */
    private int getTotalMessageCount() {
        return imSentCount + smsSentCount + pictureSentCount + videoSentCount + contactSentCount + locationSentCount + faxSentCount + audioNoteSentCount + fileSentCount
                + groupSentCount + groupPictureSentCount + groupVideoSentCount + groupLocationSentCount
                + imReceivedCount + smsReceivedCount + pictureReceivedCount + videoReceivedCount + contactReceivedCount + locationReceivedCount + faxReceivedCount
                + audioNoteReceivedCount + fileReceivedCount + groupReceivedCount + groupPictureReceivedCount + groupVideoReceivedCount + groupLocationReceivedCount + groupCreatedCount +
                groupMemberCount;
    }
}
