/*
 * Keeps the signed-in account's session, credentials, profile, call, notification and sync
 * settings in one private SharedPreferences file, reached through the single enum constant. A
 * login path writes most keys at once through saveAccountSession, saveUserProfile later adds
 * server profile data and broadcasts an update, and the many small getters and setters read or
 * change single keys through the shared helpers near the end. The session key, phone number,
 * account password and token are encrypted through CryptoUtils when written and decrypted when
 * read. The session key is saved with the app version code and the device ANDROID_ID, so
 * isSessionStale can tell when it was saved by another app version or on another device.
 * Separately, a process-wide mode number and value live only in static fields and are never
 * written to the preference file.
 */
package com.belrorix.voxox.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.api.response.GroupDetailsModel;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.NameValuePair2;
import com.belrorix.voxox.utils.CryptoUtils;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.StringUtils;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.utils.sip.CountryCodeList;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import org.jid.util.JidUtils;

/**
 * The single enum constant is the one shared instance; every method opens the same preference file
 * by name, so apart from the two static mode fields no state lives in this object.
 */
public enum SessionManager {
    INSTANCE;

    /**
     * Mode number: 0 after clearMode, 1 to 3 when set together with a value, 4 when set with an
     * empty value; it is lost when the process ends.
     */
    private static int mode = 0;
    /**
     * Value paired with the mode; clearMode and setModeFour reset it to an empty string, so it is
     * null only if a setter was handed null.
     */
    private static String modeValue = "";

    public void clearMode() {
        mode = 0;
        modeValue = "";
    }

    /**
     * Each of the three value setters replaces both fields together, so the value stored for an
     * earlier mode is discarded.
     */
    public void setModeOneValue(String string) {
        mode = 1;
        modeValue = string;
    }

    public void setModeTwoValue(String string) {
        mode = 2;
        modeValue = string;
    }

    public void setModeThreeValue(String string) {
        mode = 3;
        modeValue = string;
    }

    /**
     * After this call getModeValue returns an empty string and isModeOne, isModeTwo and
     * isModeThree all return false.
     */
    public void setModeFour() {
        mode = 4;
        modeValue = "";
    }

    /**
     * Returns the value from the last setter whichever mode is active, so callers check the mode
     * first.
     */
    public String getModeValue() {
        return modeValue;
    }

    public boolean isModeOne() {
        return mode == 1;
    }

    public boolean isModeTwo() {
        return mode == 2;
    }

    public boolean isModeThree() {
        return mode == 3;
    }

    // Main preference tags
    private static final String PREFS_NAME = "VoxoxSessionPref";

    // Tag to indicate a new log in occurred so pending actions are performed
    private static final String PARAMS_WITH_PENDING_ACTION = "params_20";

    // Tags for the message synchronization time points
    private static final String PARAMS_WITH_MESSAGE_LAST_SYNC = "params_17";
    /**
     * Holds the value written by saveEncryptedToken: either an encrypted token or an empty string.
     */
    private static final String PARAMS_WINRACK_DATA = "params_150";
    /**
     * First sync point; saveEarliestTimestamp replaces it only with a larger value.
     */
    private static final String PARAMS_MESSAGE_FIRST_SYNC = "params_19";
    /**
     * Push device token, stored as given without encryption.
     */
    private static final String PARAMS_PUSH_NOTIFICATION_DEVICE_TOKEN = "params_16";

    // Tags for log in state
    private static final String AUTO_LOGIN = "params_1";
    /**
     * Set true by saveAccountSession and read by isNotificationsParamModified; only the full clear
     * in restoreSession removes it.
     */
    private static final String AUTO_LOGIN_ = "params_7";
    /**
     * The user's auto-login choice, kept apart from the logged-in flag stored under AUTO_LOGIN.
     */
    private static final String AUTO_LOGIN_SETTING = "params_6";

    // Tag for setting
    private static final String PARAM_NOTIFICATION_SETTING = "params_9";

    /**
     * Account name; getAccountName falls back to "N/A", and saveSession passes the stored name
     * back into saveAccountSession.
     */
    private static final String USER_ACCOUNT_NAME = "params_10";

    /**
     * Holds the jid built from the account username at login.
     */
    private static final String SIP_USERNAME = "params_11";
    /**
     * Device IP address recorded at login.
     */
    private static final String SIP_REGISTRATION_AUTH_IP = "params_12";

    /**
     * Phone number, written only in encrypted form by saveAccountSession and saveEncryptedNumber.
     */
    private static final String PHONE_NUMBER = "params_13";
    /**
     * Encrypted session key; clearSessionKey writes an empty string, which isSessionStale treats
     * as missing.
     */
    private static final String SESSION_KEY = "params_14";
    /**
     * App version code saved beside the session key; isSessionStale compares it with the running
     * app's code.
     */
    private static final String SESSION_KEY_VERS_CODE = "params_52";
    /**
     * Device ANDROID_ID saved beside the session key; isSessionStale compares it with the current
     * device value.
     */
    private static final String SESSION_KEY_ANDROID_ID = "params_53";

    // Tag which keeps track if user plays through On-boarding tutorial or not
    private static final String ONBOARDING_TUTORIAL = "params_5";

    /**
     * User id from the account settings; getUserId falls back to "N/A".
     */
    private static final String TKP_USERID_VALUE_1 = "params_100";
    private static final String TKP_REGISTRATION_ID = "params_102";
    private static final String TKP_DISPLAY_NAME = "params_104";
    private static final String LAST_REGION = "params_105";
    /**
     * saveAccountSession writes the account's country code under this key, and getSavedCountryCode
     * falls back to it when no country was saved with saveCountryCode.
     */
    private static final String LAST_LONGITUDE = "params_101";
    private static final String LAST_CITY = "params_103";
    /**
     * Holds contact three; written by saveAccountSession and saveOptionalValues, read by
     * getContactThree.
     */
    private static final String LAST_EMPLOYER = "params_110";
    /**
     * Written from the account username at login and returned by getSipServer.
     */
    private static final String LAST_SIP_SERVER = "params_113";

    /**
     * Written by both saveCredentials and saveAccountSession, so whichever commits later wins; the
     * same holds for SIP_USERNAME2 and SIP_PASSWORD.
     */
    private static final String USER_ID = "params_106";
    /**
     * Account password, written encrypted; getAccountDetails decrypts it.
     */
    private static final String ACCOUNT_PASSWORD = "params_108";
    private static final String SIP_USERNAME2 = "params_112";
    private static final String SIP_PASSWORD = "params_111";
    private static final String ACCOUNT_LOGIN = "params_114";

    /**
     * Written by both saveAccountSession and saveUserProfile, so the later of the two decides the
     * status message.
     */
    private static final String STATUS_MESSAGE = "params_1000";
    private static final String EXTEND_NAME = "params_1001";
    private static final String EXTEND_ORG = "params_1002";
    private static final String EXTEND_CARRIER = "params_1003";
    /**
     * Version string cut to at most two characters after its last dot by saveUserProfile and
     * parsed as a float by getExtendVersion.
     */
    private static final String EXTEND_VER = "params_1004";
    private static final String EXTEND_SESSION_ID = "params_1005";
    private static final String EXTEND_SESSION_TIMEOUT = "params_1006";
    private static final String EXTEND_LOCATION = "params_1007";
    private static final String EXTEND_SIP_DOMAIN = "params_1008";
    private static final String EXTEND_SIP_PORT = "params_1009";

