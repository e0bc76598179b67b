/*
 * Application subclass that keeps a static reference to itself, runs startup setup and watches
 * activity lifecycles to manage the SIP service around call screens. On creation it loads server
 * configuration and the saved session, then initializes analytics and records an install or
 * upgrade. On API 14 and later it also registers ActivityTracker. When either call activity is
 * created, the tracker starts the SIP service and sets inCallActive; when one is destroyed, it
 * clears the flag and broadcasts an outgoing unregister. It also sends that unregister when any
 * other activity stops.
 */
package com.belrorix.voxox.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.fiksu.asotracking.n;
import com.belrorix.voxox.external.ia.activities.IACallActivity;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.calls.InCallActivity;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.query.ServerConfig;

public class VoxoxApp extends android.support.a.b_2 {

    /**
     * Assigned in the constructor, which the system runs before onCreate. getInstance is therefore
     * non-null once the Application exists, and ContactManager relies on this for its
     * ContentResolver.
     */
    private static VoxoxApp instance;
    private boolean inCallActive;

    public static VoxoxApp getInstance() {
        return instance;
    }

    public VoxoxApp() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // initiate Fiksu tracking
        n.a(this);

        // Configuration and session load before initServices, so analytics and lifecycle tracking
        // start with them in place.
        ServerConfig.loadOverrides(this);
        ServerConfig.loadKeys(this);

        AccountManager.INSTANCE.loadSession(this);

        // init needed services
        initServices();
    }

    @Override
    public void onLowMemory() {
    }

    private void initServices() {
        AnalyticsTracker.init(this);
        registerLifecycleCallbacks();

        // The app version string is the value the install and upgrade checks compare and report.
        final String deviceId = DeviceInfo.getAppVersion(this);

        // Install takes precedence: when the pending flag is consumed, only an install is tracked.
        // Otherwise an upgrade is tracked only when the stored value differs from the current
        // version.
        if (SessionManager.INSTANCE.consumePendingFlag(this)) {
            AnalyticsTracker.getInstance()
                    .trackInstall(deviceId);
        } else if (SessionManager.INSTANCE.updateStoredValueChanged(this, deviceId)) {
            AnalyticsTracker.getInstance()
                    .trackUpgrade(deviceId);
        }
    }

    @TargetApi(14)
    private void registerLifecycleCallbacks() {
        // Lifecycle callbacks exist only from API 14. On older devices nothing is registered, so
        // this class never starts or unregisters the SIP service there.
        if (DeviceInfo.isIcsOrLater()) {
            ActivityTracker activityTracker = new ActivityTracker();
            registerActivityLifecycleCallbacks(activityTracker);
        }
    }

    public static void startSipService(Activity activity) {

        // Acts only for a logged-in session. The intent is limited to this app's package, and it
        // names the calling activity through a ComponentName built from the activity's simple
        // class name.
        if (SessionManager.INSTANCE.isLoggedIn(VoxoxApp.getInstance())) {
            String activityName = activity.getClass()
                    .getSimpleName();
            Intent startIntent = new Intent("com.csipsimple.service.SipService");
            startIntent.setPackage(activity.getPackageName());
            startIntent.putExtra("outgoing_activity", new ComponentName(activity, activityName));

            activity.startService(startIntent);
        }
    }

    private void sendOutgoingUnregister(Activity activity) {

        // Counterpart to startSipService, sent as a broadcast and likewise skipped when no session
        // is logged in.
        if (SessionManager.INSTANCE.isLoggedIn(VoxoxApp.getInstance())) {
            String activityName = activity.getClass()
                    .getSimpleName();
            Intent stopIntent = new Intent("com.csipsimple.service.ACTION_OUTGOING_UNREGISTER");
            stopIntent.putExtra("outgoing_activity", new ComponentName(this, activityName));
            sendBroadcast(stopIntent);
        }
    }

    public boolean isInCallActive() {
        return inCallActive;
    }

    public void setInCallActive(boolean inCallActive) {
        this.inCallActive = inCallActive;
    }

    @TargetApi(14)
    public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStopped(Activity activity) {

            // Stopping any activity other than the two call screens sends the unregister. Call
            // screens keep their registration until they are destroyed.
            if (!activity.getClass()
                    .getSimpleName()
                    .equalsIgnoreCase(InCallActivity.class.getSimpleName())
                    && !activity.getClass()
                            .getSimpleName()
                            .equalsIgnoreCase(IACallActivity.class.getSimpleName())) {
                sendOutgoingUnregister(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AnalyticsTracker.getInstance()
                    .startSession();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AnalyticsTracker.getInstance()
                    .onAppBackground();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

            // Activities are matched by simple class name, ignoring case. Destroying either call
            // screen ends the in-call state.
            if (activity.getClass()
                    .getSimpleName()
                    .equalsIgnoreCase(InCallActivity.class.getSimpleName())
                    || activity.getClass()
                            .getSimpleName()
                            .equalsIgnoreCase(IACallActivity.class.getSimpleName())) {
                sendOutgoingUnregister(activity);
                inCallActive = false;
            }

            // Analytics are flushed when the main tabs screen is destroyed.
            if (activity.getClass()
                    .getSimpleName()
                    .equalsIgnoreCase(VoxoxTabsActivity.class.getSimpleName())) {
                AnalyticsTracker.getInstance()
                        .flush();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Creating either call screen starts the SIP service and marks a call as active, the
            // opposite of the destroyed case.
            if (activity.getClass()
                    .getSimpleName()
                    .equalsIgnoreCase(InCallActivity.class.getSimpleName())
                    || activity.getClass()
                            .getSimpleName()
                            .equalsIgnoreCase(IACallActivity.class.getSimpleName())) {
                startSipService(activity);
                inCallActive = true;
            }
        }
    }
}
