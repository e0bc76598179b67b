package com.belrorix.voxox.calls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Shared steps of the calls tests: a logged-in user with a SIP account, and the SIP service
 * stand-in running and bound the way the app binds it.
 */
final class Calls {

    /** A plain host for the fragments under test. */
    public static class Host extends SherlockFragmentActivity {
    }

    private Calls() {
    }

    /** Logs a user in and provisions the SIP account through the app's SipManager. */
    static void logIn(Application app) throws Exception {
        AccountSettingsModel account = new AccountSettingsModel();
        account.setCompanyUserId("1001");
        account.setVoxoxId("42");
        account.setKey("user-key");
        account.setDid("15550001111");
        account.setSipUsername("15550001111");
        account.setSipPassword("sip-secret");
        account.setSipIp("sip.service.example");
        SessionManager.INSTANCE.saveAccountSession(app, "alice", "15550001111", account);
        // SipManager is one instance for the whole run: its throttle and cached account start over
        allowNextCall();
        Field accountId = SipManager.class.getDeclaredField("cachedAccountId");
        accountId.setAccessible(true);
        accountId.set(SipManager.INSTANCE, -1);
        SipManager.INSTANCE.applyProfileMode(SipManager.ProfileMode.CREATE_NEW);
    }

    /**
     * SipManager refuses a call within 2.5 s of the last attempt, on the wall clock; a test that
     * places a second call clears the last attempt's time.
     */
    static void allowNextCall() throws Exception {
        Field throttle = SipManager.class.getDeclaredField("lastCallTimestamp");
        throttle.setAccessible(true);
        throttle.set(SipManager.INSTANCE, 0L);
    }

    /** Creates the SIP service and lets every bindService reach it. */
    static ServiceController<SipService> sip(Application app) {
        ServiceController<SipService> controller = Robolectric.buildService(SipService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class),
                controller.get().onBind(new Intent("com.csipsimple.service.SipService")));
        return controller;
    }

    static ISipService binder(ServiceController<SipService> sip) {
        return ISipService.Stub.asInterface(sip.get().onBind(new Intent()));
    }

    /** Runs the start intents the app sent to the SIP service. */
    static void runStarts(Application app, ServiceController<SipService> sip) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && !SipService.class.getName().equals(started.getComponent().getClassName())) {
                continue;
            }
            if (started.getComponent() == null && !"com.csipsimple.service.SipService".equals(started.getAction())) {
                continue;
            }
            sip.get().onStartCommand(started, 0, 1);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        return ((android.widget.TextView) toast.getView().findViewById(com.voicepass.R.id.text_toast_custom)).getText().toString();
    }

    static SipCallSession onlyCall(ISipService binder) throws Exception {
        SipCallSession[] calls = binder.getCalls();
        if (calls.length != 1) {
            throw new AssertionError("calls: " + calls.length);
        }
        return calls[0];
    }

    /** An incoming call arrives at the SIP service. */
    static void incoming(Application app, ServiceController<SipService> sip, String remote) {
        Intent intent = new Intent(SipService.ACTION_INCOMING_CALL);
        intent.putExtra("remote", remote);
        intent.putExtra("httpListenerId", "listener-7");
        sip.get().onStartCommand(intent, 0, 2);
        idle();
    }
}