    /**
     * Written from the first argument of saveCredentials and from the account's server value in
     * saveAccountSession; getAuthToken returns it without decryption.
     */
    private static final String AUTH_TOKEN = "params_107";

    private static final String EXTEND_SIP_TRANSPORT = "params_1010";
    private static final String SIP_DOMAIN_SBC = "params_1011";
    private static final String SIP_PORT_SBC = "params_1012";
    private static final String SIP_TRANSPORT_SBC = "params_1013";
    /**
     * Caller-id flag: saveUserProfile stores true only when the caller id state is exactly "1",
     * and isCallerIdEnabled defaults to true when absent.
     */
    private static final String CONTACT_TYPE = "params_1014";
    private static final String SIP_PROXY_SBC = "params_1015";

    /**
     * Verified flag taken from the account settings at login, separate from VERIFY_STATE.
     */
    private static final String ACCOUNT_OPTION = "params_1024";
    private static final String TELCO_ORG = "params_1025";
    private static final String TIMEZONE = "params_1026";
    private static final String SYSTEM = "params_1027";
    private static final String ACCOUNT = "params_1028";

    // Time the session was started
    private static final String UPDATE_LONG_LAT = "params_99999";

    // Preference tags for call mode
    private static final String CALL_MODES_LIST = "params_1016";
    /**
     * Selected call mode; when absent, getDialingPrefix falls back to the first entry of the call
     * mode array.
     */
    private static final String CALL_MODE = "params_2001";
    /**
     * Country saved by saveCountryCode; getSavedCountryCode prefers it over the login country
     * under LAST_LONGITUDE.
     */
    private static final String COUNTRY_CODE = "params_2003";
    /**
     * Dialing code derived from the country in saveCountryCode, or stored directly by
     * saveCountryPrefix.
     */
    private static final String COUNTRY_PREFIX = "params_2002";
    /**
     * setVerificationState always writes this and VERIFY_STATE_MMS with the same value; isVerified
     * reads only this one.
     */
    private static final String VERIFY_STATE = "params_2015";
    private static final String VERIFY_STATE_MMS = "params_2016";

    /**
     * Alternate dial code, empty when never saved.
     */
    private static final String REQUIRES_DIAL_CODE = "params_2004";

    // Volume levels
    private static final String VOLUME_LEVEL_IN = "params_2021";
    private static final String VOLUME_LEVEL_OUT = "params_2022";

    // In-call volume levels
    private static final String ALT_VOLUME_LEVEL_IN = "params_2023";
    private static final String ALT_VOLUME_LEVEL_OUT = "params_2024";

    // In-call volume auto-detect state
    private static final String ALT_VOLUME_AUTO_DETECT = "params_2025";

    /**
     * Last value passed to updateStoredValueChanged, compared against on the next call.
     */
    private static final String UPDATE_STORED_VALUE_CHANGED = "params_51";

    /**
     * Absent means pending: consumePendingFlag reads it with a default of true and then stores
     * false.
     */
    private static final String FIRST_RUN_PENDING = "params_50";

    /**
     * Last fallback of getSavedCountryCode when neither COUNTRY_CODE nor LAST_LONGITUDE is stored.
     */
    private static final String DEFAULT_CountryCode = "US";

    private static final String KEY_AUTO_STARTUP = "params_115";
    private static final String KEY_BG_SYNC = "params_116";
    private static final String KEY_LAUNCH_TIME = "params_117";
    private static final String KEY_SYNC_INFO = "params_118";
    private static final String KEY_LAUNCH_SETTING = "params_119";
    private static final String KEY_LIMIT = "params_120";
    private static final String KEY_SPECIFIC = "params_121";
    private static final String KEY_MESSAGE_PREVIEW = "params_1020";
    private static final String KEY_AUTO_MARK_READ = "params_1022";
    /**
     * Time in milliseconds of the last contact sync; read with a default of zero when never
     * synced.
     */
    private static final String KEY_CONTACTS_SYNCED = "params_122";

    // A contact sync on reconnect is skipped within this time of the last one
    private static final long CONTACT_SYNC_INTERVAL = 60 * 60 * 1000L;

    // Tag for messaging page limit
    private static final String MESSAGE_PAGE_LIMIT_MAX = "params_1021";

    /**
     * First and second call mode choices from the settings screen, empty until saved.
     */
    private static final String KEY_FIRST_CALL_MODE = "params_1051";
    private static final String KEY_SECOND_CALL_MODE = "params_1052";

    private static final String REACHME_MESSAGE_UNUNSED = "params_1201";
    private static final String REACHME_MESSAGE_UPGRADE = "params_1202";

    private static final String REACHME_GROUP_MESSAGE_UNUNSED = "params_1203";
    private static final String REACHME_GROUP_MESSAGE_UPGRADE = "params_1204";

    private static final String VOICEMAIL_MESSAGE_UNUNSED = "params_1205";
    private static final String VOICEMAIL_MESSAGE_UPGRADE = "params_1206";

    private static final String REACHME_CALL_UNUNSED = "params_1207";

    private static final String REACHME_CALL_UPGRADE = "params_1208";

    /**
     * Feature unlock flag, false until setFeatureUnlocked stores true.
     */
    private static final String REACHME_PLAN_TYPE = "params_1200";

    /**
     * The three push filters default to true when absent and are reset to true at every login by
     * saveAccountSession.
     */
    private static final String PUSH_FILTER_TYPE_MESSAGE = "params_1017";
    private static final String PUSH_FILTER_TYPE_CALL = "params_1018";
    private static final String PUSH_FILTER_TYPE_VOICEMAIL = "params_1019";

    /**
     * Extra slots: the first three hold strings with a null default, the last two hold flags whose
     * default comes from ServerConfig.
     */
    private static final String TEMP_TAG_ONE = "params_200";
    private static final String TEMP_TAG_TWO = "params_201";
    private static final String TEMP_TAG_THREE = "params_202";
    private static final String TEMP_TAG_FOUR = "params_203";
    private static final String TEMP_TAG_FIVE = "params_204";

    /**
     * Status read by getDefaultStatus; a stored value of zero or one character is replaced by the
     * built default.
     */
    private static final String DEFAULT_STATUS = "params_10001";
    private static final String UNAVAILABLE_STATUS = "params_10000";

    /**
     * Default returned by the four feature status getters when nothing is stored; it is never used
     * as a preference key here.
     */
    private static final String FEATURE_HIDDEN = "FEATURE_HIDDEN";

    /**
     * Clear Session Key
     */
    public void clearSessionKey(Context context) {
        // Blanking the key, zeroing the version code and blanking the device id makes
        // isSessionStale return true because the key is empty; all other session data stays.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SESSION_KEY, "");
        editor.putInt(SESSION_KEY_VERS_CODE, 0);
        editor.putString(SESSION_KEY_ANDROID_ID, "");
        editor.commit();

    }

    /**
     * Reads the flag saveAccountSession sets at every login; it is false only before the first
     * login or after restoreSession clears the file.
     */
    public boolean isNotificationsParamModified(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(AUTO_LOGIN_, false);
    }

    /**
     * Boolean to indicate if user is logged in or not
     */
    public boolean isLoggedIn(Context context) {
        // True from saveAccountSession until clearLoggedInFlag runs or restoreSession clears the
        // file.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(AUTO_LOGIN, false);
    }

    /**
     * Boolean to keep track of new login occurrence - useful for pending operations
     */
    public boolean newLoginOccurred(Context context) {
        // Reads the flag set by newLoginOccured; reading does not reset it.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(PARAMS_WITH_PENDING_ACTION, false);
    }

