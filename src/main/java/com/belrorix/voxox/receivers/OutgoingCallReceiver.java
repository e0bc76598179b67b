/*
 * Takes over each outgoing call broadcast: it cancels the dialed call and starts its own
 * ACTION_CALL activity for the same number. A static lastDialedNumber lets the call it started
 * itself go through the next time the broadcast arrives.
 */
package com.belrorix.voxox.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OutgoingCallReceiver extends BroadcastReceiver {

    /**
     * Shared across receiver instances because a new receiver instance handles each broadcast; it
     * holds the number this receiver redialed last.
     */
    public static String lastDialedNumber="";


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String number = getResultData();
        if(number!=null) {
            // The second pass for the same number is the call this receiver started. Example: the
            // user dials 555 and the number is stored, the activity started here triggers the
            // broadcast again, 555 matches, the field is cleared and the call continues.
            if (lastDialedNumber.equals(number)) {
                lastDialedNumber = "";
                return;
            } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action) && number!=null){

                Uri outgoingUri = Uri.fromParts("tel", number,null);
                Intent i = new Intent(Intent.ACTION_CALL);
                i.setData(outgoingUri);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Setting the result data to null cancels the call in the ordered broadcast. The
                // number is stored before the activity starts, so the repeated broadcast finds it.
                setResultData(null);
                lastDialedNumber=number;
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an activity.
                context.startActivity(i);
            }
        }
    }

    /**
     * Clear last number.
     */
    public static void clearLastDialedNumber() {
        // Lets other code reset the loop guard so the next call with the same number is taken over
        // again.
        lastDialedNumber = "";
    }




}
