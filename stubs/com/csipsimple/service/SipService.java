/*
 * Fakes CSipSimple's SIP service with timers and broadcasts. Where CSipSimple's service drives a
 * native SIP stack, this one produces no SIP message, audio stream, DTMF tone, recording or ZRTP
 * exchange. Each binder call only edits the kept SipCallSession and broadcasts a copy of it.
 */
package com.csipsimple.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.csipsimple.api.ISipService;
import com.csipsimple.api.MediaState;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.api.SipProfile;
import com.csipsimple.api.k;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for CSipSimple's SIP service (not served), bound and started through the action
 * "com.csipsimple.service.SipService". No SIP traffic and no audio: it registers the accounts of
 * the stand-in provider (status 200), sends SIP_START_COMPLETE locally on each start, and keeps
 * calls that move through their states, telling the app with the broadcasts CALL_CHANGED (extra
 * "call_info") and MEDIA_CHANGED. A new call opens "com.csipsimple.phone.action.INCALL". It uses
 * none of the app's classes.
 * An outgoing call rings after 1 s and the remote side answers after 3 s; a "pushcall" URI (the
 * answer to a pushed call) connects after 1 s without ringing. A call arrives with the
 * stand-in's own action ACTION_INCOMING_CALL (extras "remote", the caller's SIP contact, and
 * "httpListenerId"); its caller gives up after 30 s (487, missed).
 * As the SIP network tells the call router, the hangup of a connected call is reported to the
 * API stand-in's loopback entry admin/sipBye (the account's SIP user name and the call's listener
 * id); nothing waits for it and a failure is ignored.
 */
public class SipService extends Service {

    public static final String ACTION_INCOMING_CALL = "com.csipsimple.service.ACTION_INCOMING_CALL";
    static final long RING_DELAY = 1000L;
    static final long ANSWER_DELAY = 3000L;
    static final long RING_TIMEOUT = 30000L;

    private final List<SipCallSession> calls = new ArrayList<>();
    private final Map<Integer, StringBuilder> dtmf = new HashMap<>();
    private final Set<Integer> sasVerified = new HashSet<>();
    private final MediaState media = new MediaState();
    private int nextCallId = 1;
    private Handler handler;
    private AudioManager audio;

    private final ISipService.Stub binder = new ISipService.Stub() {
        @Override
        public SipCallSession[] j() {
            synchronized (SipService.this) {
                SipCallSession[] copies = new SipCallSession[calls.size()];
                for (int i = 0; i < copies.length; i++) {
                    copies[i] = new SipCallSession(calls.get(i));
                }
                return copies;
            }
        }

        @Override
        public MediaState k() {
            synchronized (SipService.this) {
                MediaState copy = new MediaState();
                copy.c = media.c;
                copy.d = media.d;
                copy.f = media.f;
                return copy;
            }
        }

        @Override
        public void a(String uri, int accountId, Bundle options) {
            // The options bundle is ignored, where CSipSimple's service reads it for settings such
            // as video.
            placeCall(uri, accountId);
        }

        @Override
        public void a(String uri, int accountId) {
            placeCall(uri, accountId);
        }

        // No REFER is sent, where CSipSimple's service transfers through the SIP stack; here the
        // call just ends locally with status 200.
        @Override
        public void a(int callId, String uri) {
            // the transfer is accepted and this side leaves the call
            end(find(callId), 200, "Transferred to " + uri);
        }

        @Override
        public void a(SipCallSession call, int direction, int flags) {
            audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, flags);
        }

        @Override
        public void a(boolean mute) {
            audio.setMicrophoneMute(mute);
            mediaChanged();
        }

        @Override
        public void a(int callId, Bundle options) {
            // call options only switch video, which the stand-in does not carry
        }

        // Only unholding a held call has an effect, where CSipSimple's reinvite sends a re-INVITE
        // whatever the flag.
        @Override
        public void a(int callId, boolean unhold) {
            SipCallSession s = find(callId);
            if (s != null && unhold && s.mediaStatus == 2) {
                s.mediaStatus = 1;
                callChanged(s);
            }
        }

        // Hold only changes the media status of a connected call, and no re-INVITE goes out as it
        // does in CSipSimple.
        @Override
        public void b(int callId) {
            SipCallSession s = find(callId);
            if (s != null && s.callState == 5 && s.mediaStatus == 1) {
                s.mediaStatus = 2;
                callChanged(s);
            }
        }

