package com.belrorix.voxox.ui.calls;

import android.content.Context;
import android.os.AsyncTask;

import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.voicepass.R;

/**
 * Retries the accept request with the same timing as the decline poll: a 1 s start, 5 tries and
 * 600 ms gaps.
 */
class AnswerCallTask extends AsyncTask<Void, Void, Boolean> {

	final InCallActivity activity;
	final Context context;
    final String number;

    AnswerCallTask(InCallActivity activity, Context context, String number) {
    	this.activity = activity;
    	this.context = context;
        this.number = number;
    }

    @Override
	protected Boolean doInBackground(Void... params) {
    	boolean status = false;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ie) {
		}

		for (int i=0; i<5; i++) {
    		// See if we get a successful response from the server
    		RestfulHttpSyncRequest task = new RestfulHttpSyncRequest<>(ServerConfig.getCallRouterUrl(),
                    ApiRequestBuilder.acceptCallParams(context, number),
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
    			Thread.sleep(600);
    		} catch (InterruptedException ie) {
    		}
    	}
        return status;
    }

    @Override
	protected void onPostExecute(final Boolean success) {
    	// tasksSuppressed stays true only while this result is handled on the UI thread.
    	activity.tasksSuppressed = true;
    	// For a push call the notifications are cleared whether or not the answer worked, and
    	// failure only shows a toast. For other calls, failure also declines the call.
    	if (activity.pushCallSession != null) {
    		// Remove the push call notifications
        	activity.clearPushCall();
    		
    		if (!success) {
    			AppUtils.showToast(context,
    					context.getString(R.string.error_answer_call_failed), true);
    		}
    	} else {
        	if (!success) {
        		// Unable to answer: decline the call
            	activity.declineIncomingCall();
            	
            	AppUtils.showToast(context,
            			context.getString(R.string.error_answer_call_failed), true);
        	}
    	}
    	activity.tasksSuppressed = false;
    }
}
