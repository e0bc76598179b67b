/*
 * Helpers for the call tests, built on Fixtures. provisionSip resets SipManager's process-wide
 * throttle and cached account id and then creates a profile, so logIn and serverLogIn each leave a
 * fresh SIP account. sip() creates SipService and routes every bindService to its binder, and
 * start() delivers the start command. Service starts the app requests are only recorded until
 * runStarts drains them: PushCallService starts go to one lazily built controller, and SipService
 * starts go to the given service. ring drives a pushed incoming call through the admin entry until
 * the call screen opens.
 */
package com.belrorix.voxox.calls;

import static com.belrorix.voxox.Fixtures.admin;
import static com.belrorix.voxox.Fixtures.await;
import static com.belrorix.voxox.Fixtures.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.services.PushCallService;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.calls.InCallActivity;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;
import com.voicepass.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

/**
 * Shared steps of the calls tests: a logged-in user with a SIP account, and the SIP service
 * stand-in running and bound the way the app binds it.
 */
public final class Calls {

    /**
     * Built by runStarts on the first PushCallService start and reused, so later starts reach the
     * same instance. provisionSip clears it on every login.
     */
    private static ServiceController<PushCallService> pushService;

    private Calls() {
    }

    /** Logs a user in and provisions the SIP account through the app's SipManager. */
    public static void logIn(Application app) throws Exception {
        Fixtures.logIn(app);
        provisionSip();
    }

    /**
     * Signs up and logs in an account of the API stand-in (stubs/servers.sh start; run with the
     * JVM flags it writes) with its SIP account; the running SIP service registers it.
     */
    static String serverLogIn(Application app, ServiceController<SipService> sip) throws Exception {
        // Creates, verifies and logs in the account first. The SIP profile is then created for it,
        // and the start command makes the running service register it.
        String user = Fixtures.newAccount(app);
        provisionSip();
        start(sip);
        idle();
        return user;
    }

    private static void provisionSip() throws Exception {
        // Order: drop the push controller, clear the throttle and the cached id, then create the
        // profile. Each login therefore starts from the same SipManager state.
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
        // 0L puts the last attempt far in the past, so the next call passes the 2.5 s check.
        throttle.set(SipManager.INSTANCE, 0L);
    }

    /** Creates the SIP service and lets every bindService reach it. */
    public static ServiceController<SipService> sip(Application app) {
        ServiceController<SipService> controller = Robolectric.buildService(SipService.class).create();
        // Matches by component name, so any bindService to SipService gets this binder, whatever
        // the intent's action.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class),
                controller.get().onBind(new Intent("com.csipsimple.service.SipService")));
        return controller;
    }

    /** The SIP service starts as the app starts it after login: the account registers. */
    static ServiceController<SipService> start(ServiceController<SipService> sip) {
        // Calling onStartCommand directly bypasses Robolectric's started-service queue; flags are
        // 0 and startId is 1.
        sip.get().onStartCommand(new Intent("com.csipsimple.service.SipService"), 0, 1);
        return sip;
    }

    public static ISipService binder(ServiceController<SipService> sip) {
        // asInterface on a binder from the same process returns the service's own implementation,
        // so calls run on the test thread.
        return ISipService.Stub.asInterface(sip.get().onBind(new Intent()));
    }

    /** Runs the start intents the app sent to the SIP service and to PushCallService. */
    public static void runStarts(Application app, ServiceController<SipService> sip) {
        Intent started;
        // Drains the recorded starts. PushCallService starts go to the shared controller. Other
        // explicit components are skipped. Implicit intents run only with the SipService action.
        // Everything left reaches SipService.onStartCommand.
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

    /**
     * A call to the user from a number, as the real service places it: the router's push over XMPP
     * reaches PushCallService, which opens the call screen.
     */
    static ActivityController<InCallActivity> ring(Application app, ServiceController<SipService> sip, String user, String from) throws Exception {
        // Cleared so that the first activity seen afterwards comes from this call.
        shadowOf(app).clearNextStartedActivities();
        admin("incomingCall", "{\"to\": \"" + user + "\", \"from\": \"" + from + "\"}");
        // Each poll drains service starts, because the push reaches PushCallService through them,
        // and then checks whether an activity was started. The limit is 20 s.
        await(() -> {
            runStarts(app, sip);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent pushed = shadowOf(app).getNextStartedActivity();
        // The extra proves that the screen was opened by the push path and not by some other
        // start.
        if (!pushed.getBooleanExtra("com.belrorix.voxox.services.GcmIntentService.pushCallNotificationReceived", false)) {
            throw new AssertionError("not the pushed call: " + pushed);
        }
        ActivityController<InCallActivity> screen = Robolectric.buildActivity(InCallActivity.class, pushed).setup();
        // Runs the service starts that opening the call screen produced.
        runStarts(app, sip);
        return screen;
    }

    /** The call screen as PushCallService opens it for a pushed call. */
    static Intent pushedCall() {
        SipCallSession call = new SipCallSession();
        call.callState = 2;
        call.incoming = true;
        call.remoteContact = "sip:15557654321@sip.service.example";
        call.callId = 0;
        call.listenerId = "listener-9";
        // The listener id is set both on the session and as an extra, so the two agree.
        return new Intent("com.csipsimple.phone.action.INCALL").putExtra("call_info", call)
                .putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallNotificationReceived", true)
                .putExtra("call_target", "pushcall15557654321@sip.service.example")
                .putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallHttpListenerId", call.listenerId);
    }

    /** The tabs, opened at the recent calls. */
    static VoxoxTabsActivity callsTab(Application app) {
        return Robolectric.buildActivity(VoxoxTabsActivity.class,
                new Intent(app, VoxoxTabsActivity.class).putExtra("startTab", R.id.recent_calls_all)).setup().get();
    }

    /** The recent calls list once its loader has delivered that many rows. */
    static ListView list(VoxoxTabsActivity tabs, int rows) throws Exception {
        ListView list = (ListView) tabs.findViewById(android.R.id.list);
        // Waits for exactly that many rows; a list with a different count keeps polling until the
        // 20 s limit.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    public static SipCallSession onlyCall(ISipService binder) throws Exception {
        SipCallSession[] calls = binder.getCalls();
        // Fails unless exactly one call session exists.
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
        // Uses startId 2, distinct from start()'s 1, and a fixed listener id.
        sip.get().onStartCommand(intent, 0, 2);
        idle();
    }
}