        @Override
        public void b(boolean on) {
            media.c = on;
            audio.setSpeakerphoneOn(on);
            mediaChanged();
        }

        @Override
        public void b(int callId, int status) {
            SipCallSession s = find(callId);
            if (s != null && s.incoming && s.n()) {
                // Any status outside 2xx ends the call, so a provisional answer such as 180
                // declines it here, while CSipSimple's service sends it as a provisional response.
                if (status >= 200 && status < 300) {
                    confirm(s);
                } else {
                    end(s, status, "Declined");
                }
            }
        }

        @Override
        public void c(int callId, int status) {
            SipCallSession s = find(callId);
            if (s != null && !s.o()) {
                if (status == 0) {
                    status = s.n() ? (s.incoming ? 603 : 487) : 200;
                }
                end(s, status, "Hung up");
            }
        }

        @Override
        public void c(boolean on) {
            media.d = on;
            audio.setBluetoothScoOn(on);
            mediaChanged();
        }

        @Override
        public void d(int callId, int keyCode) {
            SipCallSession s = find(callId);
            if (s != null && s.callState == 5) {
                // The digit is only recorded for showCallInfo, where CSipSimple's service sends it
                // as DTMF on the call.
                char digit = keyCode == KeyEvent.KEYCODE_STAR ? '*' : keyCode == KeyEvent.KEYCODE_POUND ? '#'
                        : (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
                synchronized (SipService.this) {
                    StringBuilder sent = dtmf.get(callId);
                    if (sent == null) {
                        dtmf.put(callId, sent = new StringBuilder());
                    }
                    sent.append(digit);
                }
            }
        }

        @Override
        public String d(int callId) {
            SipCallSession s = find(callId);
            if (s == null) {
                return "";
            }
            synchronized (SipService.this) {
                StringBuilder sent = dtmf.get(callId);
                return "Call " + callId + " with " + s.remoteContact
                        + "\nState: " + s.callState + ", media: " + s.mediaStatus
                        + "\nRecording: " + (s.recording ? "yes" : "no")
                        + "\nDTMF sent: " + (sent == null ? "" : sent)
                        + "\nSAS verified: " + (sasVerified.contains(callId) ? "yes" : "no");
            }
        }

        @Override
        public void e(int callId, int way) {
            SipCallSession s = find(callId);
            if (s != null && s.callState == 5) {
                // Only the flag changes and no file is written, unlike CSipSimple's recording.
                s.recording = true;
                callChanged(s);
            }
        }

        @Override
        public void f(int callId) {
            SipCallSession s = find(callId);
            if (s != null && s.recording) {
                s.recording = false;
                callChanged(s);
            }
        }

        @Override
        public void i(int callId) {
            synchronized (SipService.this) {
                // Only remembered for showCallInfo; nothing reaches a ZRTP session as it does in
                // CSipSimple.
                sasVerified.add(callId);
            }
        }

        @Override
        public void j(int callId) {
            synchronized (SipService.this) {
                sasVerified.remove(callId);
            }
        }
    };

