package com.belrorix.voxox.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.api.response.ItemInfoModel;
import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.SmsMessage;
import com.belrorix.voxox.services.GetCompanyUserOptionsIntentService;
import com.belrorix.voxox.services.GetDataSummaryIntentService;
import com.belrorix.voxox.services.GetMessagesHistoryIntentService;
import com.belrorix.voxox.services.SendMessageIntentService;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.AccountParser;
import com.belrorix.voxox.xml.handler.ApiResultParser;
import com.belrorix.voxox.xml.handler.ResultResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The background services against the API replacement (stubs/servers.sh start; run with the JVM
 * flags it writes): the paid-feature options and the data summary land in the session, an SMS is
 * sent and marked SENT with the server's id, and the message history brings in a received SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private static String code(final String number) throws Exception {
        final String[] code = new String[1];
        LoginTest.await("the SMS code", new LoginTest.Condition() {
            public boolean met() {
                try {
                    return (code[0] = LoginTest.smsCode(number)) != null;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        return code[0];
    }

    private static int call(String url, java.util.List<org.apache.http.NameValuePair> params) {
        return new RestfulHttpSyncRequest<BaseResponse, ResultResponseParser>(url, params, new ResultResponseParser()).execute();
    }

    /** Signs up, logs in and verifies the phone through the API, as the login screens do. */
    static String verifiedAccount(Context context) throws Exception {
        String user = "svc" + System.currentTimeMillis() % 100000000;
        String mobile = "1555" + String.format("%07d", System.currentTimeMillis() % 10000000);
        assertEquals(0, new RestfulHttpSyncRequest<ItemInfoModel, ApiResultParser>(ServerConfig.getClientUrl(),
                ApiRequestBuilder.simpleSignupParams(context, user, "secret1", user + "@mail.example", "+" + mobile),
                new ApiResultParser()).execute());
        RestfulHttpSyncRequest<AccountSettingsModel, AccountParser> auth = new RestfulHttpSyncRequest<AccountSettingsModel, AccountParser>(
                ServerConfig.getAuthUrl(), ApiRequestBuilder.authenticateParams(user, "secret1"), new AccountParser());
        assertEquals(0, auth.execute());
        SessionManager.INSTANCE.saveAccountSession(context, user, "secret1", auth.getResult());
        AccountManager.INSTANCE.loadSession(context);
        assertEquals(0, call(ServerConfig.getSmsVerifyUrl(), ApiRequestBuilder.sendCodeParams(context, "+" + mobile)));
        assertEquals(0, call(ServerConfig.getSmsVerifyUrl(), ApiRequestBuilder.validateCodeParams(context, code(mobile))));
        assertEquals(0, call(ServerConfig.getSmsVerifyAltUrl(), ApiRequestBuilder.assignCreditAndDidParams(context)));
        return user;
    }

    /** A loopback admin entry of the API replacement: what the real service would do by itself. */
    static void admin(String name, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://rest.service.example/admin/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void servicesFetchAndSendForTheAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String user = verifiedAccount(app);
        DatabaseManager.INSTANCE.initializeDatabase(app);

        Robolectric.buildIntentService(GetCompanyUserOptionsIntentService.class, new Intent()).create().handleIntent();
        assertTrue(SessionManager.INSTANCE.isFeatureUnlocked(app));
        assertEquals("FEATURE_ENABLED", SessionManager.INSTANCE.getFeatureStatusOne(app));
        assertEquals("FEATURE_DISABLED", SessionManager.INSTANCE.getFeatureStatusTwo(app));
        assertTrue(SessionManager.INSTANCE.getUpgradeMessageTwo(app).contains("Upgrade to Premium"));

        Robolectric.buildIntentService(GetDataSummaryIntentService.class, new Intent()).create().handleIntent();
        assertEquals(1.0f, SessionManager.INSTANCE.getExtendVersion(app), 0.001f);

        SmsMessage sms = new SmsMessage.SmsMessageBuilder().setDirection(Message2.Direction.OUTBOUND)
                .setSender(SessionManager.INSTANCE.getUserId(app)).setRecipient("15550000123")
                .setBody("hello from " + user).build2();
        MessagesManager.INSTANCE.processOutgoing(app, sms);
        Intent broadcast = new Intent("com.belrorix.voxox.internal.MessagesManager.SEND_SMS_MESSAGE")
                .putExtra("VoxoxInternalMessageKey", sms.getTimestamp());
        Robolectric.buildIntentService(SendMessageIntentService.class,
                new Intent().putExtra("original_intent", broadcast)).create().handleIntent();
        assertEquals(Message2.MessageStatus.SENT, MessagesManager.INSTANCE.getMessage(sms.getTimestamp()).getStatus());

        admin("sms", "{\"to\": \"" + user + "\", \"from\": \"15550000123\", \"body\": \"hi back\"}");
        Robolectric.buildIntentService(GetMessagesHistoryIntentService.class, new Intent()).create().handleIntent();
        assertTrue(DatabaseManager.INSTANCE.countNewInboundMessages() > 0);
        assertTrue(SessionManager.INSTANCE.getLatestTimestamp(app) > 0);
    }
}
