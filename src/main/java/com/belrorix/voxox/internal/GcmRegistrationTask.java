/*
 * Obtains a GCM registration id on a background thread and, back on the UI thread, logs the user
 * out if that fails. The background step first clears the stored session key, then reuses an
 * existing registration or requests a new one. On success it saves the id as the new session key
 * together with the app version code, and starts a PhoneRegistrationTask that registers the id
 * with the server. A device without GCM support counts as a failure.
 */
package com.belrorix.voxox.internal;

import android.content.Context;
import android.os.AsyncTask;

import com.mixpanel.android.mpmetrics.t;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.GcmRegistrar;
import com.belrorix.voxox.utils.http.PhoneRegistrationTask;
import com.voicepass.R;

class GcmRegistrationTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Read only on failure, to log the user out.
     */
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
        // Stays false when the device is unsupported, so that case ends in the same toast and
        // logout as a failed registration.
        boolean result = false;
        
        // Clear current session key
        SessionManager.INSTANCE.clearSessionKey(context);
        GcmRegistrar gcmRegistrar = new GcmRegistrar(context);
        if(gcmRegistrar.isDeviceSupported()) {
            if (gcmRegistrar.isRegistered()) {
                result = true;
            } else {
                result = gcmRegistrar.register();
            }
        }

        if (result) {
        	// Save the registration id as the session key, hand it to the server and pass it to
        	// Mixpanel
            SessionManager.INSTANCE.saveSessionKey(context, gcmRegistrar.getRegistrationId(), DeviceInfo.getVersionCode(context));
            new PhoneRegistrationTask(context, gcmRegistrar.getRegistrationId(), PhoneRegistrationTask.RegistrationType.REGISTER).execute();
            t.a(context, AnalyticsTracker.getInstance().getMixpanelToken(context))
                    .c().b(gcmRegistrar.getRegistrationId());
        }
		return result;
    }

    protected void onRegistrationResult(Boolean success) {
        // success is unboxed here, and registerInBackground returns an autoboxed primitive that is
        // never null. Because the session key was cleared before registering, a failure leaves no
        // key stored.
        if (!success) {
            AppUtils.showToast(context,
                    context.getString(R.string.error_google_gcm_registration_failed),
                    true);
            sessionManager.logout();
        }
    }
}
