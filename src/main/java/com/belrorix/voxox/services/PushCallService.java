/*
 * A started service that follows one push-announced call at a time. Commands come in as intents
 * whose action maps to a PushCallAction; an incoming call stores its SIP session and ring time,
 * then opens the call screen, which later asks for the ring. The PushCallNotifier rings and arms a
 * timeout; manual stops, missed calls, hang-ups and logout end the ring, and the last three also
 * clear the call and stop the service. A local logout broadcast is also received for as long as
 * the service lives.
 */
package com.belrorix.voxox.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.csipsimple.api.SipCallSession;
import com.belrorix.voxox.external.ia.receivers.CommunicationBroadcastReceiver;
import com.belrorix.voxox.internal.NotificationHelper;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.receivers.PushCallBroadcastReceiver;
import com.belrorix.voxox.utils.Ringer;

/**
 * Carries an incoming call announced by a push: opens the call screen for it, rings while the
 * screen asks, stops ringing when the user acts, the server says so or the ring time runs out (the
 * call screen is then told through the local broadcast pushStopRing and reports the call missed),
 * and clears everything on logout. Commands arrive as intents whose action names a PushCallAction.
 */
public class PushCallService extends Service {

    private static final String ACTION_PREFIX = "com.belrorix.voxox.services.PushCallService.";
    /**
     * Extras use this prefix, unlike actions, so senders must name extras under it.
     */
    private static final String EXTRA_PREFIX = "com.belrorix.voxox.services.GcmIntentService.";
    /**
     * Ring time in milliseconds when the push gives none or an unparsable one.
     */
    private static final int DEFAULT_RING_MILLIS = 30000;

    public enum PushCallAction {
        INCOMING_CALL("sipCallNotificationReceived"),
        START_RING("pushStartRing"),
        STOP_RING("pushStopRing"),
        TAKE_CALL("userTakeCall"),
        HANGUP("userHangup"),
        CLEAR_CALL("userClearCall"),
        IGNORE("userIgnore"),
        MISSED_CALL("userMissedCall"),
        LOGOUT("logout");

        private final String action;

        PushCallAction(String action) {
            // START_RING, for example, maps to ACTION_PREFIX followed by "pushStartRing".
            this.action = ACTION_PREFIX + action;
        }

        static PushCallAction fromAction(String action) {
            for (PushCallAction value : values()) {
                if (value.action.equals(action)) {
                    return value;
                }
            }
            // Unknown or null actions give null, and onStartCommand then does nothing for them.
            return null;
        }
    }

    private PushCallNotifier notifier;
    private LogoutReceiver logoutReceiver;
    private SipCallSession pushCall;
    /**
     * Set by each incoming call and read when ringing starts; it persists until the next incoming
     * call.
     */
    private int ringMillis = DEFAULT_RING_MILLIS;

    /**
     * Hands the intent to the service, starting it if needed.
     */
    public static void sendCommand(Intent intent) {
        // Uses the application instance, so callers need no context of their own.
        Context context = VoxoxApp.getInstance();
        intent.setClass(context, PushCallService.class);
        context.startService(intent);
    }

    public static void sendAction(Intent intent) {
        sendCommand(intent);
    }

