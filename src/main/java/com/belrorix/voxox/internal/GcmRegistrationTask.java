package com.belrorix.voxox.internal;

import android.content.Context;
import android.os.AsyncTask;

import com.mixpanel.android.mpmetrics.t;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.GcmRegistrar;
import com.voicepass.R;

/**
 * Registers off the main thread. A false result shows a toast and logs out through the session
 * manager.
 */
class GcmRegistrationTask extends AsyncTask<Void, Void, Boolean> {

    final SessionManager2 sessionManager;
    final Context context;

    GcmRegistrationTask(SessionManager2 sessionManager, Context context) {
        this.sessionManager = sessionManager;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return registerInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onRegistrationResult(success);
    }

    protected Boolean registerInBackground(Void... params) {
        boolean result = false;
        
        // Clear current session key
        SessionManager.INSTANCE.clearSessionKey(context);
        GcmRegistrar gcmRegistrar = new GcmRegistrar(context);
        if(gcmRegistrar.isDeviceSupported()) {
            if (gcmRegistrar.isRegistered()) {
                result = true;
            } else {
                gcmRegistrar.register();
            }
        }

        if (result) {
        	// Save the registration id and pass it to Mixpanel
            SessionManager.INSTANCE.saveGcmRegistration(context, gcmRegistrar.getRegistrationId(), DeviceInfo.b(context));
            t.a(context, AnalyticsTracker.getInstance().getMixpanelToken(context))
                    .c().b(gcmRegistrar.getRegistrationId());
        }
		return result;
    }

    /**
     * success is never null here, because registerInBackground returns a primitive. Unsupported
     * devices therefore also lead to logout.
     */
    protected void onRegistrationResult(Boolean success) {
        if (!success) {
            AppUtils.showToast(context,
                    context.getString(R.string.error_google_gcm_registration_failed),
                    true);
            sessionManager.logout();
        }
    }
}
