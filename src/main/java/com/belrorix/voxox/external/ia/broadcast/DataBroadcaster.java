/*
 * Sends a string as a single extra to listeners of the ACTION_RECEIVE_DATA action; IACallActivity
 * uses it to report Ringing.
 */
package com.belrorix.voxox.external.ia.broadcast;

import android.content.Context;
import android.content.Intent;

public class DataBroadcaster {

	public static void sendData(Context context, String data) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_EXTRA_DATA_RECEIVED", data);
		intent.setAction("com.belrorix.voxox.external.ia.ACTION_RECEIVE_DATA");
		context.sendBroadcast(intent);
	}
}
