package com.belrorix.voxox.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.api.response.ItemInfoModel;
import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.services.GetCompanyUserOptionsIntentService;
import com.belrorix.voxox.services.GetDataSummaryIntentService;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.AccountParser;
import com.belrorix.voxox.xml.handler.ApiResultParser;
import com.belrorix.voxox.xml.handler.ResultResponseParser;

import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An account on the API replacement (stubs/servers.sh start; run with the JVM flags it writes),
 * signed up, logged in and phone-verified through the app's own requests, with the plan options
 * and data summary fetched by the app's services as after a login.
 */
public final class ApiAccount {

    private ApiAccount() {
    }

    private static int call(String url, List<org.apache.http.NameValuePair> params) {
        return new RestfulHttpSyncRequest<BaseResponse, ResultResponseParser>(url, params, new ResultResponseParser()).execute();
    }

    /** The code the server sent to the number, read from its log as a phone would read the SMS. */
    private static String smsCode(String number) throws Exception {
        Pattern sms = Pattern.compile("SMS to \\+" + number + ": (\\d{4}) is your verification code");
        String code = null;
        for (String line : Files.readAllLines(Paths.get("/work/main/target/stubs/api.log"))) {
            Matcher m = sms.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    public static String logIn(Context context) throws Exception {
        String user = "prefs" + System.nanoTime() % 1000000000L;
        String mobile = "1555" + String.format("%07d", System.nanoTime() % 10000000L);
        assertEquals(0, new RestfulHttpSyncRequest<ItemInfoModel, ApiResultParser>(ServerConfig.getClientUrl(),
                ApiRequestBuilder.simpleSignupParams(context, user, "secret1", user + "@mail.example", "+" + mobile),
                new ApiResultParser()).execute());
        RestfulHttpSyncRequest<AccountSettingsModel, AccountParser> auth = new RestfulHttpSyncRequest<AccountSettingsModel, AccountParser>(
                ServerConfig.getAuthUrl(), ApiRequestBuilder.authenticateParams(user, "secret1"), new AccountParser());
        assertEquals(0, auth.execute());
        SessionManager.INSTANCE.saveAccountSession(context, user, "secret1", auth.getResult());
        AccountManager.INSTANCE.loadSession(context);
        assertEquals(0, call(ServerConfig.getSmsVerifyUrl(), ApiRequestBuilder.sendCodeParams(context, "+" + mobile)));
        String code = null;
        for (int i = 0; i < 100 && code == null; i++) {
            code = smsCode(mobile);
            Thread.sleep(20);
        }
        assertEquals(0, call(ServerConfig.getSmsVerifyUrl(), ApiRequestBuilder.validateCodeParams(context, code)));
        assertEquals(0, call(ServerConfig.getSmsVerifyAltUrl(), ApiRequestBuilder.assignCreditAndDidParams(context)));
        refresh();
        return user;
    }

    /** Fetches the plan options and the data summary, as the app does after login and on pushes. */
    public static void refresh() {
        Robolectric.buildIntentService(GetCompanyUserOptionsIntentService.class, new Intent()).create().handleIntent();
        Robolectric.buildIntentService(GetDataSummaryIntentService.class, new Intent()).create().handleIntent();
    }
}