    public static void handleIntent(Intent intent) {
        sendCommand(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new PushCallNotifier();
        logoutReceiver = new LogoutReceiver(this);
        // Registered for the service's whole life and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
                new IntentFilter("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        // Stops any ring and its pending timeout so neither outlives the service.
        notifier.stopRing();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            PushCallAction action = PushCallAction.fromAction(intent.getAction());
            if (PushCallAction.INCOMING_CALL == action) {
                // Read before the action runs, so openCallScreen sees the new call.
                readIncomingCall(intent);
            }
            if (action != null) {
                doPushCallAction(action);
            }
            // Releases the wake lock when the intent came through PushCallBroadcastReceiver.
            PushCallBroadcastReceiver.completeWakefulIntent(intent);
        }
        // If the process is killed, the service is not restarted; the call state lives only in
        // memory.
        return START_NOT_STICKY;
    }

    private void readIncomingCall(Intent intent) {
        String uri = intent.getStringExtra(EXTRA_PREFIX + "pushCallUri");
        // Replaces any earlier push call.
        pushCall = new SipCallSession();
        // Not a SIP call yet; the call screen acts only on a call with a valid id (not -1)
        pushCall.callId = 0;
        pushCall.callState = 2;
        pushCall.incoming = true;
        pushCall.remoteContact = uri;
        pushCall.listenerId = intent.getStringExtra(EXTRA_PREFIX + "pushCallHttpListenerId");
        pushCall.callStart = System.currentTimeMillis();
        try {
            // A missing extra makes parseInt(null) throw NumberFormatException too: "45000" rings
            // 45000 ms, while a missing value or "abc" rings 30000 ms.
            ringMillis = Integer.parseInt(intent.getStringExtra(EXTRA_PREFIX + "ringDuration"));
        } catch (NumberFormatException e) {
            ringMillis = DEFAULT_RING_MILLIS;
        }
    }

    void doPushCallAction(PushCallAction action) {
        switch (action) {
            case INCOMING_CALL:
                openCallScreen();
                break;
            case START_RING:
                notifier.startRing();
                break;
            case STOP_RING:
                // Stops at once and runs the same step the timeout would have run.
                notifier.ringTimeUp();
                break;
            case TAKE_CALL:
            // Only the ring stops; the call is kept and the service keeps running.
            case IGNORE:
                notifier.stopRing();
                break;
            case MISSED_CALL:
                notifier.stopRing();
                // The missed-call notice appears only when pushCall.e() is non-empty; the call is
                // ended either way.
                if (pushCall != null && !TextUtils.isEmpty(pushCall.e())) {
                    new NotificationHelper().showMissedCall(this, pushCall);
                }
                endCall();
                break;
            case HANGUP:
            case CLEAR_CALL:
            case LOGOUT:
                notifier.stopRing();
                endCall();
                break;
        }
    }

    private void endCall() {
        new NotificationHelper().cancelOngoingCallNotification();
        pushCall = null;
        // The next command starts the service again and runs onCreate anew.
        stopSelf();
    }

    /**
     * The call screen shows the ongoing-call notification and asks for the ring itself.
     */
    private void openCallScreen() {
        // Nothing opens without a call or when pushCall.e() is empty.
        if (pushCall == null || TextUtils.isEmpty(pushCall.e())) {
            return;
        }
        Intent callActivity = new Intent("com.csipsimple.phone.action.INCALL");
        callActivity.setPackage(getPackageName());
        // NEW_TASK is required to start an activity from a service; SINGLE_TOP reuses the call
        // screen when it is already on top.
        callActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        callActivity.putExtra("call_info", pushCall);
        callActivity.putExtra(EXTRA_PREFIX + "pushCallNotificationReceived", true);
        // "sip:100@host" becomes "pushcall100@host".
        callActivity.putExtra("call_target", pushCall.e().replace("sip:", "pushcall"));
        callActivity.putExtra(EXTRA_PREFIX + "pushCallHttpListenerId", pushCall.b());
        startActivity(callActivity);
        // The external harness, when it waits to answer, takes the pushed call from here
        if (CommunicationBroadcastReceiver.isCallInProgress() && CommunicationBroadcastReceiver.getCallAction() == CommunicationBroadcastReceiver.CallAction.ANSWER_CALL) {
            // The broadcast copies every extra of the call-screen intent.
            sendBroadcast(new Intent("com.belrorix.voxox.external.ia.ACTION_INCOMING_CALL").setPackage(getPackageName()).putExtras(callActivity));
        }
    }

    /**
     * Rings for the push call's ring time, then tells the call screen to stop.
     */
    class PushCallNotifier {
        /**
         * Bound to the looper of the thread that builds the notifier in onCreate, so the timeout
         * runs there.
         */
        private final Handler handler = new Handler();
        /**
         * One instance, so removeCallbacks can find and cancel it.
         */
        private final StopRingRunnable stopRing = new StopRingRunnable(this);
        private Ringer ringer;

        void startRing() {
            if (ringer == null) {
                ringer = new Ringer(PushCallService.this);
            }
            ringer.ringAsync("", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
            // Cancelled before posting, so a second startRing restarts the timeout instead of
            // adding another.
            handler.removeCallbacks(stopRing);
            handler.postDelayed(stopRing, ringMillis);
        }

        void stopRing() {
            // Cancels the pending timeout so it cannot fire after a manual stop.
            handler.removeCallbacks(stopRing);
            if (ringer != null) {
                ringer.stopRing2();
            }
        }

        /**
         * Ends the ring now, as if its time had run out.
         */
        void ringTimeUp() {
            stopRing();
            // Runs on the calling thread after the scheduled copy was cancelled, so the
            // end-of-ring step happens exactly once.
            stopRing.run();
        }
    }
}
