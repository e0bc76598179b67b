package com.belrorix.voxox.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * Calling the contact from the conversation goes through the SIP service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belrorix.voxox.data.TestApp.class)
public class CallFromThreadTest {
    private Application app;
    private ServiceController<SipService> sip;

    @Before
    public void setUp() throws Exception {
        Fixtures.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        AccountSettingsModel account = new AccountSettingsModel();
        account.setCompanyUserId("1001");
        account.setVoxoxId(Fixtures.USER_ID);
        account.setKey("user-key");
        account.setDid("15550001111");
        account.setSipUsername("15550001111");
        account.setSipPassword("sip-secret");
        account.setSipIp("sip.service.example");
        SessionManager.INSTANCE.saveAccountSession(app, "alice", "15550001111", account);
        com.belrorix.voxox.utils.AnalyticsTracker.init(app);
        // SipManager is one instance for the run: its call throttle and cached account start over.
        Field throttle = SipManager.class.getDeclaredField("lastCallTimestamp");
        throttle.setAccessible(true);
        throttle.set(SipManager.INSTANCE, 0L);
        Field accountId = SipManager.class.getDeclaredField("cachedAccountId");
        accountId.setAccessible(true);
        accountId.set(SipManager.INSTANCE, -1);
        SipManager.INSTANCE.applyProfileMode(SipManager.ProfileMode.CREATE_NEW);
        // LocalBroadcastManager is one instance for the run: SIP_START_COMPLETE receivers that
        // earlier tests' screens left registered would place their own calls.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Fixtures.xmppService(app);
        sip = Robolectric.buildService(SipService.class).create();
        Intent bind = new Intent("com.csipsimple.service.SipService");
        bind.setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SipService.class), sip.get().onBind(bind));
    }

    private UniversalMessagingActivity openThread() {
        Intent intent = new Intent(app, UniversalMessagingActivity.class);
        intent.putExtra("ContactPhoneNumber", "5145550123");
        return Robolectric.buildActivity(UniversalMessagingActivity.class, intent).setup().get();
    }

    @Test
    public void callTheContactFromTheConversation() throws Exception {
        UniversalMessagingActivity thread = openThread();
        thread.onOptionsItemSelected(Screens.menuItem(R.id.universalMessages_call));

        // The app starts the SIP service, which answers with SIP_START_COMPLETE.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if ("com.csipsimple.service.SipService".equals(started.getAction())) {
                sip.get().onStartCommand(started, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        ISipService service = ISipService.Stub.asInterface(sip.get().onBind(new Intent()));
        SipCallSession[] calls = service.getCalls();
        assertEquals(1, calls.length);
        assertTrue(calls[0].getRemoteContact(), calls[0].getRemoteContact().contains("5145550123"));
    }
}
