/*
 * Hands the received broadcast to SendMessageIntentService through LongRunningReceiver.
 */
package com.belrorix.voxox.receivers;

import com.belrorix.voxox.services.SendMessageIntentService;

public class SendMessageReceiver extends LongRunningReceiver {
	
    @Override
    public Class<SendMessageIntentService> getServiceClass() {
        return SendMessageIntentService.class;
    }
    
}
