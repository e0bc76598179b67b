/*
 * Binds to the SIP service on the activity's behalf. On connect it stores the converted binder in
 * activity.sipService and at once places a call to activity.pendingNumber; on disconnect it clears
 * sipService.
 */
package com.belrorix.voxox.ui.messages;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belrorix.voxox.protocols.sip.SipManager;

/**
 * Service connection to the SIP service.
 *
 */
class SipServiceConnection implements ServiceConnection
{
	final UniversalMessagingActivity activity;

	SipServiceConnection(UniversalMessagingActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		this.activity.sipService = com.csipsimple.api.b_2.a_2.a(service);
		SipManager.INSTANCE.placeCall2(activity.sipService, activity.pendingNumber);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		this.activity.sipService = null;
	}
}
