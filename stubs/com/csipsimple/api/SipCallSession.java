package com.csipsimple.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for CSipSimple's SipCallSession (not served): one call as the SIP service reports it,
 * passed to the app as the extra "call_info". The obfuscated getters are the names the app calls.
 * States are pjsip's: 0 null, 1 calling, 2 incoming, 3 early, 4 connecting, 5 confirmed,
 * 6 disconnected. Media status: 0 none, 1 active, 2 local hold, 3 remote hold.
 * The stand-in service (com.csipsimple.service.SipService) fills the public fields.
 */
public class SipCallSession implements Parcelable {

    public int callId = -1;
    public int callState = 0;
    public int mediaStatus = 0;
    /** Remote contact as given or received, e.g. "&lt;sip:15551234567@host:443&gt;" or "pushcall...". */
    public String remoteContact;
    /** The call's listener id on the call router (given with an incoming call, else the dialed user). */
    public String listenerId;
    public boolean incoming;
    /** SystemClock.elapsedRealtime() when the call was confirmed (a Chronometer base). */
    public long connectStart;
    /** Wall-clock time the call started. */
    public long callStart;
    public int accId = -1;
    public int lastStatusCode = 0;
    public String lastStatusComment = "";
    public int lastReasonCode = 0;
    public boolean recording;
    public int signalQuality;

    public SipCallSession() {
    }

    public SipCallSession(SipCallSession o) {
        callId = o.callId;
        callState = o.callState;
        mediaStatus = o.mediaStatus;
        remoteContact = o.remoteContact;
        listenerId = o.listenerId;
        incoming = o.incoming;
        connectStart = o.connectStart;
        callStart = o.callStart;
        accId = o.accId;
        lastStatusCode = o.lastStatusCode;
        lastStatusComment = o.lastStatusComment;
        lastReasonCode = o.lastReasonCode;
        recording = o.recording;
        signalQuality = o.signalQuality;
    }

    /** Call id. */
    public int a() { return callId; }
    /** Listener id of the call on the call router. */
    public String b() { return listenerId; }
    /** Call state. */
    public int c() { return callState; }
    /** Media status. */
    public int d() { return mediaStatus; }
    /** Remote contact. */
    public String e() { return remoteContact; }
    /** Incoming call. */
    public boolean f() { return incoming; }
    /** Connect start, on the elapsedRealtime clock. */
    public long g() { return connectStart; }
    /** Active: neither ended nor invalid. */
    public boolean h() { return callState > 0 && callState < 6; }
    /** Ongoing: confirmed. */
    public boolean i() { return callState == 5; }
    /** Account id. */
    public int k() { return accId; }
    /** Held by this side. */
    public boolean l() { return mediaStatus == 2 && !o(); }
    /** Held by the remote side. */
    public boolean m() { return mediaStatus == 3 && !o(); }
    /** Before confirmed: calling, incoming, early or connecting. */
    public boolean n() { return callState > 0 && callState < 5; }
    /** After ended (or never started). */
    public boolean o() { return callState <= 0 || callState >= 6; }
    /** Last SIP status code. */
    public int p() { return lastStatusCode; }
    /** Last status text. */
    public String q() { return lastStatusComment; }
    /** Last reason code. */
    public int r() { return lastReasonCode; }
    /** Media has video: the stand-in carries no video. */
    public boolean s() { return false; }
    /** Being recorded. */
    public boolean t() { return recording; }
    /** Call start. */
    public long u() { return callStart; }
    /** Media secured: the stand-in carries no media, so never. */
    public boolean v() { return false; }
    /** Signal quality 0 to 5. */
    public int w() { return signalQuality; }

    public int getCallId() { return a(); }
    public boolean isActive() { return h(); }
    public String getRemoteContact() { return e(); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callId);
        dest.writeInt(callState);
        dest.writeInt(mediaStatus);
        dest.writeString(remoteContact);
        dest.writeString(listenerId);
        dest.writeInt(incoming ? 1 : 0);
        dest.writeLong(connectStart);
        dest.writeLong(callStart);
        dest.writeInt(accId);
        dest.writeInt(lastStatusCode);
        dest.writeString(lastStatusComment);
        dest.writeInt(lastReasonCode);
        dest.writeInt(recording ? 1 : 0);
        dest.writeInt(signalQuality);
    }

    public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
        @Override
        public SipCallSession createFromParcel(Parcel in) {
            SipCallSession s = new SipCallSession();
            s.callId = in.readInt();
            s.callState = in.readInt();
            s.mediaStatus = in.readInt();
            s.remoteContact = in.readString();
            s.listenerId = in.readString();
            s.incoming = in.readInt() == 1;
            s.connectStart = in.readLong();
            s.callStart = in.readLong();
            s.accId = in.readInt();
            s.lastStatusCode = in.readInt();
            s.lastStatusComment = in.readString();
            s.lastReasonCode = in.readInt();
            s.recording = in.readInt() == 1;
            s.signalQuality = in.readInt();
            return s;
        }

        @Override
        public SipCallSession[] newArray(int size) {
            return new SipCallSession[size];
        }
    };
}
