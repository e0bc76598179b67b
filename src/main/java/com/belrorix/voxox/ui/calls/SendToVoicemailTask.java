/*
 * Background request that asks the call router to send the account's incoming call to voicemail.
 * connectWithRetry runs off the main thread and returns true on the first successful request.
 * handleResult then runs on the main thread, tracks analytics and, on failure, declines the call
 * through the InCallActivity.
 */
package com.belrorix.voxox.ui.calls;

import android.content.Context;
import android.os.AsyncTask;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.voicepass.R;

class SendToVoicemailTask extends AsyncTask<Void, Void, Boolean> {

    final InCallActivity activity;
    final String accountName;

    SendToVoicemailTask(InCallActivity activity, String accountName) {
        this.activity = activity;
        this.accountName = accountName;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The varargs are passed along unused.
        return connectWithRetry(voids);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread, so it may touch the activity and show a toast.
        handleResult(result);
    }

    /**
     * Waits 2 s, then makes up to 5 call-router requests with 1 s pauses; only an execute result
     * of 0 counts as success. Five failures cost about 7 s of sleeping plus request time.
     */
    protected Boolean connectWithRetry(Void... voids) {

        boolean result = false;
        // With retryCount 5 and millis 1000: 2 s initial wait plus 4 pauses between 5 attempts; a
        // pause also follows the last failure.
        int retryCount = 5;
        int millis = 1000;
        try {
            // initial wait before the first attempt
            Thread.sleep(1000 * 2);
        } catch (InterruptedException e) {
        }
        // retry a limited number of times unless cancelled
        for (int i = 0; i < retryCount; i++) {
            // Each attempt builds a new request with fresh parameters from the app context.
            if (new RestfulHttpSyncRequest<>(ServerConfig.getCallRouterUrl(),
                    ApiRequestBuilder.sendToVmParams(VoxoxApp.getInstance(), accountName),
                    new ResultResponseParser()).execute() == 0) {
                result = true;
                break;
            } else {
                // Cancellation is checked only after a failed attempt, so a running request always
                // finishes first.
                if (isCancelled()) {
                    break;
                }
                // An interrupt only cuts the pause short; the loop goes on.
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                }
            }
        }
        // False when every attempt failed or the task was cancelled first.
        return result;
    }

    /**
     * The flag is held only while the result is handled. Analytics is tracked on success and
     * failure alike.
     */
    protected void handleResult(Boolean result) {

        // Set on the activity before it is called back.
        activity.tasksSuppressed = true;
        AnalyticsTracker.getInstance().trackEavesdropCall();

        Context context = VoxoxApp.getInstance();
        // On failure the incoming call is declined and an error toast is shown.
        if (!result) {
            activity.declineIncomingCall();
            int resId = R.string.error_answer_call_failed;
            AppUtils.showToast(context, context.getString(resId), true);
        }

        activity.tasksSuppressed = false;
    }
}