    /**
     * Boolean to keep track of new login occurrence - useful for pending operations
     */
    public void newLoginOccured(Context context) {
        // Nothing in this class sets the flag back to false apart from the full clear in
        // restoreSession, so once set it stays set.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PARAMS_WITH_PENDING_ACTION, true)
                .commit();
    }

    /**
     * Session Key
     */
    public String getSessionKey(Context context) {

        // The empty-string default means decryptValue is never handed null here, so a missing key
        // does not throw.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String value = settings.getString(SESSION_KEY, "");
        value = decryptValue(context, value);
        return value;
    }

    /**
     * Store Session Key
     */
    public void saveSessionKey(Context context, String value, int sessionVerCode) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Encrypted before storing; getSessionKey reverses it, so callers pass and receive the
        // plain key.
        value = encryptValue(value);
        editor.putString(SESSION_KEY, value);
        editor.putInt(SESSION_KEY_VERS_CODE, sessionVerCode);

        // Saving ANDROID_ID with the key lets isSessionStale reject a key whose saved device id
        // differs from the current one.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        editor.putString(SESSION_KEY_ANDROID_ID, androidId);
        // commit writes synchronously; its boolean result is ignored here, as in most setters of
        // this class.
        editor.commit();

    }

    /**
     * Local private method to encrypt a stored value
     */
    private String encryptValue(String value) {
        // All encryption in this class goes through this one call to CryptoUtils.encrypt.
        return CryptoUtils.encrypt(value);
    }

    /**
     * Local private method to decrypt a stored value
     */
    private String decryptValue(Context context, String value) {
        // Null input throws a NullPointerException whose message carries the stored session start
        // time and the current time. Callers that read with a null default, such as
        // getAccountDetails and getProfileDetails, reach this when the value was never saved.
        if (value == null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            // The session start time is written by saveAccountSession; the "0" default shows up in
            // the message when no session was ever started.
            final String epoch1 = settings.getString(UPDATE_LONG_LAT,
                    "0");
            final String epoch2 = "" + System.currentTimeMillis();
            throw new NullPointerException("decryptPass() has null argument, "
                    + "start session time: "
                    + epoch1 + ", current time:" + epoch2);

        }
        return CryptoUtils.decrypt(value);
    }

    /**
     * Check if the stored session key is missing or belongs to another app version or device
     */
    public boolean isSessionStale(Context context) {
        // Stale when any of three checks fails: the key is empty, the saved version code differs
        // from the running app's, or the saved ANDROID_ID differs from the device's. Example: a
        // key saved under version code 41 and read after an update to 42 gives true. A missing
        // version code reads as Integer.MIN_VALUE, which no Android version code equals, so a key
        // without a saved code is always stale.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.getString(SESSION_KEY, "").isEmpty()
                || settings.getInt(SESSION_KEY_VERS_CODE, Integer.MIN_VALUE) != DeviceInfo
                .getVersionCode(context)
                || !settings.getString(SESSION_KEY_ANDROID_ID, "").equals(Settings.Secure
                        .getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID))) {
            return true;
        }
        return false;
    }

    /**
     * Get if on-boarding tutorial was accepted or not
     */
    public boolean isOnBoardingComplete(Context context) {
        // False until markOnBoardingComplete runs; resetOnBoardingComplete turns it back to false.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(ONBOARDING_TUTORIAL, false);
    }

    /**
     * Set on-boarding tutorial as accepted
     */
    public void markOnBoardingComplete(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(ONBOARDING_TUTORIAL, true)
                .commit();
    }

    /**
     * True while the last contact sync with the server is less than CONTACT_SYNC_INTERVAL old
     */
    public boolean shouldSkipContactSync(Context context) {
        // A never-synced account reads zero, so the difference is huge and the sync is not
        // skipped. Example: last sync 30 minutes ago gives 1,800,000 < 3,600,000, so it is
        // skipped; 61 minutes ago it is not.
        return System.currentTimeMillis() - getLong2(context, KEY_CONTACTS_SYNCED, 0) < CONTACT_SYNC_INTERVAL;
    }

    public void markContactsSynced(Context context) {
        // Stores the current time, which shouldSkipContactSync measures the next hour against.
        saveLong(System.currentTimeMillis(), context, KEY_CONTACTS_SYNCED);
    }

    public void resetOnBoardingComplete(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(ONBOARDING_TUTORIAL, false)
                .commit();
    }

    /**
     * Boolean to indicate if user opted in to receive push notifications
     */
    public boolean isNotificationsEnabled(Context context) {
        // Defaults to false, so notifications count as off until setNotificationsEnabled stores
        // true.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(PARAM_NOTIFICATION_SETTING, false);
    }

    /**
     * Boolean to set if user opted in to receive push notifications
     */
    public void setNotificationsEnabled(Context context, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PARAM_NOTIFICATION_SETTING, value)
                .commit();
    }

    /**
     * Stored user's account name
     */
    public String getAccountName(Context context) {
        // "N/A" when no login has stored a name; saveSession would then store "N/A" back as the
        // account name.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(USER_ACCOUNT_NAME, "N/A");
    }

    /**
     * User's phone number
     */
    public String getPhoneNumber(final Context context) {
        // The null default is checked before decrypting, so a missing number returns null here,
        // unlike getProfileDetails, which throws.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String phoneValue = settings.getString(PHONE_NUMBER, null);

        if (phoneValue != null) {
            phoneValue = decryptValue(context, phoneValue);
        }
        return phoneValue;
    }

    /**
     * Stored user's auth token
     */
    public String getAuthToken(Context context) {
        // Returns the stored value as is, or null when neither saveCredentials nor
        // saveAccountSession has written it.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(AUTH_TOKEN, null);
    }

    /**
     * The four arguments go to AUTH_TOKEN, USER_ID, SIP_USERNAME2 and SIP_PASSWORD in that order,
     * in one commit, overwriting what saveAccountSession stored there.
     */
    public void saveCredentials(Context context, String value1, String value2, String value3,
                                String value4) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        putString2(editor, AUTH_TOKEN, value1);
        editor.putString(USER_ID, value2);
        editor.putString(SIP_USERNAME2, value3);
        editor.putString(SIP_PASSWORD, value4);

        editor.commit();
    }

    /**
     * Cached user's user_id
     */
    public String getUserId(Context context) {
        // Like the next two getters, returns "N/A" rather than null when nothing was stored.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(TKP_USERID_VALUE_1, "N/A");
    }

    /**
     * Cached user's registration id
     */
    public String getRegistrationId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(TKP_REGISTRATION_ID, "N/A");
    }

    /**
     * Cached user's display name
     */
    public String getDisplayName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(TKP_DISPLAY_NAME, "N/A");
    }

    // SipServer
    public String getSipServer(final Context context) {
        // Returns the account username that saveAccountSession stored under LAST_SIP_SERVER, or
        // "N/A".
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(LAST_SIP_SERVER, "N/A");
    }

    /**
     * Get status message of the user
     */
    public String getStatusMessage(final Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(STATUS_MESSAGE, "");
    }

    public float getExtendVersion(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Parses the stored string; the "0.0" default gives 0.0f, and a stored "1.23" gives 1.23f.
        return Float.valueOf(settings.getString(EXTEND_VER, "0.0"));
    }

    public boolean isAccountOptionEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reflects the account's verified flag as stored at login, independent of isVerified.
        return Boolean.valueOf(settings.getBoolean(ACCOUNT_OPTION, false));
    }

    /**
     * The three contact getters return an empty string when nothing is stored; their keys are
     * shared with saveAccountSession and saveOptionalValues.
     */
    public String getContactThree(Context context) {
        return getString2(context, LAST_EMPLOYER, "");
    }

    public String getContactOne(Context context) {
        return getString2(context, KEY_LAUNCH_SETTING, "");
    }

    public String getContactTwo(Context context) {
        return getString2(context, KEY_LIMIT, "");
    }

    public String getUnavailableStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to a localized string resource when no status was stored.
        return settings.getString(UNAVAILABLE_STATUS, context.getString(R.string.info_user_msg_unavailable));
    }

    /**
     * Stored status, or the default status built from the application name if none is stored
     */
    public String getDefaultStatus(Context context) {
        // The default is built first because it serves both as the read default and as the
        // replacement for a stored status of zero or one character; for example a stored "-"
        // returns the default.
        String appName = context.getString(R.string.application_name);
        String defaultStatus = context.getApplicationContext().getString(R.string.info_user_default_status, appName);
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String status = settings.getString(DEFAULT_STATUS, defaultStatus);
        return status.length() <= 1 ? defaultStatus : status;
    }

    /**
     * Writes the server profile in one commit, then stores the find-me numbers through
     * DatabaseManager and sends DATA_SUMMARY_UPDATED, so receivers read already committed values.
     * The model's version and caller id state must not be null, as both are dereferenced here.
     */
    public void saveUserProfile(Context context, GroupDetailsModel groupDetailsModel) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        putString2(editor, TIMEZONE, groupDetailsModel.getTimezone());
        editor.putString(TELCO_ORG, groupDetailsModel.getTelcoOrg());
        editor.putString(SYSTEM, groupDetailsModel.getSystem());
        editor.putString(ACCOUNT, groupDetailsModel.getAccount());

        editor.putString(STATUS_MESSAGE, groupDetailsModel.getStatusMessage());
        editor.putString(EXTEND_NAME, groupDetailsModel.getName());
        editor.putString(EXTEND_ORG, groupDetailsModel.getOrganization());
        editor.putString(EXTEND_CARRIER, groupDetailsModel.getCarrier());

        // Flattened into "name:value" pairs by formatCallModes and parsed back by getCallModes.
        editor.putString(CALL_MODES_LIST, formatCallModes(groupDetailsModel.getCallModes()));

        // Keep the version up to two digits after the last dot
        int lastIndexOf = groupDetailsModel.getVersion().lastIndexOf(".");
        // Example: "2.10.345" has its last dot at 4, so the end is min(4 + 3, 8) = 7, giving
        // "2.10.34"; "1.5" gives min(4, 3) = 3 and stays "1.5"; with no dot the end is min(2,
        // length), so "123" becomes "12".
        editor.putString(EXTEND_VER, groupDetailsModel.getVersion().substring(0,
                Math.min(lastIndexOf + 3, groupDetailsModel.getVersion().length())));
        editor.putString(EXTEND_SESSION_ID, groupDetailsModel.getSessionId());
        editor.putString(EXTEND_SESSION_TIMEOUT, groupDetailsModel.getSessionTimeout());
        editor.putString(EXTEND_LOCATION, groupDetailsModel.getLocation());
        editor.putString(EXTEND_SIP_DOMAIN, groupDetailsModel.getSipDomain());
        editor.putString(EXTEND_SIP_PORT, groupDetailsModel.getSipPort());
        editor.putString(EXTEND_SIP_TRANSPORT, groupDetailsModel.getSipTransport());
        editor.putString(SIP_DOMAIN_SBC, groupDetailsModel.getSbcDomain());
        editor.putString(SIP_PORT_SBC, groupDetailsModel.getSbcPort());
        editor.putString(SIP_TRANSPORT_SBC, groupDetailsModel.getSbcTransport());

        // Comparing against the literal gives true only for exactly "1"; "0", "true" or an empty
        // state store false.
        editor.putBoolean(CONTACT_TYPE, groupDetailsModel.getCallerIdState().equals("1"));

        editor.putString(SIP_PROXY_SBC, groupDetailsModel.getSipProxy());

        editor.putBoolean(KEY_MESSAGE_PREVIEW, groupDetailsModel.isPreviewEnabled());
        editor.putInt(MESSAGE_PAGE_LIMIT_MAX, groupDetailsModel.getMessagePageLimit());

        // Committed before the database write and the broadcast so that both work on the stored
        // profile.
        editor.commit();

        // store findme numbers in database
        DatabaseManager.INSTANCE.saveFindMeNumbers(groupDetailsModel.getFindMeNumbers());

        // Notifies listeners in this process that the profile summary changed.
        broadcastDataSummaryUpdated();
    }


    /**
     * Joins the pairs as "name:value" separated by ", "; for example [(a,1), (b,2)] gives "a:1,
     * b:2", and an empty list gives an empty string.
     */
    private String formatCallModes(List<NameValuePair2> callModeList) {
        String tempStr = "";

        for (int i = 0; i < callModeList.size(); i++) {
            NameValuePair2 nameValuePair = callModeList.get(i);

            tempStr += nameValuePair.getName() + ":" + nameValuePair.getValue();

            // The separator is added after every pair except the last, so the string never ends
            // with ", ".
            if (callModeList.size() != (i + 1)) {
                tempStr += ", ";
            }
        }
        return tempStr;
    }

    /**
     * Action of the local broadcast sent after saveUserProfile; receivers must register for this
     * exact string.
     */
    private static final String DATA_SUMMARY_UPDATED =
            "com.belrorix.voxox.internal.SessionManager.DATA_SUMMARY_UPDATED";

    /**
     * Action of the local broadcast sent after any push filter setter changes a filter.
     */
    private static final String MESSAGE_TYPE_FILTERS_UPDATED =
            "com.belrorix.voxox.internal.SessionManager.MESSAGE_TYPE_FILTERS_UPDATED";

    /**
     * Sent through LocalBroadcastManager on the application instance, so only receivers registered
     * in this process get it.
     */
    private void broadcastDataSummaryUpdated() {
        Intent updateDataSummaryIntent = new Intent();
        updateDataSummaryIntent.setAction(DATA_SUMMARY_UPDATED);
        LocalBroadcastManager
                .getInstance(VoxoxApp.getInstance())
                .sendBroadcast(updateDataSummaryIntent);
    }

    private void broadcastMessageTypeFiltersUpdated() {
        Intent messageTypeFiltersUpdatedIntent = new Intent();
        messageTypeFiltersUpdatedIntent.setAction(MESSAGE_TYPE_FILTERS_UPDATED);
        LocalBroadcastManager
                .getInstance(VoxoxApp.getInstance())
                .sendBroadcast(messageTypeFiltersUpdatedIntent);
    }

    /**
     * Writes every login-time value through one editor and returns whether the commit reached
     * storage. It marks the user logged in, records the session start time read by decryptValue,
     * and encrypts the phone number and password.
     */
    public boolean saveAccountSession(Context context, String accountName, String phoneNumber,
                                      AccountSettingsModel accountSettingsModel) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Store time of start session
        editor.putString(UPDATE_LONG_LAT, "" + System.currentTimeMillis());

        // We are logged in.
        editor.putBoolean(AUTO_LOGIN, true);

        // We are registered
        editor.putBoolean(AUTO_LOGIN_, true);

        // User's account name
        editor.putString(USER_ACCOUNT_NAME, accountName);
        // Stores the jid built by JidUtils.toJid from the account username and a fixed domain.
        editor.putString(SIP_USERNAME, JidUtils.toJid(accountSettingsModel.getUsername(),
                                                           "chat.example"));
        // Records the device IP address at the time of login.
        editor.putString(SIP_REGISTRATION_AUTH_IP, DeviceInfo.getIpAddress());

        // User's Phone number
        editor.putString(PHONE_NUMBER, encryptValue(phoneNumber));

        editor.putString(TKP_USERID_VALUE_1, accountSettingsModel.getUserId());
        editor.putString(TKP_DISPLAY_NAME, accountSettingsModel.getDisplayName());
        editor.putString(LAST_REGION, accountSettingsModel.getRegion());

        editor.putString(STATUS_MESSAGE, accountSettingsModel.getStatusMessage());
        editor.putString(TKP_REGISTRATION_ID, accountSettingsModel.getRegistrationId());
        // The password is encrypted here and decrypted only by getAccountDetails.
        editor.putString(ACCOUNT_PASSWORD, encryptValue(accountSettingsModel.getPassword()));
        editor.putString(ACCOUNT_LOGIN, accountSettingsModel.getLogin());

        // The account's country code goes under LAST_LONGITUDE, the fallback read by
        // getSavedCountryCode.
        editor.putString(LAST_LONGITUDE, accountSettingsModel.getCountryCode());
        editor.putString(LAST_CITY, accountSettingsModel.getCity());
        editor.putString(LAST_EMPLOYER, accountSettingsModel.getContactThree());
        editor.putString(KEY_LAUNCH_SETTING, accountSettingsModel.getContactOne());
        editor.putString(KEY_LIMIT, accountSettingsModel.getContactTwo());

        // These three keys are the same ones saveCredentials writes, so a later saveCredentials
        // call replaces them.
        editor.putString(USER_ID, accountSettingsModel.getSipUserId());
        editor.putString(SIP_PASSWORD, accountSettingsModel.getSipPassword());
        editor.putString(SIP_USERNAME2, accountSettingsModel.getSipUsername());
        editor.putBoolean(ACCOUNT_OPTION, accountSettingsModel.isVerified());
        // The account username also goes under LAST_SIP_SERVER, which getSipServer returns.
        editor.putString(LAST_SIP_SERVER, accountSettingsModel.getUsername());
        editor.putBoolean(KEY_AUTO_STARTUP, accountSettingsModel.isAutoStartEnabled());
        editor.putBoolean(KEY_BG_SYNC, accountSettingsModel.isBackgroundSyncEnabled());
        editor.putString(KEY_LAUNCH_TIME, accountSettingsModel.getCounterOne());
        // The display name also goes under KEY_SYNC_INFO, which getCounterTwo returns.
        editor.putString(KEY_SYNC_INFO, accountSettingsModel.getDisplayName());
        editor.putString(KEY_SPECIFIC, accountSettingsModel.getOptionalToken());
        // The account's server value is stored under AUTH_TOKEN, which getAuthToken returns.
        putString2(editor, AUTH_TOKEN, accountSettingsModel.getServer());
        // All three push filters are switched back on at each login, discarding earlier choices,
        // and no filter broadcast is sent here.
        editor.putBoolean(PUSH_FILTER_TYPE_CALL, true);
        editor.putBoolean(PUSH_FILTER_TYPE_VOICEMAIL, true);
        editor.putBoolean(PUSH_FILTER_TYPE_MESSAGE, true);

        return editor.commit();
    }

    /**
     * Re-runs saveAccountSession with the stored account name; the second argument fills the phone
     * number slot and is therefore stored encrypted under PHONE_NUMBER.
     */
    public boolean saveSession(Context context, String cleantalkSessionId,
                               AccountSettingsModel accountSettingsModel) {
        return saveAccountSession(context,
                                  getAccountName(context),
                                  cleantalkSessionId,
                                  accountSettingsModel);
    }

    /**
     * Wipes the whole preference file but keeps the session key: login flags, credentials,
     * profile, sync times, filters and settings are all removed. The static mode fields are not
     * touched.
     */
    void restoreSession() {

        Context context = VoxoxApp.getInstance();
        // The key is read decrypted, because saveSessionKey encrypts it again, and the version
        // code as stored, before clear() removes them.
        final String sessionKey = getSessionKey(context);

        int sessionCode = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(
                SESSION_KEY_VERS_CODE,
                Integer.MIN_VALUE);

        // After this, every getter returns its default and consumePendingFlag reports pending
        // again.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();

        // saveSessionKey also stores the current ANDROID_ID, so the restored key passes the device
        // check of isSessionStale.
        saveSessionKey(context, sessionKey, sessionCode);
    }

    /**
     * Replaces only the phone number; getPhoneNumber and getProfileDetails decrypt it.
     */
    public void saveEncryptedNumber(Context context, String phoneNumber) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit()
                .putString(PHONE_NUMBER, encryptValue(phoneNumber))
                .commit();
    }

    public void saveEncryptedToken(Context context, String token) {
        // Null or empty tokens are stored as an empty string without encryption; any other token
        // is stored encrypted.
        if (TextUtils.isEmpty(token)) {
            token = "";
        } else {
            token = encryptValue(token);
        }
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit()
                .putString(PARAMS_WINRACK_DATA, token)
                .commit();
    }

    public String getEncryptedToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = settings.getString(PARAMS_WINRACK_DATA, "");
        // The empty-string default keeps decryptValue from throwing when no token was ever saved.
        return decryptValue(context, token);
    }

    /**
     * Uses the application instance instead of a passed context, and skips null arguments so the
     * stored value for that slot is kept.
     */
    public void saveOptionalValues(String contactOne, String contactTwo, String contactThree) {

        SharedPreferences settings = VoxoxApp.getInstance()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        if (contactOne != null) {
            editor.putString(KEY_LAUNCH_SETTING, contactOne);
        }


        if (contactTwo != null) {
            editor.putString(KEY_LIMIT, contactTwo);
        }

        if (contactThree != null) {
            editor.putString(LAST_EMPLOYER, contactThree);
        }

        editor.commit();
    }

    /**
     * Sets auto login param per input value
     */
    public void setAutoLoginEnabled(Context context, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(AUTO_LOGIN_SETTING, value)
                .commit();
    }

    // Get auto login setting
    public boolean isAutoLoginEnabled(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // When preferences are present this returns the stored choice, false when none was stored.
        if (settings != null) {
            return settings.getBoolean(AUTO_LOGIN_SETTING, false);
        }
        return false;
    }

    /**
     * Clear logged in flag
     *
     * @param context
     */
    public void clearLoggedInFlag(Context context) {
        // Clears only the logged-in flag; credentials, session key and the flag read by
        // isNotificationsParamModified stay.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit()
                .putBoolean(AUTO_LOGIN, false)
                .commit();
    }

    // Get credential params.
    public HashMap<String, String> getAccountDetails(Context context) {

        // Map keys are this class's preference key constants; only the password is decrypted.
        // Reading with a null default means this throws a NullPointerException from decryptValue
        // when no password was saved, so it must only run after saveAccountSession.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        HashMap<String, String> userCredentials;
        userCredentials = new HashMap<String, String>(10);

        userCredentials.put(ACCOUNT_PASSWORD, decryptValue(context, settings.getString(ACCOUNT_PASSWORD,
                                                                                         null)));
        userCredentials.put(ACCOUNT_LOGIN, settings.getString(ACCOUNT_LOGIN, null));
        userCredentials.put(AUTH_TOKEN, settings.getString(AUTH_TOKEN, null));
        userCredentials.put(USER_ID, settings.getString(USER_ID, null));
        userCredentials.put(SIP_USERNAME2, settings.getString(SIP_USERNAME2, null));
        userCredentials.put(SIP_PASSWORD, settings.getString(SIP_PASSWORD, null));
        userCredentials.put(TIMEZONE, settings.getString(TIMEZONE, null));
        userCredentials.put(TELCO_ORG, settings.getString(TELCO_ORG, null));
        userCredentials.put(ACCOUNT, settings.getString(ACCOUNT, null));
        userCredentials.put(SYSTEM, settings.getString(SYSTEM, null));
        return userCredentials;
    }

    /**
     * Same pattern with profile values; the phone number is decrypted from a null default, so this
     * throws when no number was ever stored.
     */
    public HashMap<String, String> getProfileDetails(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        HashMap<String, String> userCredentials;
        userCredentials = new HashMap<String, String>(5);
        userCredentials.put(SIP_USERNAME, settings.getString(SIP_USERNAME, null));
        userCredentials.put(SIP_REGISTRATION_AUTH_IP, settings.getString(SIP_REGISTRATION_AUTH_IP,
                                                                               null));
        userCredentials.put(TKP_DISPLAY_NAME, settings.getString(TKP_DISPLAY_NAME, null));
        userCredentials.put(TKP_USERID_VALUE_1, settings.getString(TKP_USERID_VALUE_1, null));
        userCredentials.put(PHONE_NUMBER, decryptValue((context), settings.getString(PHONE_NUMBER,
                                                                                           null)));
        return userCredentials;
    }

    /**
     * Returns null when no optional token was stored at login.
     */
    public String getOptionalToken(Context context) {
        return getString2(context, KEY_SPECIFIC, null);
    }

    public boolean isAutoStartEnabled(Context context) {
        return getBoolean2(context, KEY_AUTO_STARTUP, false);
    }

    public boolean isBackgroundSyncEnabled(Context context) {
        return getBoolean2(context, KEY_BG_SYNC, false);
    }

    /**
     * Both counters return "0" when absent; the second one reads the display name stored by
     * saveAccountSession.
     */
    public String getCounterOne(Context context) {
        return getString2(context, KEY_LAUNCH_TIME, "0");
    }

    public String getCounterTwo(Context context) {
        return getString2(context, KEY_SYNC_INFO, "0");
    }

    /**
     * Whether a displayed incoming message is reported read at once; on unless switched off.
     */
    public boolean isAutoMarkReadEnabled(Context context) {
        return getBoolean2(context, KEY_AUTO_MARK_READ, true);
    }

    /**
     * Defaults to true; saveUserProfile overwrites it from the server profile.
     */
    public boolean isPreviewEnabled(Context context) {
        return getBoolean2(context, KEY_MESSAGE_PREVIEW, true);
    }

    /**
     * False until setFeatureUnlocked stores true.
     */
    public boolean isFeatureUnlocked(Context context) {

        return getBoolean2(context, REACHME_PLAN_TYPE, false);
    }

    public void setFeatureUnlocked(boolean value, Context context) {
        saveBoolean(value, context, REACHME_PLAN_TYPE);
    }

    /**
     * Each of the four feature status getters returns FEATURE_HIDDEN until its setter stores a
     * value.
     */
    public String getFeatureStatusOne(Context context) {

        return getString2(context, REACHME_MESSAGE_UNUNSED, FEATURE_HIDDEN);
    }

    public void setFeatureStatusOne(String value, Context context) {

        saveString(value, context, REACHME_MESSAGE_UNUNSED);
    }

    /**
     * Defaults to 6 when saveUserProfile has not yet stored the server's limit.
     */
    public int getMessagePageLimit(Context context) {
        return getInt2(context, MESSAGE_PAGE_LIMIT_MAX, 6);
    }

    public String getUpgradeMessageOne(Context context) {

        // Each of the four upgrade message getters falls back to the same localized string
        // resource.
        return getString2(context, REACHME_MESSAGE_UPGRADE, context.getString(
                R.string.reach_me_plan_upgrade_message));
    }

    public void setUpgradeMessageOne(String value, Context context) {

        saveString(value, context, REACHME_MESSAGE_UPGRADE);
    }

    public String getFeatureStatusTwo(Context context) {
        return getString2(context, REACHME_GROUP_MESSAGE_UNUNSED, FEATURE_HIDDEN);
    }

    public void setFeatureStatusTwo(String value, Context context) {

        saveString(value, context, REACHME_GROUP_MESSAGE_UNUNSED);
    }

    public String getUpgradeMessageTwo(Context context) {

        return getString2(context, REACHME_GROUP_MESSAGE_UPGRADE, context.getString(
                R.string.reach_me_plan_upgrade_message));
    }

    public void setUpgradeMessageTwo(String value, Context context) {

        saveString(value, context, REACHME_GROUP_MESSAGE_UPGRADE);
    }

    public String getFeatureStatusThree(Context context) {

        return getString2(context, VOICEMAIL_MESSAGE_UNUNSED, FEATURE_HIDDEN);
    }

    public void setFeatureStatusThree(String value, Context context) {

        saveString(value, context, VOICEMAIL_MESSAGE_UNUNSED);
    }

    public String getUpgradeMessageThree(Context context) {

        return getString2(context, VOICEMAIL_MESSAGE_UPGRADE, context.getString(
                R.string.reach_me_plan_upgrade_message));
    }

    public void setUpgradeMessageThree(String value, Context context) {

        saveString(value, context, VOICEMAIL_MESSAGE_UPGRADE);
    }

    public String getFeatureStatusFour(Context context) {
        return getString2(context, REACHME_CALL_UNUNSED, FEATURE_HIDDEN);
    }

    public void setFeatureStatusFour(String value, Context context) {

        saveString(value, context, REACHME_CALL_UNUNSED);
    }

    public String getUpgradeMessageFour(Context context) {
        return getString2(context, REACHME_CALL_UPGRADE, context.getString(
                R.string.reach_me_plan_upgrade_message));
    }

    public void setUpgradeMessageFour(String value, Context context) {

        saveString(value, context, REACHME_CALL_UPGRADE);
    }

    public String getExtraValueOne(final Context context) {
        // The three extra string slots return null until their setters store a value.
        return getString2(context, TEMP_TAG_ONE, null);
    }



    public void setExtraValueOne(String string, Context context) {
        saveString(string, context, TEMP_TAG_ONE);
    }

    public String getExtraValueTwo(final Context context) {

        return getString2(context, TEMP_TAG_TWO, null);

    }

    public void setExtraValueTwo(String string, Context context) {
        saveString(string, context, TEMP_TAG_TWO);
    }

    public String getExtraValueThree(final Context context) {

        return getString2(context, TEMP_TAG_THREE, null);

    }

    public void setExtraValueThree(String string, Context context) {
        saveString(string, context, TEMP_TAG_THREE);
    }

    public boolean isExtraFlagOne(final Context context) {

        // The default is read from ServerConfig at call time, so until setExtraFlagOne stores a
        // value the result follows ServerConfig.isTlsEnabled().
        return getBoolean2(context, TEMP_TAG_FOUR, ServerConfig.isTlsEnabled());
    }



    public void setExtraFlagOne(boolean enable, Context context) {
        saveBoolean(enable, context, TEMP_TAG_FOUR);
    }

    public boolean isExtraFlagTwo(final Context context) {

        // Until something stores this key, the result follows ServerConfig.isReconnectEnabled() at
        // call time.
        return getBoolean2(context, TEMP_TAG_FIVE, ServerConfig.isReconnectEnabled());
    }

    /**
     * Same as editor.putString; the caller still has to commit.
     */
    private void putString2(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
    }

    /**
     * Opens the shared preference file and reads one string with the given default, which may be
     * null.
     */
    private String getString2(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    /**
     * Each save helper opens its own editor and commits synchronously, so saving several keys this
     * way costs one write each. A null value passed to putString removes the key, so the next read
     * returns the default.
     */
    private void saveString(String value, Context context, String key) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(key, value);

        editor.commit();
    }

    private void saveBoolean(boolean value, Context context, String key) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(key, value);

        editor.commit();
    }

    /**
     * Reads one boolean; the default applies only when the key is absent.
     */
    private boolean getBoolean2(Context context, String key, boolean defaultValue) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getBoolean(key, defaultValue);
    }

    /**
     * Reads one int; the default applies only when the key is absent.
     */
    private int getInt2(Context context, String key, int defaultValue) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getInt(key, defaultValue);
    }

    /**
     * Stores one long in its own synchronous commit.
     */
    private void saveLong(long value, Context context, String key) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(key, value);

        editor.commit();
    }

    /**
     * Reads one long; the default applies only when the key is absent.
     */
    private long getLong2(Context context, String key, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getLong(key, defaultValue);
    }

    /**
     * Get first call mode from the call mode resources
     *
     * @return
     */
    public String getFirstCallMode(Context context) {
        // Reads index 0 of the call mode array on every call; the array must not be empty.
        return context.getResources().getStringArray(R.array.call_mode_array)[INDEXFIRST];
    }

    /**
     * Index of the first call mode in the call mode array.
     */
    private static final int INDEXFIRST = 0;

    /**
     * Get second call mode from the call mode resources
     *
     * @return
     */
    public String getSecondCallMode(Context context) {
        // Reads index 1, so the call mode array must have at least two entries or this throws
        // ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.call_mode_array)[INDEXSECOND];
    }

    /**
     * Getter for first call mode in setting activity
     *
     * @param context
     * @return
     */
    public String getOptionOne(Context context) {
        // Empty string until saveOptionOne stores a value.
        return getString2(context, KEY_FIRST_CALL_MODE, "");
    }

    private static final int INDEXSECOND = 1;

    /**
     * Setter for first call mode in setting activity
     *
     * @param value
     * @param context
     */
    public void saveOptionOne(String value, Context context) {
        saveString(value, context, KEY_FIRST_CALL_MODE);
    }

    /**
     * Getter for second call mode in setting activity
     *
     * @param context
     * @return
     */
    public String getOptionTwo(Context context) {
        return getString2(context, KEY_SECOND_CALL_MODE, "");
    }

    /**
     * Setter for second call mode in setting activity
     *
     * @param value
     * @param context
     */
    public void saveOptionTwo(String value, Context context) {
        saveString(value, context, KEY_SECOND_CALL_MODE);
    }

    /**
     * Returns the pending flag and clears it
     *
     * @param context
     * @return
     */
    public boolean consumePendingFlag(Context context) {
        // The true default makes the very first call return true; false is then stored, so later
        // calls return false until restoreSession clears the file.
        boolean pendingTask = getBoolean2(context, FIRST_RUN_PENDING, true);
        saveBoolean(false, context, FIRST_RUN_PENDING);
        return pendingTask;
    }

    /**
     * Compares given String to stored one and stores the given one
     *
     * @param value
     * @param context
     * @return true if a different non-empty value was stored before
     */
    public boolean updateStoredValueChanged(Context context, String value) {

        // Examples: stored "" and new "a" gives false; stored "a" and new "b" gives true; stored
        // "a" and new "a" gives false.
        String oldValue = getString2(context, UPDATE_STORED_VALUE_CHANGED, "");

        boolean changed =
                ((!oldValue.equals(""))
                        && (!oldValue.equals(value)));

        // The new value is saved every time, even when unchanged; a null value removes the key, so
        // the next call sees "" and reports no change.
        saveString(value, context, UPDATE_STORED_VALUE_CHANGED);
        return changed;
    }

    /**
     * Save Push Notification Device Token
     *
     * @param context
     * @param deviceId
     */
    public void saveDeviceToken(Context context, String deviceId) {
        // Stored without encryption; getDeviceToken returns an empty string when none was saved.
        saveString(deviceId, context, PARAMS_PUSH_NOTIFICATION_DEVICE_TOKEN);
    }

    /**
     * Retrieve Push Notification Device Token
     *
     * @param context
     * @return
     */
    public String getDeviceToken(Context context) {
        return getString2(context, PARAMS_PUSH_NOTIFICATION_DEVICE_TOKEN, "");
    }

    /**
     * Set the last sync point time
     */
    public void saveLatestTimestamp(Context context, long value) {

        // Forward-only: with 500 stored, 400 is ignored and 600 is stored; the zero default lets
        // any positive first value through.
        long old = getLatestTimestamp(context);
        if (old < value) {
            saveLong(value, context, PARAMS_WITH_MESSAGE_LAST_SYNC);
        }
    }

    /**
     * Get the first sync point time
     */
    public long getEarliestTimestamp(Context context) {
        // Zero when no sync point was stored.
        return getLong2(context, PARAMS_MESSAGE_FIRST_SYNC, 0);
    }

    /**
     * Set the first sync point time
     */
    public void saveEarliestTimestamp(Context context, long value) {
        // Stored only when the value is greater than the stored one, the same comparison
        // saveLatestTimestamp uses; any positive value replaces the initial zero.
        long earliestTimestamp = getEarliestTimestamp(context);
        if (earliestTimestamp < value) {
            saveLong(value, context, PARAMS_MESSAGE_FIRST_SYNC);
        }
    }

    /**
     * Get the last sync point time
     */
    public long getLatestTimestamp(Context context) {

        return getLong2(context, PARAMS_WITH_MESSAGE_LAST_SYNC, 0);
    }

    /**
     * Cached country prefix in the format +1
     */
    public String getCountryPrefix(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String DEFAULT_CountryPrefix = "+1";
        // "+1" until saveCountryCode or saveCountryPrefix stores a prefix.
        return settings.getString(COUNTRY_PREFIX, DEFAULT_CountryPrefix);
    }

    /**
     * Set contact type
     */
    public void setCallerIdEnabled(boolean enabled, Context context) {
        saveBoolean(enabled, context, CONTACT_TYPE);
    }

    /**
     * Get contact type
     */
    public boolean isCallerIdEnabled(Context context) {
        // Defaults to true when neither saveUserProfile nor setCallerIdEnabled has stored a value.
        return getBoolean2(context, CONTACT_TYPE, true);
    }

    public boolean isMessageNotificationEnabled(Context context) {

        // Each push filter reads true when absent.
        return getBoolean2(context, PUSH_FILTER_TYPE_MESSAGE, true);
    }

    public void setMessageNotificationEnabled(boolean enabled, Context context) {

        // Committed before broadcasting so that receivers re-reading the filter see the new value;
        // the same order holds in the call and voicemail setters.
        saveBoolean(enabled, context, PUSH_FILTER_TYPE_MESSAGE);
        broadcastMessageTypeFiltersUpdated();
    }

    public boolean isCallNotificationEnabled(Context context) {

        return getBoolean2(context, PUSH_FILTER_TYPE_CALL, true);
    }

    public void setCallNotificationEnabled(boolean enabled, Context context) {

        saveBoolean(enabled, context, PUSH_FILTER_TYPE_CALL);
        broadcastMessageTypeFiltersUpdated();
    }

    public boolean isVoicemailNotificationEnabled(Context context) {

        return getBoolean2(context, PUSH_FILTER_TYPE_VOICEMAIL, true);
    }

    public void setVoicemailNotificationEnabled(boolean enabled, Context context) {

        saveBoolean(enabled, context, PUSH_FILTER_TYPE_VOICEMAIL);
        broadcastMessageTypeFiltersUpdated();
    }

    public boolean isCallerIdDisabled(Context context) {

        // Inverse of isCallerIdEnabled, so it defaults to false.
        return !isCallerIdEnabled(context);
    }

    public void setCallerIdDisabled(boolean disabled, Context context) {

        setCallerIdEnabled(!disabled, context);
    }

    public String getCarrier(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // "NA" when no carrier was stored by saveUserProfile or saveCarrier.
        return settings.getString(EXTEND_CARRIER, "NA");
    }

    public void saveCarrier(String value, Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(EXTEND_CARRIER, value)
                .commit();
    }

    /**
     * Parses the stored "name:value" call modes
     */
    public List<NameValuePair2> getCallModes(Context context) {
        // Reverses formatCallModes. Example: "a:1, b:2" splits into "a:1" and " b:2", giving names
        // "a" and " b" passed through StringUtils.clean, with values "1" and "2".
        String callModes = getString2(context, CALL_MODES_LIST, "");
        List<NameValuePair2> list = new ArrayList<>();
        List<String> entries = Arrays.asList(callModes.split(","));
        for (int i = 0; i < entries.size(); i++) {
            String entry = entries.get(i);
            // Entries without a colon are skipped, so a never-saved empty string yields an empty
            // list.
            if (entry.contains(":")) {
                StringTokenizer tokenizer = new StringTokenizer(entry, ":");
                String name = tokenizer.nextToken();
                // Only the second token is kept: "x:1:2" gives value "1", and "a:" gives an empty
                // value because StringTokenizer returns no empty tokens.
                String value = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
                list.add(new NameValuePair2.Builder().setName(StringUtils.clean(name)).setValue(value).build());
            }
        }
        return list;
    }

    // Get user country code ex: US
    public String getSavedCountryCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Three-step fallback: the country saved by saveCountryCode, else the country code stored
        // at login, else "US".
        return settings.getString(COUNTRY_CODE, settings.getString(LAST_LONGITUDE, DEFAULT_CountryCode));
    }

    // Dialing code of the saved country, ex: +1
    public String getFormattedCountryCode(Context context) {
        String countryCode = getSavedCountryCode(context);
        // Parses the phone format XML resource again on every call; nothing is cached.
        CountryCodeList list = new CountryCodeList(context.getResources().getXml(
                R.xml.phoneformats));
        return list.getDialingCode(countryCode);
    }

    public void enableVerification(Context context) {
        setVerificationState(true, context);
    }

    public void disableVerification(Context context) {
        setVerificationState(false, context);
    }

    /**
     * Writes both verification keys with the same value in one commit.
     */
    private void setVerificationState(boolean verificationState, Context context) {
                SharedPreferences settings = context.getSharedPreferences(
                        PREFS_NAME,
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(VERIFY_STATE_MMS, verificationState);
        editor.putBoolean(VERIFY_STATE, verificationState);
        editor.commit();
    }

    public boolean isVerified(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reads only VERIFY_STATE, false until enableVerification runs.
        return settings.getBoolean(VERIFY_STATE, false);
    }

    /**
     * Getter for call mode
     */
    public String getDialingPrefix(Context context) {
        // Falls back to the first entry of the call mode array when no call mode was saved.
        return getString2(context, CALL_MODE, getFirstCallMode(context));
    }

    /**
     * Setter for call mode
     */
    public void saveDialingPrefix(String value, Context context) {
        saveString(value, context, CALL_MODE);
    }

    /**
     * Whether the stored call mode is the second call mode
     */
    public boolean isSecondCallModeSelected(Context context) {
        // True only when the stored call mode, or the fallback, equals the second array entry;
        // with nothing stored the fallback is the first entry, so this returns false unless both
        // entries are equal.
        return getSecondCallMode(context).equals(getDialingPrefix(context));
    }

    /**
     * Get Dial Code
     */
    public String getAlternateDialCode(Context context) {

        // Empty string when no dial code was saved.
        return getString2(context, REQUIRES_DIAL_CODE, "");
    }

    public void saveAlternateDialCode(Context context, String value) {
        saveString(value, context, REQUIRES_DIAL_CODE);
    }

    /**
     * Stores the country and its dialing code in two separate commits; the code is looked up in
     * the same phone format XML that getFormattedCountryCode uses.
     */
    public void saveCountryCode(String value, Context context) {
                SharedPreferences settings = context.getSharedPreferences(
                        PREFS_NAME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(COUNTRY_CODE, value);
        editor.commit();

        CountryCodeList list = new CountryCodeList(context.getResources().getXml(
                R.xml.phoneformats));
        String dialingCode = list.getDialingCode(value);

        // Keeps COUNTRY_PREFIX in step with the new country, so getCountryPrefix returns the
        // matching code.
        saveCountryPrefix(dialingCode, context);
    }

    /**
     * Save Country Prefix Ex: +1
     */

    public void saveCountryPrefix(String value, Context context) {
        // Can also be called directly, which lets the prefix differ from the saved country.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(COUNTRY_PREFIX, value);
        editor.commit();
    }

    // Stores the volume level for the given type
    public void saveVolumeLevel(boolean type, float value, Context context) {

        // true selects the incoming key and false the outgoing one, matching getVolumeLevel.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Puts incoming or outgoing value according to the type
        editor.putFloat((type) ? VOLUME_LEVEL_IN : VOLUME_LEVEL_OUT, value);

        editor.commit();
    }

    /**
     * Set in-call volume level
     */
    public void saveAltVolumeLevel(boolean type, float value, Context context) {

        // Here true selects the outgoing key and false the incoming one, the opposite of
        // saveVolumeLevel; getAltVolumeLevel uses the same mapping as this method.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        // Puts incoming or outgoing value according to the type
        editor.putFloat((type) ? ALT_VOLUME_LEVEL_OUT : ALT_VOLUME_LEVEL_IN, value);
        editor.commit();
    }

    /**
     * Set in-call auto detect status
     */
    public void setAutoDetectEnabled(boolean value, Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(ALT_VOLUME_AUTO_DETECT, value);
        editor.commit();
    }

    /**
     * Get in-call auto detect status
     */
    public boolean isAutoDetectEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Defaults to true until setAutoDetectEnabled stores a value.
        return settings.getBoolean(ALT_VOLUME_AUTO_DETECT, true);
    }

    /**
     * Get saved in-call volume level
     */
    public Float getAltVolumeLevel(boolean type, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Uses the same true-to-outgoing mapping as saveAltVolumeLevel and returns 1.0 when
        // nothing was stored.
        return settings.getFloat((type) ? ALT_VOLUME_LEVEL_OUT : ALT_VOLUME_LEVEL_IN, (float) 1);
    }

    /**
     * Gets saved incoming or outgoing Volume level depending on the type
     * (Default 1 if value doesn't exists)
     *
     * @return Saved volume depending on the type or 1 otherwise)
     */
    public Float getVolumeLevel(boolean type, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Uses the same true-to-incoming mapping as saveVolumeLevel and returns 1.0 when nothing
        // was stored.
        return settings.getFloat((type) ? VOLUME_LEVEL_IN : VOLUME_LEVEL_OUT, (float) 1);
    }
}
