package com.belrorix.voxox.ui.calls;

import android.os.AsyncTask;

import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;

/**
 * Retries the decline request up to 5 times; true once the server answers 0.
 */
class CallStatusPollTask extends AsyncTask<Void, Void, Boolean> {

    final InCallActivity activity;
    final String number;

    CallStatusPollTask(InCallActivity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    protected Boolean doInBackground(Void... params) {
        boolean status = false;
        try {
            // Interruption is ignored and only shortens the wait.
            Thread.sleep(1000);
        } catch (InterruptedException ie) {
        }

        // Without request time the sleeps add up to 1000 + 5 × 600 = 4000 ms, since a sleep also
        // follows the last failure.
        for (int i = 0; i < 5; i++) {
            // See if we get a successful response from the server
            RestfulHttpSyncRequest task = new RestfulHttpSyncRequest<>(ServerConfig.getCallRouterUrl(),
                    ApiRequestBuilder.declineCallParams(number),
                    new ResultResponseParser());
            int result = task.execute();
            if (result == 0) {
                status = true;
                break;
            }

            // Cancellation is checked only between attempts; a running request always finishes.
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
}
