package com.belrorix.voxox.ui.calls;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.View;

import com.csipsimple.api.SipCallSession;
import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.voicepass.R;

/**
 * Sends the toggle-record request with no initial delay: up to 5 tries, 500 ms apart.
 */
class RecordCallTask extends AsyncTask<Void, Void, Boolean> {
	final InCallActivity activity;
	final Context context;
    final String number;

    RecordCallTask(InCallActivity activity, Context context, String number) {
    	this.activity = activity;
    	this.context = context;
        this.number = number;
    }

    @Override
	protected Boolean doInBackground(Void... params) {
    	boolean status = false;
		for (int i=0; i<5; i++) {
    		// See if we get a successful response from the server
    		RestfulHttpSyncRequest task = new RestfulHttpSyncRequest<>(ServerConfig.getCallRouterUrl(),
    				ApiRequestBuilder.toggleRecordParams(context, number),
    				new ResultResponseParser());
    		int result = task.execute();
    		if (result == 0) {
    			status = true;
    			break;
    		}

            if (isCancelled()) {
                break;
            }

    		try {
    			Thread.sleep(500);
    		} catch (InterruptedException ie) {
    		}
    	}
        return status;
    }

    @Override
	protected void onPostExecute(final Boolean success) {
    	// Local recording state changes only after the server confirms. The branch depends on
    	// session.t(): one stops the timer and hides the indicator, the other starts both and
    	// tracks the event.
    	if (success) {
    		try {
    			SipCallSession session = activity.pickActiveSession();
    			if ((session != null) && (session.t())) {
    				activity.sipService.f(session.a());
    				activity.stopRecordingTimer();
    	    		activity.recordingView.setVisibility(View.GONE);
    			} else if (session != null) {
        			activity.sipService.e(session.a(), 0);
        			activity.startRecordingTimer(session);
	        		activity.recordingView.setVisibility(View.VISIBLE);
	        		AnalyticsTracker.getInstance().trackRecordCall();
    			}
    		} catch (RemoteException e) {
    		}
    	} else {
    		AppUtils.showToast(context,
    				activity.getString(R.string.error_recorded_call), true);
    	}
    	// Cleared on both success and failure.
    	activity.videoRequested = false;
    	activity.videoTask = null;
    }
}
