/*
 * Keeps process-wide static server settings (host names, the TLS flag, the SIP server and API
 * keys) and builds each service URL from them. loadKeys assembles the keys from string resource
 * pieces; until it runs, the key getters return null. Each setter changes the in-memory value and
 * persists it through SessionManager's extra values. loadOverrides reads those stored values back
 * and reapplies them through the same setters. URLs are rebuilt on every call, so a host change
 * reaches all later URLs.
 */
package com.belrorix.voxox.utils.query;

import android.content.Context;
import android.text.TextUtils;

import com.belrorix.voxox.internal.SessionManager;
import com.voicepass.R;

public final class ServerConfig {
    private static String imHost = "chat.service.example";
    private static String apiHost = "rest.service.example";
    /**
     * Starts false and is set only in setImHost, where it becomes true when the value equals the
     * built-in IM host, ignoring case.
     */
    private static boolean imHostIsDefault;
    /**
     * setSipServer treats this exact label as the sign that no custom server was chosen.
     */
    private static String sipServer = "Sip server (from API)";
    private static String nonProductionPriorApiKey;
    private static String nonProductionApiKey;
    private static String internalPassword;
    
    private static String apiKey;
    private static String iabKey;
    private static String newRelicKey;

    private static boolean tlsEnabled = true;

    private static boolean reconnectEnabled = true;
    private static boolean customSipServerSet = false;

    /**
     * Each key is built only while its field is still null, so repeated calls never replace a
     * loaded key. The pieces are joined in resource order, with hyphens between some of the pieces
     * in the API keys. A changed piece changes the whole key.
     */
    public static void loadKeys(Context context) {
        if (apiKey == null) {
            apiKey = context.getString(R.string.api_key_01) + context.getString(R.string.api_key_02) + '-' +
                    context.getString(R.string.api_key_03) + '-' + context.getString(R.string.api_key_04) + '-' +
                    context.getString(R.string.api_key_05) + '-' + context.getString(R.string.api_key_06) +
                    context.getString(R.string.api_key_07) + context.getString(R.string.api_key_08);
        }

        if (nonProductionApiKey == null) {
            nonProductionApiKey = context.getString(R.string.non_production_api_key_01) + context.getString(R.string.non_production_api_key_02) + '-' +
                    context.getString(R.string.non_production_api_key_03) + '-' + context.getString(R.string.non_production_api_key_04) + '-' +
                    context.getString(R.string.non_production_api_key_05) + '-' + context.getString(R.string.non_production_api_key_06) +
                    context.getString(R.string.non_production_api_key_07) + context.getString(R.string.non_production_api_key_08);


            // The prior non-production key is built inside the nonProductionApiKey check, so it is
            // loaded only together with that key.
            nonProductionPriorApiKey = context.getString(R.string.non_production_prior_vx_api_key_01) + context.getString(R.string.non_production_prior_vx_api_key_02) + '-' +
                    context.getString(R.string.non_production_prior_vx_api_key_03) + '-' + context.getString(R.string.non_production_prior_vx_api_key_04) + '-' +
                    context.getString(R.string.non_production_prior_vx_api_key_05) + '-' + context.getString(R.string.non_production_prior_vx_api_key_06) +
                    context.getString(R.string.non_production_prior_vx_api_key_07) + context.getString(R.string.non_production_prior_vx_api_key_08);

        }

        if (iabKey == null) {
            iabKey = context.getString(R.string.iab_key_01) + context.getString(R.string.iab_key_02) + context.getString(R.string.iab_key_03) +
                    context.getString(R.string.iab_key_04) + context.getString(R.string.iab_key_05) + context.getString(R.string.iab_key_06) +
                    context.getString(R.string.iab_key_07) + context.getString(R.string.iab_key_08) + context.getString(R.string.iab_key_09) +
                    context.getString(R.string.iab_key_10) + context.getString(R.string.iab_key_11) + context.getString(R.string.iab_key_12) +
                    context.getString(R.string.iab_key_13) + context.getString(R.string.iab_key_14) + context.getString(R.string.iab_key_15) +
                    context.getString(R.string.iab_key_16) + context.getString(R.string.iab_key_17) + context.getString(R.string.iab_key_18) +
                    context.getString(R.string.iab_key_19) + context.getString(R.string.iab_key_20);
        }

        if (newRelicKey == null) {
            newRelicKey = context.getString(R.string.new_relic_key_01) + context.getString(R.string.new_relic_key_02) + context.getString(R.string.new_relic_key_03) +
                    context.getString(R.string.new_relic_key_04) + context.getString(R.string.new_relic_key_05);
        }

        if (internalPassword == null) {
            internalPassword = context.getString(R.string.internal_password_01) + context.getString(R.string.internal_password_02) + context.getString(R.string.internal_password_03) +
                    context.getString(R.string.internal_password_04);
        }
    }

