package com.belrorix.voxox.messages;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.services.XmppService;
import com.belrorix.voxox.prefs.ApiAccount;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.AccountParser;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shared set-up of the messaging tests: a fresh database and a logged-in user.
 */
final class Fixtures {
    /** The user's numeric id (groups) and own number. */
    static final String USER_ID = "42";
    static final String MY_NUMBER = "+15145550100";

    private Fixtures() {
    }

    /** The database helper is a static singleton; each test gets a fresh one. */
    static void freshDatabase() throws Exception {
        Field field = Class.forName("com.belrorix.voxox.internal.database.DatabaseHelper").getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    static void logIn(Context context) {
        AccountSettingsModel account = new AccountSettingsModel();
        account.setCompanyUserId("1001");
        account.setVoxoxId(USER_ID);
        account.setDid(MY_NUMBER);
        account.setSipUsername("alice");
        account.setKey("user-key");
        account.setSipPassword("sip-secret");
        account.setSipIp("sip.service.example");
        SessionManager.INSTANCE.saveAccountSession(context, "alice", MY_NUMBER, account);
        AccountManager.INSTANCE.loadSession(context);
        AnalyticsTracker.init(context);
    }

    /** Screens bind the XMPP service: the app's own service answers, as on a device. */
    static XmppService xmppService(Application app) {
        XmppService service = Robolectric.buildService(XmppService.class).create().get();
        Intent intent = new Intent(app, XmppService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, XmppService.class), service.onBind(intent));
        return service;
    }

    /**
     * A phone-verified account on the API replacement (stubs/servers.sh start), signed up through
     * the app's own requests (prefs.ApiAccount); the app's session is its now. Returns its name.
     */
    static String newAccount(Context context) throws Exception {
        ServerConfig.loadKeys(context); // as VoxoxApp does at start
        return ApiAccount.logIn(context);
    }

    /** The app logs in again as that account, as on a login screen; returns the account's details. */
    static AccountSettingsModel logInAs(Context context, String user) throws Exception {
        RestfulHttpSyncRequest<AccountSettingsModel, AccountParser> auth = new RestfulHttpSyncRequest<AccountSettingsModel, AccountParser>(
                ServerConfig.getAuthUrl(), ApiRequestBuilder.authenticateParams(user, "secret1"), new AccountParser());
        if (auth.execute() != 0) {
            throw new AssertionError("login of " + user);
        }
        SessionManager.INSTANCE.saveAccountSession(context, user, "secret1", auth.getResult());
        AccountManager.INSTANCE.loadSession(context);
        return auth.getResult();
    }

    /** Another user on this phone: the database is reset as on logout and opened as on login. */
    static void emptyDatabase(Context context) throws Exception {
        // Loads that screens started on the old database end first (screens of earlier tests too).
        Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
        field.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor loads = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
        do {
            Thread.sleep(20);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        } while (loads.getActiveCount() > 0 || !loads.getQueue().isEmpty());
        com.belrorix.voxox.internal.database.DatabaseManager.INSTANCE.resetDatabase(context);
        com.belrorix.voxox.internal.database.DatabaseManager.INSTANCE.initializeDatabase(context);
    }

    /** Runs the intent services the app started, in order, as the system would. */
    @SuppressWarnings("unchecked")
    static void runServices(Application app) throws Exception {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (android.app.IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<android.app.IntentService>) type, intent).create().handleIntent();
            }
        }
    }

    /** A loopback admin entry of the API replacement: what the real service does by itself. */
    static void admin(String name, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://rest.service.example/admin/" + name).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        if (c.getResponseCode() != 200) {
            throw new AssertionError("admin " + name + ": " + c.getResponseCode());
        }
    }
}
