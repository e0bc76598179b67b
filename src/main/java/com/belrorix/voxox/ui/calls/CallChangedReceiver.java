/*
 * Watches call-change broadcasts for an InCallMediaControl and finishes it when the bound SIP
 * service reports no session whose c() value is something other than 0 or 6. It reads the
 * sipService field that MediaServiceConnection fills, so broadcasts that arrive before that
 * binding do nothing.
 */
package com.belrorix.voxox.ui.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.csipsimple.api.SipCallSession;

class CallChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.csipsimple.service.CALL_CHANGED")) {
            if (control.sipService != null) {
                try {
                    // A null array is handled like an empty one: currentCall stays null and the
                    // controls finish.
                    SipCallSession[] sips = control.sipService.j();
                    SipCallSession currentCall = null;
                    if(sips != null) {
                        for (SipCallSession sipCall : sips) {

                            // Sessions with c() equal to 0 or 6 are skipped, and the first other
                            // session ends the loop.
                            switch (sipCall.c()) {
                                case 0:
                                case 6:
                                    break;
                                default:
                                    currentCall = sipCall;
                            }
                            if (currentCall != null) {
                                break;
                            }
                        }
                    }
                    // Close the media controls once no call is left
                    if(currentCall == null) {
                        control.finish();
                    }
                    
                }catch(RemoteException e) {
                    // A failed remote call returns without finishing, so the controls stay open.
                    return;
                } 
            }
        }
    }

    CallChangedReceiver(InCallMediaControl inCallControl) {
        control = inCallControl;
    }

    final InCallMediaControl control;
}
