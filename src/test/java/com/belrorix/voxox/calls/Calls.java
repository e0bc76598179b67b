package com.belrorix.voxox.calls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.services.PushCallService;
import com.belrorix.voxox.services.XmppService;
import com.belrorix.voxox.ui.calls.InCallActivity;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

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

    private static ServiceController<PushCallService> pushService;

    private Calls() {
    }

    /** Logs a user in and provisions the SIP account through the app's SipManager. */
    static void logIn(Application app) throws Exception {
        // the database helper is one for the whole run: each test starts from a new one
        Field db = Class.forName("com.belrorix.voxox.internal.database.DatabaseHelper").getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        AccountSettingsModel account = new AccountSettingsModel();
        account.setCompanyUserId("1001");
        account.setVoxoxId("42");
        account.setKey("user-key");
        account.setDid("15550001111");
        account.setSipUsername("15550001111");
        account.setSipPassword("sip-secret");
        account.setSipIp("sip.service.example");
        SessionManager.INSTANCE.saveAccountSession(app, "alice", "15550001111", account);
        provisionSip();
    }

    /**
     * Signs up and logs in an account of the API stand-in (stubs/servers.sh start; run with the
     * JVM flags it writes) with its SIP account; the running SIP service registers it.
     */
    static String serverLogIn(Application app, ServiceController<SipService> sip) throws Exception {
        String user = com.belrorix.voxox.prefs.ApiAccount.logIn(app);
        com.belrorix.voxox.internal.database.DatabaseManager.INSTANCE.initializeDatabase(app);
        provisionSip();
        sip.get().onStartCommand(new Intent("com.csipsimple.service.SipService"), 0, 1);
        idle();
        return user;
    }

    private static void provisionSip() throws Exception {
        pushService = null;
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

    /** Runs the start intents the app sent to the SIP service and to PushCallService. */
    static void runStarts(Application app, ServiceController<SipService> sip) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && PushCallService.class.getName().equals(started.getComponent().getClassName())) {
                if (pushService == null) {
                    pushService = Robolectric.buildService(PushCallService.class).create();
                }
                pushService.withIntent(started).startCommand(0, 1);
                continue;
            }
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

    /** Runs the main looper until the condition holds, with the background tasks beside it. */
    static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits until the AsyncTasks the app started so far (one at a time, in order) are done. */
    static void awaitTasks() throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(20, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new AssertionError("background tasks still running");
        }
        idle();
    }

    /** A loopback admin entry of the API stand-in: what the real service does by itself. */
    static void admin(String name, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://rest.service.example/admin/" + name).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        if (c.getResponseCode() != 200) {
            throw new AssertionError("admin " + name + ": " + c.getResponseCode());
        }
    }

    /** Logs the app in to the XMPP stand-in through XmppService, as after a login on a network. */
    static ServiceController<XmppService> xmpp(Application app) throws Exception {
        final ServiceController<XmppService> xmpp = Robolectric.buildService(XmppService.class).create();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        await("XMPP login", () -> xmpp.get().getXmppManager().isLoggedIn());
        return xmpp;
    }

    /**
     * A call to the user from a number, as the real service places it: the router's push over XMPP
     * reaches PushCallService, which opens the call screen.
     */
    static ActivityController<InCallActivity> ring(Application app, ServiceController<SipService> sip, String user, String from) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        admin("incomingCall", "{\"to\": \"" + user + "\", \"from\": \"" + from + "\"}");
        await("the pushed call", () -> {
            runStarts(app, sip);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent pushed = shadowOf(app).getNextStartedActivity();
        if (!pushed.getBooleanExtra("com.belrorix.voxox.services.GcmIntentService.pushCallNotificationReceived", false)) {
            throw new AssertionError("not the pushed call: " + pushed);
        }
        ActivityController<InCallActivity> screen = Robolectric.buildActivity(InCallActivity.class, pushed).setup();
        runStarts(app, sip);
        return screen;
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