    /** Video surfaces: the stand-in carries no video. */
    public static void a(int callId, SurfaceView surface, boolean zoom) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        media.f = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerAccounts();
        if (intent != null && ACTION_INCOMING_CALL.equals(intent.getAction())) {
            incomingCall(intent.getStringExtra("remote"), intent.getStringExtra("httpListenerId"));
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.csipsimple.service.SIP_START_COMPLETE"));
        }
        return START_STICKY;
    }

    /** Every active account registers at once (status 200). */
    private void registerAccounts() {
        Cursor c = getContentResolver().query(SipProfile.a, new String[]{"id", "active"}, null, null, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put("id", c.getInt(0));
                cv.put("active", c.getInt(1));
                // Registration succeeds without any REGISTER: active accounts get 200 and inactive
                // ones 0, where CSipSimple's service stores the registrar's answer.
                cv.put("status_code", c.getInt(1) == 1 ? 200 : 0);
                cv.put("status_text", c.getInt(1) == 1 ? "OK" : "");
                getContentResolver().insert(ContentUris.withAppendedId(SipProfile.d, c.getInt(0)), cv);
            }
        } finally {
            c.close();
        }
    }

    private int firstAccountId() {
        Cursor c = getContentResolver().query(SipProfile.a, new String[]{"id"}, "active = 1", null, "priority ASC");
        try {
            return (c != null && c.moveToFirst()) ? c.getInt(0) : -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private synchronized SipCallSession newCall(String remote, int accountId, boolean incoming) {
        // calls that have ended leave the list when the next one starts
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).o()) {
                calls.remove(i);
            }
        }
        SipCallSession s = new SipCallSession();
        s.callId = nextCallId++;
        s.remoteContact = remote;
        s.accId = accountId;
        s.incoming = incoming;
        s.callState = incoming ? 2 : 1;
        s.callStart = System.currentTimeMillis();
        s.connectStart = SystemClock.elapsedRealtime();
        calls.add(s);
        return s;
    }

    private void placeCall(String uri, int accountId) {
        final SipCallSession s = newCall(uri, accountId, false);
        s.listenerId = k.a(uri).b;
        callChanged(s);
        showCall(s);
        // a "pushcall" URI joins the pushed call already waiting on the server: no ringing
        final boolean waiting = uri.startsWith("pushcall");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (s.callState == 1 && !waiting) {
                    s.callState = 3;
                    callChanged(s);
                }
            }
        }, RING_DELAY);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (s.n()) {
                    confirm(s);
                }
            }
        }, waiting ? RING_DELAY : ANSWER_DELAY);
    }

    private void incomingCall(String remote, String listenerId) {
        if (remote == null) {
            return;
        }
        final SipCallSession s = newCall(remote, firstAccountId(), true);
        s.listenerId = listenerId != null ? listenerId : k.a(remote).b;
        callChanged(s);
        showCall(s);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (s.n()) {
                    end(s, 487, "Request terminated");
                }
            }
        }, RING_TIMEOUT);
    }

    private void showCall(SipCallSession s) {
        Intent intent = new Intent("com.csipsimple.phone.action.INCALL");
        intent.setPackage(getPackageName());
        intent.putExtra("call_info", new SipCallSession(s));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void confirm(SipCallSession s) {
        s.callState = 5;
        s.mediaStatus = 1;
        s.lastStatusCode = 200;
        s.lastReasonCode = 200;
        s.lastStatusComment = "OK";
        s.connectStart = SystemClock.elapsedRealtime();
        s.signalQuality = 5;
        callChanged(s);
        mediaChanged();
    }

    private void end(SipCallSession s, int status, String text) {
        if (s == null || s.o()) {
            return;
        }
        if (s.callState == 5) {
            reportBye(s);
        }
        s.callState = 6;
        s.mediaStatus = 0;
        s.recording = false;
        s.signalQuality = 0;
        s.lastStatusCode = status;
        s.lastStatusComment = text;
        callChanged(s);
        mediaChanged();
    }

    private void reportBye(SipCallSession s) {
        Cursor c = getContentResolver().query(SipProfile.a, new String[]{"username"}, "id = ?",
                new String[]{String.valueOf(s.accId)}, null);
        String user = null;
        if (c != null) {
            user = c.moveToFirst() ? c.getString(0) : null;
            c.close();
        }
        if (user == null || s.listenerId == null) {
            return;
        }
        // The body is form-encoded user and httpListenerId, each escaped with Uri.encode;
        // CSipSimple's service makes no such request.
        final byte[] body = ("user=" + Uri.encode(user) + "&httpListenerId=" + Uri.encode(s.listenerId)).getBytes();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL("https://rest.service.example/admin/sipBye").openConnection();
                    // Setting doOutput makes HttpURLConnection send a POST.
                    http.setDoOutput(true);
                    http.getOutputStream().write(body);
                    http.getResponseCode();
                    http.disconnect();
                } catch (IOException ignored) {
                    // no API stand-in running
                }
            }
        }).start();
    }

    private synchronized SipCallSession find(int callId) {
        for (SipCallSession s : calls) {
            if (s.callId == callId) {
                return s;
            }
        }
        return null;
    }

    private void callChanged(SipCallSession s) {
        Intent intent = new Intent("com.csipsimple.service.CALL_CHANGED");
        intent.setPackage(getPackageName());
        intent.putExtra("call_info", new SipCallSession(s));
        sendBroadcast(intent);
    }

    private void mediaChanged() {
        Intent intent = new Intent("com.csipsimple.service.MEDIA_CHANGED");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
