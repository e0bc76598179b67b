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

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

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
}
