package com.csipsimple.api;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for CSipSimple's ISipService under its plain name (not served): the same interface as
 * b_2, with the named members some callers use.
 */
public interface ISipService extends b_2 {

    void hangup(int callId, int status) throws RemoteException;

    SipCallSession[] getCalls() throws RemoteException;

    abstract class Stub extends b_2.a_2 implements ISipService {

        public static ISipService asInterface(IBinder binder) {
            b_2 service = b_2.a_2.a(binder);
            return (service instanceof ISipService) ? (ISipService) service : null;
        }

        @Override
        public void hangup(int callId, int status) throws RemoteException {
            c(callId, status);
        }

        @Override
        public SipCallSession[] getCalls() throws RemoteException {
            return j();
        }
    }
}
