package com.csipsimple.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for CSipSimple's ISipService binder interface under its obfuscated name (not served).
 * The service runs in the app's own process, so a_2.a hands back the local binder object.
 */
public interface b_2 extends IInterface {

    /** getCalls */
    SipCallSession[] j() throws RemoteException;
    /** getCurrentMediaState */
    MediaState k() throws RemoteException;
    /** makeCallWithOptions(uri, accountId, options) */
    void a(String uri, int accountId, Bundle options) throws RemoteException;
    /** xfer(callId, uri) */
    void a(int callId, String uri) throws RemoteException;
    /** makeCall(uri, accountId) */
    void a(String uri, int accountId) throws RemoteException;
    /** adjustVolume(call, direction, flags) */
    void a(SipCallSession call, int direction, int flags) throws RemoteException;
    /** setMicrophoneMute */
    void a(boolean mute) throws RemoteException;
    /** updateCallOptions(callId, options) */
    void a(int callId, Bundle options) throws RemoteException;
    /** reinvite(callId, unhold) */
    void a(int callId, boolean unhold) throws RemoteException;
    /** hold */
    void b(int callId) throws RemoteException;
    /** setSpeakerphoneOn */
    void b(boolean on) throws RemoteException;
    /** answer(callId, status) */
    void b(int callId, int status) throws RemoteException;
    /** hangup(callId, status) */
    void c(int callId, int status) throws RemoteException;
    /** setBluetoothOn */
    void c(boolean on) throws RemoteException;
    /** sendDtmf(callId, keyCode) */
    void d(int callId, int keyCode) throws RemoteException;
    /** showCallInfo: a text describing the call */
    String d(int callId) throws RemoteException;
    /** startRecording(callId, way) */
    void e(int callId, int way) throws RemoteException;
    /** stopRecording */
    void f(int callId) throws RemoteException;
    /** zrtpSASVerified */
    void i(int callId) throws RemoteException;
    /** zrtpSASRevoke */
    void j(int callId) throws RemoteException;

    /** Stub: the binder side. */
    abstract class a_2 extends Binder implements b_2 {
        /**
         * There is no onTransact, so calls from another process are not served, unlike an
         * AIDL-generated stub.
         */
        static final String DESCRIPTOR = "com.csipsimple.api.ISipService";

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        /** asInterface */
        public static b_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, where an AIDL-generated asInterface
            // wraps it in a proxy.
            return (local instanceof b_2) ? (b_2) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