    public static String getApiKey() {
        return apiKey;
    }

    /**
     * Returns the same apiKey value as getApiKey.
     */
    public static String getBackupApiKey() {
        return apiKey;
    }
    
    public static String getIabKey() {
    	return iabKey;
    }

    /**
     * A fixed port that setSipServer and the overrides do not change.
     */
    public static int getSipPort() {
        return 5222;
    }

    public static boolean isTlsEnabled() {
        return tlsEnabled;
    }

    public static boolean isImHostDefault() {
        return imHostIsDefault;
    }

    public static String getImHost() {
        return imHost;
    }

    public static void setApiHost(Context context, String value) {
        apiHost = value;

        SessionManager.INSTANCE.setExtraValueOne(value, context);
    }

    /**
     * imHostIsDefault is recomputed on every call, so setting the built-in host again, in any
     * case, turns it back to true.
     */
    public static void setImHost(Context context, String value) {
        imHost = value;
        imHostIsDefault = "chat.service.example".equalsIgnoreCase(value);

        SessionManager.INSTANCE.setExtraValueTwo(value, context);
    }

    /**
     * Passing the placeholder label leaves sipServer and customSipServerSet unchanged, but the
     * label is still persisted. Nothing here sets customSipServerSet back to false.
     */
    public static void setSipServer(Context context, String value) {
        if (! "Sip server (from API)".equalsIgnoreCase(value)) {
            customSipServerSet = true;
            sipServer = value;
        }

        SessionManager.INSTANCE.setExtraValueThree(value, context);
    }

    public static void setTlsEnabled(Context context, boolean value) {
        tlsEnabled = value;

        SessionManager.INSTANCE.setExtraFlagOne(value, context);
    }

    public static boolean isReconnectEnabled() {
        return reconnectEnabled;
    }

    // Keys available in the extra values
    public static void loadOverrides(Context context) {
        String apiHost = SessionManager.INSTANCE.getExtraValueOne(context);

        if (!TextUtils.isEmpty(apiHost))
            setApiHost(context, apiHost);

        String imHost = SessionManager.INSTANCE.getExtraValueTwo(context);

        if (!TextUtils.isEmpty(imHost))
            setImHost(context, imHost);

        String sipServer = SessionManager.INSTANCE.getExtraValueThree(context);

        if (!TextUtils.isEmpty(sipServer))
            setSipServer(context, sipServer);

        setTlsEnabled(context, SessionManager.INSTANCE.isExtraFlagOne(context));
    }

    public static final String getClientUrl() {
        return buildUrl(apiHost, "/vxclient/rest/?", true);
    }

    public static final String getAuthUrl() {
        return buildUrl(apiHost, "/vxauth/rest/?", true);
    }

    public static final String getSmsVerifyUrl() {
        return buildUrl(apiHost, "/smsverify/rest/?", true);
    }

    /**
     * Builds exactly the same URL as getSmsVerifyUrl.
     */
    public static final String getSmsVerifyAltUrl() {
        return buildUrl(apiHost, "/smsverify/rest/?", true);
    }

    public static final String getExtensionUrl() {
        return buildUrl(apiHost, "/extension/rest/?", true);
    }

    public static final String getCallbackUrl() {
        return buildUrl(apiHost, "/callback/rest/?", true);
    }

    public static final String getCallRouterUrl() {
        return buildUrl(apiHost, "/vxcallrouter23/rest?", true);
    }

    public static final String getClientRestUrl() {
        return buildUrl(apiHost, "/vxclient/rest/?", true);
    }

    /**
     * Uses a fixed host instead of apiHost, so setApiHost and loadOverrides do not change this
     * URL.
     */
    public static final String getTranslatorUrl() {
        return buildUrl("translation.service.example", "/translator/rest/?", true);
    }

    /**
     * Differs from getClientUrl only in having no slash before the question mark.
     */
    public static final String getClientUrlNoSlash() {
        return buildUrl(apiHost, "/vxclient/rest?", true);
    }

    public static final String getClientUrlNoSlashAlt() {
        return buildUrl(apiHost, "/vxclient/rest?", true);
    }

    public static final String getFileUploadUrl() {
        return buildUrl(apiHost, "/vxclient/file/upload?", true);
    }

    public static final String getFaxSendUrl() {
        return buildUrl(apiHost, "/vxclient/file/sendfax?", true);
    }

    public static final String getGroupMessagingUrl() {
        return buildUrl(apiHost, "/vxgroupmessaging/rest?", true);
    }

    public static final String getFileDownloadUrl() {
        return buildUrl(apiHost, "/vxclient/file/download/?", true);
    }

    private static String buildUrl(String host, String path, boolean secure) {
        return (secure ? "https://" : "http://") +
                host +
                path;
    }
}
