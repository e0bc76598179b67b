/*
 * Background check that runs after an incoming call is accepted. It waits one second, then asks
 * the call router whether the call was accepted, up to five times with 600 ms pauses between
 * tries. It returns true on the first request whose status is 0 and false otherwise.
 */
package com.belrorix.voxox.external.ia.activities;

import android.content.Context;
import android.os.AsyncTask;

import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;

class CallCheckTask extends AsyncTask {

	final IACallActivity activity;
	final Context context;
	final String number;

	CallCheckTask(IACallActivity activity, Context context, String number) {
		this.activity = activity;
		this.context = context;
		this.number = number;
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return pollServer((Void[])arg0);
	}

	protected Boolean pollServer(Void ...v) {

		try {
			Thread.sleep(1000);
		}
		catch (InterruptedException e) {
		}

		boolean result = false;
		for (int i = 0; i < 5; i++) {
			// Every attempt builds a fresh request from the same context and number, so retries
			// repeat the same question.
			int status = new RestfulHttpSyncRequest<>(ServerConfig.getCallRouterUrl(),
					ApiRequestBuilder.acceptCallParams(context, number), new ResultResponseParser()).execute();

			if (status == 0) {
				result = true;
				break;
			}

			// Cancellation is checked only after a failed attempt, so a task cancelled during a
			// pause still sends one more request before it stops. With no success and no cancel,
			// the loop costs one second plus five requests and five 600 ms pauses.
			if (isCancelled()) {
				break;
			}

			try {
				Thread.sleep(600);
			}
			catch (InterruptedException e) {
			}
		}

		return result;
	}
}
