package com.belrorix.voxox.ui.calls;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.csipsimple.api.MediaState;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.NotificationHelper;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.Message2.Direction;
import com.belrorix.voxox.internal.datatypes.NameValuePair2;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.services.PushCallService;
import com.belrorix.voxox.ui.helpers.AvatarHelper;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.CrashCallbackRegistry;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.loader.impl.AccountLoadTask;
import com.belrorix.voxox.utils.sip.DialpadFeedback;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class InCallActivity extends SherlockFragmentActivity implements SensorEventListener, DtmfDialogFragment.DtmfListener, CallActionListener {
    private static String callTarget;
    static String conferenceNumber;
    static boolean conferenceMode;
    private static String pushListenerId;
    private View waitingControls;
    private Chronometer waitingTimer;
    View recordingView;
    private Chronometer recordingTimer;
    private InCallAnswerControls answerControls;
    private InCallInfoGrid callsGrid;
    private AlertDialog infoDialog;
    private int orientation;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private CallCardAdapter callAdapter;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private int releaseFlags = 0;

    InCallCard callCard;
    private SurfaceView videoView;
    com.csipsimple.api.b_2 sipService;
    private HeadsetReceiver headsetReceiver;
    private BroadcastReceiver screenReceiver;
    boolean tasksSuppressed;
    private BroadcastReceiver pushStopReceiver;
    private DialpadFeedback audioRouter;

    Object sessionLock = new Object();
    SipCallSession[] sessions;
    static boolean pushCallReceived;
    SipCallSession pushCallSession;
    private Timer quitTimer;

    boolean keypadDialed;
    DtmfDialogFragment dialogFragment;
    private final CrashCallbackRegistry callbackRegistry = new CrashCallbackRegistry();
    private final BroadcastReceiver logoutReceiver = new LogoutReceiver(this);
    private AsyncTask<Void, Void, Boolean> acceptTask;
    private AsyncTask<Void, Void, Boolean> declineTask;
    private AsyncTask<Void, Void, Boolean> quickReplyTask;

    int pendingAction;
    boolean videoRequested;
    AsyncTask<Void, Void, Boolean> videoTask;

	MediaState mediaState;
    String conferenceTitle;
    boolean keyVolumeEnabled = false;

    private ServiceConnection sipConnection = new SipServiceConnection(this);
	private BroadcastReceiver callReceiver = new CallStateReceiver(this);

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPushStopReceiver();

        //Keep screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.in_call_main);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

		Intent intent = getIntent();
        SipCallSession call = intent.getParcelableExtra("call_info");
        pushCallReceived = intent.getBooleanExtra("com.belrorix.voxox.services.GcmIntentService.pushCallNotificationReceived", false);
        pushListenerId = intent.getStringExtra("com.belrorix.voxox.services.GcmIntentService.pushCallHttpListenerId");
        callTarget = intent.getStringExtra("call_target");
        if(pushCallReceived) {
            NotificationHelper helper = new NotificationHelper();
            helper.showOngoingCall(this, call, pushListenerId);
            PushCallService.sendAction(new Intent("com.belrorix.voxox.services.PushCallService.pushStartRing"));
        }

        synchronized (sessionLock) {
            sessions = new SipCallSession[1];
            sessions[0] = call;
        }
		bindService(new Intent(this, SipService.class), sipConnection, Context.BIND_AUTO_CREATE);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        updateProximityMode();

        takeKeyEvents(true);
        answerControls = (InCallAnswerControls) findViewById(R.id.inCallAnswerControls);

        waitingControls = findViewById(R.id.inCallWaitingControls);
        waitingControls.setOnClickListener(new EndCallClickListener(this));

        callsGrid = (InCallInfoGrid) findViewById(R.id.activeCallsGrid);
        answerControls.setOnTriggerListener(this);
        if(callAdapter == null) {
            callAdapter = new CallCardAdapter(true);
        }
        callsGrid.setAdapter(callAdapter);

        recordingView = findViewById(R.id.inCallRecording);
        recordingTimer = (Chronometer) findViewById(R.id.InCallRecording_Timer);

        registerReceiver(callReceiver, new IntentFilter("com.csipsimple.service.CALL_CHANGED"));
        registerReceiver(callReceiver, new IntentFilter("com.csipsimple.service.MEDIA_CHANGED"));
        registerReceiver(callReceiver, new IntentFilter("com.csipsimple.service.SHOW_SAS"));

		headsetReceiver = new HeadsetReceiver();
        audioRouter = new DialpadFeedback(this, true);

        this.setRequestedOrientation(1);
        if(quitTimer == null) {
            quitTimer = new Timer("Quit-timer");
        }
        answerControls.updateControls(call, false);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver();
        registerReceiver(screenReceiver, filter);
        callbackRegistry.addCallback(new InCallCallback(this));
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter1);
    }

	@Override
	protected void onResume() {
		super.onResume();
        audioRouter.start2();
		IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, headsetFilter);
        runOnUiThread(new CallStateUpdater());
	}

	@Override
	protected void onPause() {
		super.onPause();
        audioRouter.stop();
		unregisterReceiver(headsetReceiver);
	}

	@Override
	protected void onDestroy() {
        if(infoDialog != null) {
            infoDialog.dismiss();
        }
        if(quitTimer != null) {
            quitTimer.cancel();
            quitTimer.purge();
            quitTimer = null;
        }
        try {
			unbindService(sipConnection);
		} catch (Exception e) {
			// Just ignore that
		}
		sipService = null;
		releaseWakeLock();
        try {
            unregisterReceiver(callReceiver);
        } catch (IllegalArgumentException e) {
            //Ignore
        }
        if(callsGrid != null) {
            callsGrid.cleanup();
        }
        unregisterReceiver(screenReceiver);
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance())
                .unregisterReceiver(pushStopReceiver);
        callbackRegistry.clearCallbacks();
        if(sensorManager != null) sensorManager.unregisterListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);

        super.onDestroy();
	}

    @Override
    protected void onNewIntent(Intent newIntent) {
        setIntent(newIntent);
        super.onNewIntent(newIntent);
        if(pushCallSession == null && newIntent.getBooleanExtra("com.belrorix.voxox.services.GcmIntentService.pushCallNotificationReceived", false)) {
            handlePushCallIntent(newIntent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.setVisibility(View.GONE);
        }
        runOnUiThread(new CallStateUpdater());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the call screen is shown
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String id;
        long longId;
        SipCallSession activeSession;

        switch(requestCode) {
            case 0:
                if(resultCode == Activity.RESULT_OK && sipService != null) {
                    String newCall = data.getStringExtra("android.intent.extra.PHONE_NUMBER");
                    int callId = data.getIntExtra("call_id", -1);
                    if(callId != -1) {
                        try {
                            sipService.a(callId, newCall);
                        } catch (RemoteException error) {}
                    }
                }
                break;
            case 1:
                if(resultCode == Activity.RESULT_OK && sipService != null) {
                    id = data.getStringExtra("android.intent.extra.PHONE_NUMBER");
                    longId = data.getLongExtra("id", -1);
                    if(longId != -1) {
                        try {
                            sipService.a(id, (int)longId);
                        } catch (RemoteException error) {}
                    }
                }
                break;
            case 100:
                if(Activity.RESULT_OK == resultCode && data != null & sipService != null) {
                    if (data.hasExtra("phoneNumber")) {
                        activeSession = pickActiveSession();
                        if(activeSession != null) {
                            try {
                                sipService.b(activeSession.a());
                            } catch (RemoteException error) {}
                        }
                        String e = data.getStringExtra("phoneNumber");
                        AnalyticsTracker.getInstance().startCall(false, e, AnalyticsTracker.CallSource.KEYPAD);
                        keypadDialed = true;
                        SipManager.INSTANCE.placeCallOrRetry(sipService, e, true);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    final SipCallSession pickActiveSession() {
        SipCallSession result = null;
        if(sessions != null) {
            for(SipCallSession session : sessions) {
                result = pickBetterSession(session, result);
            }
        }
        return result;
    }

    private SipCallSession pickBetterSession(SipCallSession source, SipCallSession target) {
        if(source != null) {
            if(target == null) {
                target = source;
            } else if(!source.o()) {
                if(target.o()) {
                    target = source;
                } else if(!source.l()) {
                    if(target.l()) {
                        target = source;
                    } else if(source.n()) {
                        target = source;
                    } else if(!target.n() && source.u() <= target.u()) {
                        target = source;
                    }
                }
            }
        }
        return target;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if( !supportsWakeLock() ) {
        float distance = event.values[0];
        boolean close = (distance >= 0.0D && distance < 5.0F && distance < event.sensor.getMaximumRange());
        if( com.csipsimple.api.e.b(this, "invert_proximity_sensor") ) {
            close = !close;
        }
        if( allCallsConnected() && close ) {
            setBlackOut(true);
        }
        else {
            setBlackOut(false);
        }
    }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void setBlackOut(boolean active) {
        View blackout = findViewById(R.id.InCallBlackOut);
        if( blackout != null ) {
            if( active ) {
                blackout.setVisibility(View.VISIBLE);
                blackout.setOnTouchListener(new TouchBlockListener(this));
                blackout.setKeepScreenOn(false);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                lp.screenBrightness = 0.0f;
                lp.buttonBrightness = 0.0f;
                getWindow().setAttributes(lp);
            }
            else {
                blackout.setVisibility(View.GONE);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = -1.0f;
                lp.buttonBrightness = -1.0f;
                getWindow().setAttributes(lp);
            }
        }
	}

    private boolean hasSingleWaitingCall(ArrayList<SipCallSession> activeCalls) {
        boolean hasSingle;
        int waitingCount = 0;
        for(SipCallSession session : activeCalls) {
            if(session.c() == 5) {
                if(session.d() == 1) {
                    waitingCount++;
                }
            }
        }
        hasSingle = waitingCount == 1;
        return hasSingle;
    }

    synchronized private void finishWithDelay() {
        releaseWakeLock();
        callsGrid.setVisibility(View.VISIBLE);
        if(quitTimer != null) {
            quitTimer.schedule(new QuitTimerTask(), 3000);
        }
        else {
            new NotificationHelper().cancelOngoingCallNotification();
            finish();
        }
    }

    private void showDialog(int callId, TextView t, TextView t1, long base) {
        dialogFragment = DtmfDialogFragment.newInstance(callId, t, t1, base);
        dialogFragment.setCallback(this);
        dialogFragment.setSession(pickActiveSession());
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onDtmfDigit(int callId, int digitResId, int digit) {
        if(sipService != null && callId != -1) {
            try {
                sipService.d(callId, digitResId);
                audioRouter.playDtmf(digit);
            } catch (RemoteException error) {}
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch(keyCode) {
            case 5:
            case 6:
                result = answerControls.onKeyDown(keyCode, event);
                break;
            case 24:
            case 25:
                int direction = AudioManager.ADJUST_LOWER;
                if(keyCode == 24) direction = AudioManager.ADJUST_RAISE;
                SipCallSession session = pickActiveSession();
                if(session != null) {
                    if(sipService != null && keyVolumeEnabled) {
                        try {
                            sipService.a(session, direction, 1);
                        } catch ( RemoteException error) {}
                    }
                    result = true;
                    break;
                }
                // Without a call the key goes to the default handling
            default:
                result = super.onKeyDown(keyCode, event);
                break;
            case 84:
                result = true;
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        switch(keyCode) {
            case 5:
            case 84:
            case 24:
            case 25:
                result = true;
                break;
            case 6:
                result = answerControls.onKeyDown(keyCode, event);
                break;
            default:
                result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    private void registerPushStopReceiver() {
        pushStopReceiver = new PushStopRingReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrorix.voxox.services.PushCallService.pushStopRing");
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance())
                .registerReceiver(pushStopReceiver, filter);
    }

    @Override
    public void onCallAction(int action, SipCallSession call, TextView t, TextView t1, long base, boolean add) {
        // These actions need a call with a valid id
        if((action != 2 &&
                action != 8 &&
                action != 1 &&
                action != 15 &&
                action != 16 &&
                action != 23 &&
                action != 19 &&
                action != 24 &&
                action != 25 &&
                action != 28 &&
                action != 9 &&
                action != 10 &&
                action != 22 &&
                action != 21) || (call != null && call.a() != -1)) {
                switch(action) {
                    case 1:
                        try {
                            cancelAnswerTask();
                            cancelVideoTask();
                            if(sipService != null) {
                                sipService.c(call.a(), 0);
                                PushCallService.sendAction(new Intent("com.belrorix.voxox.services.PushCallService.userHangup"));
                            }
                        } catch (RemoteException error) {}
                        break;
                    case 2:
                    case 4:
                        try {
                            if(sipService != null && !isTaskRunning()) {
                                SipCallSession p3 = getLastPendingCall();
                                answerCall(call, action == 4);
                                if(p3 != null && sipService != null) {
                                    sipService.c(p3.a(), 0);
                                }
                            }
                        } catch (RemoteException error) {}
                        break;
                    case 3:
                        if(call != null) {
                            String callNumber = pushCallReceived ? pushListenerId : call.b();
                            new AccountLoadTask(this, callNumber).execute();
                        }
                        break;
                    case 5:
                        sendMessageAndDecline(call, getString(R.string.menu_incall_answer_with_message_busy));
                        break;
                    case 6:
                        sendMessageAndDecline(call, getString(R.string.menu_incall_answer_with_message_meeting));
                        break;
                    case 7:
                        sendMessageAndDecline(call, getString(R.string.menu_incall_answer_with_message_cant_talk));
                        break;
                    case 8:
                        if(!isTaskRunning()) {
                            SipCallSession p1 = getLastPendingCall();
                            if(p1 != null) {
                                answerAndSwitch(call, p1);
                            } else {
                                declineCall(call);
                            }
                        }
                        break;
                    case 9:
                    case 10:
                        try {
                            if(sipService != null) {
                                sipService.a(action == 9);
                            }
                        } catch (RemoteException error) {}
                        break;
                    case 11:
                    case 12:
                        try {
                            if(sipService != null) {
                                sipService.c(action == 11);
                            }
                        } catch (RemoteException error) {}
                        break;
                    case 16:
                        if(sipService != null) {
                            toggleCall(call);
                        }
                        break;
                    case 29:
                        startActivityForResult(new Intent(this, SearchContactsActivity.class), 100);
                        break;
                    case 30:
                        startConference();
                        break;
                    case 31:
                        clearPushCall();
                        break;
                    case 13:
                    case 14:
                        try {
                            if(sipService != null) {
                                sipService.b(action == 13);
                            }
                        } catch (RemoteException error) {}
                        break;
                    case 23:
                        showDialog(call.a(), t, t1, base);
                        break;
                    case 17:
                        startActivity(new Intent(this, InCallMediaControl.class));
                        break;
                    case 21:
                    case 22:
                        if (!"FEATURE_ENABLED".equals(SessionManager.INSTANCE.getFeatureStatusTwo(VoxoxApp.getInstance()))) {
                            com.belrorix.voxox.utils.AppUtils.showToast(VoxoxApp.getInstance(), SessionManager.INSTANCE.getUpgradeMessageTwo(VoxoxApp.getInstance()), true);
                        } else if(sipService != null){
                            if(!videoRequested) {
                                videoRequested = true;
                                startVideoTask(pickActiveSession().b());
                            }
                        }
                        break;
                    case 24:
                    case 25:
                        try {
                            if(sipService != null) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("opt_call_video", action == 24);
                                sipService.a(call.a(), bundle);
                            }
                        } catch (RemoteException error) {}
                        break;
                    case 26:
                        try {
                            if(sipService != null) {
                                sipService.i(call.a());
                            }
                        } catch (RemoteException error) {}
                        break;
                    case 27:
                        try {
                            if(sipService != null) {
                                sipService.j(call.a());
                            }
                        } catch (RemoteException error) {}
                        break;
                    case 28:
                        if(sipService != null) {
                            SipManager.INSTANCE.fetchData(this, pickActiveSession().b(), new ConferenceResultCallback(this));
                        }
                        break;
                    case 15:
                        try {
                            if(sipService != null) {
                                if(infoDialog != null) {
                                    infoDialog.dismiss();
                                }
                                String message = sipService.d(call.a());
                                SpannableStringBuilder msgs = new SpannableStringBuilder();
                                AlertDialog.Builder bob = new AlertDialog.Builder(this);
                                msgs.append(message);
                                msgs.setSpan(new TextAppearanceSpan(this, android.R.style.TextAppearance_Small), 0, msgs.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                infoDialog = bob.setIcon(android.R.drawable.ic_dialog_info).setMessage(msgs)
                                        .setNeutralButton(R.string.ok, null).create();
                                infoDialog.show();
                            }
                        } catch (RemoteException error) {}
                        break;
                    default:
                        break;
                }
        }
    }

    void startRecordingTimer(SipCallSession call) {
        if(call != null) {
            recordingTimer = (Chronometer) recordingView.findViewById(R.id.InCallRecording_Timer);
            recordingTimer.setBase(SystemClock.elapsedRealtime());
            recordingTimer.start();
        }
    }

    final void stopRecordingTimer() {
        recordingTimer.stop();
    }

    private boolean allCallsConnected() {
        boolean result = false;
        if(mediaState == null || (!mediaState.d && !mediaState.c)) {
            if (sessions != null) {
                int filled = 0;
                boolean connected = true;
                for (SipCallSession session : sessions) {
                    if(session.s()) {
                        connected = false;
                        break;
                    }
                    if (!session.o()) {
                        int state = session.c();
                        connected &= state == 5 || state == 4 || state == 1 || (state == 3 && !session.f());
                        filled++;
                    }
                }
                if (filled != 0) {
                    result = connected;
                }
            }
        }
        return result;
    }

	public void onHeadsetChanged(boolean connected) {
	}

    private void answerCall(SipCallSession callSession, boolean quickReply) {
        String callNumber = null;
        boolean waiting = callSession.n();
        AnalyticsTracker.getInstance().startCall(true, "", AnalyticsTracker.CallSource.INCOMING);

        if(pushCallReceived) {
            if(callTarget != null && sessions != null) {
                callNumber = pushListenerId;
                PushCallService.sendAction(new Intent("com.belrorix.voxox.services.PushCallService.userTakeCall"));
                if(!SipManager.INSTANCE.connectIncomingCall2(sipService, callTarget)) {
                    if(pushCallSession != null) {
                        clearPushCall();
                    } else {
                        declineIncomingCall();
                    }
                    com.belrorix.voxox.utils.AppUtils.showToast(this, getString(R.string.error_answer_call_failed), true);
                    return;
                }
            }
        } else {
            callNumber = callSession.b();
            try {
                sipService.b(callSession.a(), 200);
            } catch (RemoteException error) {}
            if(waiting && sessions != null) {
                for(SipCallSession activeCard : sessions) {
                    if(5 == activeCard.c() && !activeCard.l()) {
                        if(activeCard.a() != callSession.a()) {
                            try {
                                sipService.b(activeCard.a());
                            } catch (RemoteException error) {}
                        }
                    }
                }
            }
        }
        if(!TextUtils.isEmpty(callNumber)) {
            if(quickReply) {
                startQuickReplyTask(callNumber);
            } else {
                startAnswerTask(callNumber);
            }
        }
    }

    private void answerAndSwitch(SipCallSession activeSession, SipCallSession pendingSession) {
        try {
            String match = pushCallReceived ? pushListenerId : activeSession.b();
            PushCallService.sendAction(new Intent("com.belrorix.voxox.services.PushCallService.userTakeCall"));
            SipManager.INSTANCE.connectIncomingCall2(sipService, callTarget);
            sipService.b(pendingSession.a());
            startAnswerTask(match);
            AnalyticsTracker.getInstance().trackCallWaiting();
        } catch (RemoteException error) {}
    }

    final void declineIncomingCall() {
        SipCallSession activeSession = pickActiveSession();
        if(activeSession != null && activeSession.n()) {
            declinePushCall2();
        }
    }

    private void sendMessageAndDecline(SipCallSession call, String message) {
        if(call != null) {
            com.belrorix.voxox.internal.datatypes.ChatMessage2 messString;
            com.belrorix.voxox.internal.datatypes.SmsMessage smsMessage;
            UniversalMessagingActivity.ConversationState state = new UniversalMessagingActivity.ConversationState();
            String remoteContact = call.e();
            if(!TextUtils.isEmpty(remoteContact)) {
                String phone = com.belrorix.voxox.utils.AppUtils.extractSipUser(remoteContact);
                if(TextUtils.isEmpty(phone)) {
                    phone = PhoneNumbers.keepPlusAndDigits(remoteContact);
                }
                state.load(this, phone, 0, null);
                if(state.hasPhoneNumber()) {
                    HashMap<String, String> profileDetails = SessionManager.INSTANCE.getProfileDetails(this);
                    String countryCode = profileDetails.get("params_100");
                    String inboundSms = profileDetails.get("params_11");
                    if(state.isRegistered()) {
                        messString = (new com.belrorix.voxox.internal.datatypes.ChatMessage2.Builder()).setDirection(Direction.OUTBOUND).setSender(countryCode).setBody(message).setToJid(state.getJid()).setRecipient(state.getPhoneNumber()).setFromJid(inboundSms)
                                .buildChat();
                        MessagesManager.INSTANCE.processOutgoing(this, messString);
                    } else {
                        String phoneStripped = PhoneNumbers.keepPlusAndDigits(phone);
                        smsMessage = (new com.belrorix.voxox.internal.datatypes.SmsMessage.SmsMessageBuilder()).setDirection(Direction.OUTBOUND).setSender(countryCode).setRecipient(phoneStripped).setBody(message)
                                .build2();
                        MessagesManager.INSTANCE.processOutgoing(this, smsMessage);
                    }
                    AnalyticsTracker.getInstance().trackAnsMsgCall();
                } else {
                    Log.d("InCallActivity", "sendMessageAndDeclineCall(): Unable to determine phone number for contact: " + remoteContact);
                    com.belrorix.voxox.utils.AppUtils.showToast(VoxoxApp.getInstance(), getString(R.string.error_incall_can_not_send_message), true);
                }
                declineCall(call);
            }
        }
    }

    private void declineCall(SipCallSession activeSession) {
        if(activeSession != null) {
            declinePushCall2();
        }
    }

    private void declinePushCall2() {
        Log.d("InCallActivity", "declinePushCall()");
        startDeclineTask(pushListenerId);
        PushCallService.sendAction(new Intent("com.belrorix.voxox.services.PushCallService.userClearCall"));
        new NotificationHelper().cancelOngoingCallNotification();
        this.finish();
    }

    private void toggleCall(SipCallSession activeSession) {
        if(activeSession != null) {
            if(activeSession.d() == 2 || activeSession.d() == 0) {
                try {
                    sipService.a(activeSession.a(), true);
                } catch (RemoteException error) {}
            } else {
                try {
                    sipService.b(activeSession.a());
                } catch (RemoteException error) {}
            }
        }
    }

    final void updateAllCalls() {
        if(sessions != null && sessions.length > 0) {
            for(SipCallSession call : sessions) {
                if(call.l()) {
                    try {
                        sipService.a(call.a(), true);
                    } catch (RemoteException error) {}
                } else {
                    try {
                        sipService.b(call.a());
                    } catch (RemoteException error) {}
                }
            }
            runOnUiThread(new CallStateUpdater());
        }
    }

    void showWaitingCall(SipCallSession call) {
        if(call != null) {
            waitingControls.setVisibility(View.VISIBLE);
            startWaitingTimer(call);

            TextView displayName = (TextView) waitingControls.findViewById(R.id.InCallWaiting_contact_display_name);
            ImageView photo = (ImageView) waitingControls.findViewById(R.id.InCallWaiting_contact_photo);
            TextView photoName = (TextView) waitingControls.findViewById(R.id.InCallWaiting_contact_photo_name);

            if(isConferenceSession(call)) {
                displayName.setText(R.string.info_conference_call);
                photo.setImageResource(R.drawable.confrence);
                photo.setVisibility(View.VISIBLE);
                photoName.setVisibility(View.GONE);
            } else {
                String number = this.getSessionNumber(call);
                String resolvedName = resolveDisplayName(number);
                if(resolvedName.equals(number)) {
                    displayName.setText(PhoneNumbers.formatPhone(number));
                } else {
                    displayName.setText(resolvedName);
                }

                Bitmap photoBitmap = loadContactPhoto(number);
                if(photoBitmap != null) {
                    photo.setImageBitmap(photoBitmap);
                    photo.setVisibility(View.VISIBLE);
                    photoName.setVisibility(View.GONE);
                } else {
                    photo.setVisibility(View.GONE);
                    photoName.setVisibility(View.VISIBLE);
                    photoName.setText(AvatarHelper.getInitials(resolvedName, this));
                }
            }
        }
    }

    private void hideWaitingCall() {
        waitingControls.setVisibility(View.GONE);
        stopWaitingTimer();
    }

    private void startWaitingTimer(SipCallSession call) {
        if(call != null) {
            stopWaitingTimer();
            if(waitingControls != null && waitingTimer == null) {
                waitingTimer = (Chronometer) waitingControls.findViewById(R.id.InCallWaiting_Time);
            }
            waitingTimer.setBase(call.g());
            waitingTimer.start();
        }
    }

    private void stopWaitingTimer() {
        if(waitingTimer != null) {
            waitingTimer.stop();
        }
    }

    private void startConference() {
        SipCallSession activeCall = pickActiveSession();
        SipCallSession waitingCall = getLastActiveSession();
        if(waitingCall != null && activeCall != null) {
            String currentNumber = activeCall.b();
            String joiningNumber = waitingCall.b();
            if(conferenceNumber == null) {
                conferenceNumber = currentNumber;
            }

            ArrayList<String> contacts = new ArrayList<String>();
            if(currentNumber.equals(conferenceNumber)) {
                contacts.add(joiningNumber);
            } else {
                contacts.add(currentNumber);
            }

            String name = conferenceMode ? conferenceTitle : conferenceNumber;
            SipManager.INSTANCE.sendStatusUpdate(this, name, contacts, conferenceMode, new CallErrorCallback(this));
        }
    }

    final SipCallSession getLastActiveSession() {
        SipCallSession result = null;
        if(sessions != null && sessions.length > 0) {
            for(SipCallSession session : sessions) {
                if(session.l()) {
                    result = session;
                }
            }
        }
        return result;
    }

    private SipCallSession getLastPendingCall() {
        SipCallSession result = null;
        if(sessions != null && sessions.length > 0) {
            for(SipCallSession call : sessions) {
                if(call.i()) {
                    result = call;
                }
            }
        }
        return result;
    }

    final SipCallSession getLastIncomingCall() {
        SipCallSession result = null;
        if(sessions != null && sessions.length > 0) {
            for(SipCallSession call : sessions) {
                if(call.n()) {
                    result = call;
                }
            }
        }
        return result;
    }

    final SipCallSession getConferenceSession() {
        SipCallSession result = null;
        if(sessions != null && sessions.length > 0) {
            if(conferenceNumber != null) {
                for(SipCallSession call : sessions) {
                    if(conferenceNumber.equals(call.b())) {
                        result = call;
                        break;
                    }
                }
            }
        }
        return result;
    }

    boolean isConferenceSession(SipCallSession call) {
        boolean result = false;
        if(call != null && conferenceNumber != null) {
            result = conferenceNumber.equals(call.b());
        }
        return result;
    }

    private String resolveDisplayName(String number) {
        String result = number;
        com.csipsimple.api.k.a_2 uriInfo = com.csipsimple.api.k.a(number);
        PhoneNumber contact = ContactManager.INSTANCE.findContact(uriInfo.b, -1);
        String name = contact != null ? contact.getLookupName(this) : null;
        if(!TextUtils.isEmpty(name)) {
            result = name;
        }
        return result;
    }

    private Bitmap loadContactPhoto(String number) {
        Bitmap result = null;
        com.csipsimple.api.k.a_2 uriInfo = com.csipsimple.api.k.a(number);
        PhoneNumber contact = ContactManager.INSTANCE.findContact(uriInfo.b, -1);
        if(contact != null) {
            result = contact.getPhotoBitmap(this);
        }
        return result;
    }

    final int countVideoCalls() {
        int result = 0;
        if(sessions != null) {
            for(SipCallSession call : sessions) {
                if(call.h()) {
                    result++;
                }
            }
        }
        return result;
    }

    final boolean hasOutgoingCall() {
        boolean result = false;
        if(sessions != null && sessions.length > 0) {
            for(SipCallSession call : sessions) {
                if(call.d() == 1 && !call.o()) {
                    result = true;
                }
            }
        }
        return result;
    }

    private void cancelAnswerTask() {
        if(acceptTask != null) {
            acceptTask.cancel(true);
            acceptTask = null;
        }
    }

    private void startDeclineTask(String number) {
        if(!isTaskRunning()) {
            declineTask = new CallStatusPollTask(this, number).execute(null, null, null);
        }
    }

    private void startQuickReplyTask(String number) {
        if(!isTaskRunning()) {
            quickReplyTask = new SendToVoicemailTask(this, number).execute(null, null, null);
        }
    }

    private void startAnswerTask(String number) {
        if(!isTaskRunning()) {
            VoxoxApp app = VoxoxApp.getInstance();
            acceptTask = new AnswerCallTask(this, app, number).execute(null, null, null);
        }
    }

    private void startVideoTask(String number) {
        VoxoxApp app = VoxoxApp.getInstance();
        this.cancelVideoTask();
        videoTask = new RecordCallTask(this, app, number).execute(null, null, null);
    }

    private void cancelVideoTask() {
        if(videoTask != null) {
            videoTask.cancel(true);
            videoTask = null;
        }
    }

    final void hangupAllCalls() {
        for(SipCallSession call : this.sessions) {
            if(call.n() && call.f()) {
                declineCall(call);
            } else if(!call.o()) {
                cancelAnswerTask();
                cancelVideoTask();
                if(sipService != null) {
                    try {
                        sipService.c(call.a(), 0);
                    } catch (RemoteException error) {}
                }
            }
        }
        PushCallService.sendAction(new Intent("com.belrorix.voxox.services.PushCallService.userHangup"));
    }

    private void handlePushCallIntent(Intent data) {
        pushCallSession = data.getParcelableExtra("call_info");
        pushCallReceived = true;
        pushListenerId = data.getStringExtra("com.belrorix.voxox.services.GcmIntentService.pushCallHttpListenerId");
        callTarget = data.getStringExtra("call_target");
        pushCallSession.a();

        if(callCard != null && callCard.hasActiveCall()) {
            String number = com.belrorix.voxox.utils.PhoneNumbers.getLast10Digits(com.belrorix.voxox.utils.AppUtils.extractSipUser(pushCallSession.e()));
            boolean double2 = false;
            String callNumber = com.belrorix.voxox.utils.PhoneNumbers.getLast10Digits(SessionManager.INSTANCE.getUserId(getApplicationContext()));
            for(NameValuePair2 pair : SessionManager.INSTANCE.getCallModes(this.getApplicationContext())) {
                if(number.equals(com.belrorix.voxox.utils.PhoneNumbers.getLast10Digits(pair.getName()))) {
                    double2 = true;
                    break;
                }
            }
            for(SipCallSession session : sessions) {
                if(number.equals(getSessionNumber(session))) {
                    double2 = true;
                    break;
                }
            }
            if(number.equals(callNumber) || double2) {
                PushCallService.sendAction(new Intent("com.belrorix.voxox.services.PushCallService.userIgnore"));
                pushCallSession = null;
                return;
            }
        }

        NotificationHelper helper = new NotificationHelper();
        helper.showOngoingCall(this, pushCallSession, pushListenerId);
        SipCallSession activeCall = pickActiveSession();
        boolean canWait = data.getBooleanExtra("com.belrorix.voxox.services.GcmIntentService.consumed", false);
        if(activeCall != null && activeCall.i() && !canWait) {
            if(callCard != null) {
                callCard.setMergeAllowed(true);
                callCard.setCallState(pushCallSession);
                if(pushCallSession != null) {
                    pushCallSession.v();
                }
            }
            answerControls.updateControls(pushCallSession, true);
        } else {
            clearPushCall();
        }
    }

    final void clearPushCall() {
        pushCallSession = null;
        runOnUiThread(new CallStateUpdater());
    }

    private String getSessionNumber(SipCallSession session) {
        return com.belrorix.voxox.utils.PhoneNumbers.getLast10Digits(com.belrorix.voxox.utils.AppUtils.extractSipUser(session.e().replace("pushcall", "sip:")));
    }

	private void updateProximityMode() {
		boolean isHorizontal = orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean callsConnected = allCallsConnected();
		Log.d("InCallActivity", "Horizontal : " + isHorizontal + " and activate for calls "+ callsConnected);
        if(callsConnected) {
        	configureWakeLock(true);
        }
		else {
			releaseFlags = isHorizontal ? PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY : 0x0;
			configureWakeLock(false);
		}
	}

	private void configureWakeLock(boolean enable) {
		Log.d("InCallActivity", "Setting wakelock with proximity "+ enable);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		releaseWakeLock();
		if (supportsWakeLock()) {
			wakeLock = powerManager.newWakeLock(enable ? PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK : PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "com.voicepass.InCallWakeLock");
			wakeLock.setReferenceCounted(false);
			acquireWakeLock2();
		} else {
			wakeLock = null;
			if (sensorManager != null) {
				if (enable) {
                    sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                } else {
					sensorManager.unregisterListener(this);
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			if (supportsWakeLock()) {
                if (DeviceInfo.isLollipopOrHigher()) {
					wakeLock.release(releaseFlags);
				} else {
					wakeLock.release();
				}
			}
			else {
				sensorManager.unregisterListener(this);
			}
		}
	}

	private void acquireWakeLock2() {
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		} else if (wakeLock == null) {
			Log.w("InCallActivity", "acquireWakeLock() : mWakeLock = null !");
		} else {
			Log.w("InCallActivity", "acquireWakeLock() : mWakeLock = " + wakeLock + ", is held = " + wakeLock.isHeld());
		}		
	}

    private boolean supportsWakeLock() {
		return DeviceInfo.isLollipopOrHigher() && !Build.DEVICE.toUpperCase().startsWith("MEKONG");
	}

    private boolean isTaskRunning() {
        boolean result = false;
        if(tasksSuppressed) {
            result = false;
        } else if(acceptTask != null && acceptTask.getStatus() != AsyncTask.Status.FINISHED && !acceptTask.isCancelled()) {
            result = true;
        } else if(declineTask != null && declineTask.getStatus() != AsyncTask.Status.FINISHED && !declineTask.isCancelled()) {
            result = true;
        } else if(quickReplyTask != null && quickReplyTask.getStatus() != AsyncTask.Status.FINISHED && !quickReplyTask.isCancelled()) {
            result = true;
        }
        return result;
    }

    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                declineIncomingCall();
            } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Nothing to do when the screen turns on
            }
        }
    }

    private class QuitTimerTask extends TimerTask {
        @Override
        public void run() {
            NotificationHelper helper = new NotificationHelper();
            helper.cancelOngoingCallNotification();
            finish();
        }
    }

	private class HeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				switch (intent.getIntExtra("state", -1)) {
					case 0:
						onHeadsetChanged(false);
						break;
					case 1:
						onHeadsetChanged(true);
					default:
				}
			}
		}
	}

    private class CallCardAdapter extends BaseAdapter {

        private SparseArray<Long> callTimestamps = new
                SparseArray<Long>();
        private boolean incomingMode;

        public CallCardAdapter(boolean incomingCall) {
            incomingMode = incomingCall;
        }

        private boolean shouldShowCard(SipCallSession call) {
            boolean result = true;
            boolean isIncoming = incomingMode && !call.l();
            isIncoming = !incomingMode && call.l() ? true : isIncoming;

            long now = System.currentTimeMillis();
            if(isIncoming) {
                if(call.o()) {
                    if(!allSessionsFinished() || callTimestamps.get(call.a(), Long.valueOf(now + 6000L)).longValue() >= now + 3000L) {
                        callTimestamps.delete(call.a());
                        result = false;
                    }
                } else {
                    callTimestamps.put(call.a(), now);
                }
            } else {
                callTimestamps.put(call.a(), now);
            }
            return result;
        }

        private boolean allSessionsFinished() {
            boolean result = true;
            synchronized (sessionLock) {
                if(sessions != null) {
                    for(SipCallSession call : sessions) {
                        if(!call.o()) {
                            result = false;
                            break;
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public int getCount() {
            int count = 0;
            synchronized (sessionLock) {
                if(sessions != null) {
                    for(SipCallSession session : sessions) {
                        if(shouldShowCard(session)) {
                            count++;
                        }
                    }
                }
            }
            return count >= 1 ? 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            SipCallSession call = null;
            int count = 0;
            synchronized (sessionLock) {
                if(sessions != null) {
                    for(SipCallSession s : sessions) {
                        if (shouldShowCard(s)) {
                            if(count == position) {
                                call = s;
                                break;
                            }
                            count++;
                        }
                    }
                }
            }
            return call;
        }

        @Override
        public long getItemId(int position) {
            SipCallSession call = (SipCallSession) getItem(position);
            long id = 0;
            if(call != null) {
                id = call.a();
            }
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView == null ? new InCallCard(InCallActivity.this, null) : convertView;
            if(view instanceof InCallCard) {
                callCard = (InCallCard) view;
                callCard.setOnTriggerListener(InCallActivity.this);
                SipCallSession connectedCall = pickActiveSession();
                if(connectedCall != null) {
                    Log.d("InCallActivity", "InCallCard.getView() : "+connectedCall.e() + ", " + connectedCall.a() + ", " + connectedCall.q());
                    callCard.updateCallState(connectedCall, mediaState);
                    if(isConferenceSession(connectedCall)) {
                        callCard.setConferenceCallState(true);
                    }
                }
            }
            return view;
        }
    }

	class CallStateUpdater implements Runnable {

		@Override
		public void run() {
            if(pushCallSession == null) {
                SipCallSession mainCall;
                int incomingCount;
                int inCallCount;
                boolean swapAllowed;

                synchronized (sessionLock) {
                    ArrayList<SipCallSession> activeCalls = new ArrayList<SipCallSession>();
                    mainCall = null;
                    incomingCount = 0;
                    inCallCount = 0;
                    if(sessions != null) {
                        for(SipCallSession session : sessions) {
                            if(!session.o()) {
                                if(session.l()) {
                                    incomingCount++;
                                } else {
                                    inCallCount++;
                                    activeCalls.add(session);
                                }
                            }
                            mainCall = pickBetterSession(session, mainCall);
                        }
                    }
                    swapAllowed = false;
                    if(inCallCount + incomingCount > 1) {
                        swapAllowed = hasSingleWaitingCall(activeCalls);
                    }
                }

                if(inCallCount + incomingCount > 1) {
                    SipCallSession waitingCall = getLastActiveSession();
                    if(waitingCall != null) {
                        showWaitingCall(waitingCall);
                    }
                } else {
                    hideWaitingCall();
                }

                if(inCallCount + incomingCount >= 1) {
                    if(callCard != null) {
                        callCard.setMergeAllowed(swapAllowed);
                        callCard.setCallState(mainCall);
                        if(mainCall != null) {
                            mainCall.v();
                        }
                    }
                    answerControls.updateControls(mainCall, swapAllowed);
                } else {
                    if(callCard != null) {
                        callCard.setMergeAllowed(false);
                        callCard.setCallState(null);
                    }
                    answerControls.updateControls(null, false);
                }

                callsGrid.setVisibility(View.VISIBLE);
                callAdapter.notifyDataSetChanged();

                if(mainCall != null) {
                    int state = mainCall.c();
                    new NotificationHelper().showOngoingCall(VoxoxApp.getInstance(), mainCall, pushListenerId);
                    switch(state) {
                        case 0:
                        case 6:
                            AnalyticsTracker.getInstance().trackVoiceCallEnd(1, 0.0F, true);
                            finishWithDelay();
                            return;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            acquireWakeLock2();
                        case 5:
                        default:
                            break;
                    }
                }

                updateProximityMode();
                if(incomingCount + inCallCount == 0) {
                    finishWithDelay();
                }
            }
		}
	}

    class MediaStateUpdater implements Runnable {

        @Override
        public void run() {
            if(callCard != null) {
                callCard.setMediaState(mediaState);
            }
            updateProximityMode();
        }
    }

    class SasConfirmDialog implements DialogInterface.OnClickListener, Runnable {
        private SipCallSession session;
        private String sasCode;

        public SasConfirmDialog(SipCallSession callSession, String sas) {
            session = callSession;
            sasCode = sas;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                if(sipService != null) {
                    try {
                        sipService.i(session.a());
                    } catch (RemoteException error) {}
                    dialog.dismiss();
                }
            } else if(which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }

        }

        @Override
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(InCallActivity.this);
            Resources res = getResources();
            builder.setTitle("ZRTP supported by remote party");
            builder.setMessage("Do you confirm the SAS : "+ sasCode);
            builder.setPositiveButton(res.getString(R.string.action_ok), this);
            builder.setNegativeButton(res.getString(R.string.action_cancel), this);
            builder.create().show();
        }
    }
}
