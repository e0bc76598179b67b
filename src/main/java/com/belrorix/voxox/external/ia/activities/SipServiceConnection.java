/*
 * Bridges the bound SipService to IACallActivity. On connect it stores the binder as an
 * ISipService proxy, which ends CommandRunnable's retry loop. On disconnect it only clears
 * serviceBound.
 */
package com.belrorix.voxox.external.ia.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.csipsimple.api.ISipService;

class SipServiceConnection implements ServiceConnection {

	final IACallActivity activity;

	SipServiceConnection(IACallActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		activity.sipService = ISipService.Stub.asInterface(service);
		activity.serviceBound = true;
	}


	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		activity.serviceBound = false;
	}
}
