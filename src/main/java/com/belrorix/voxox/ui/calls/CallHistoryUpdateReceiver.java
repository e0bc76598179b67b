/*
 * Reacts to the updateCallHistory broadcast for a RecentCallsFragment. It refreshes the voicemail
 * badge and, for the All and Missed filters, restarts loader 11 with the fragment as its
 * callbacks.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CallHistoryUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = fragment.getActivity();
        // Nothing runs while the fragment is detached or has no activity, because the loader
        // restart goes through getActivity().
        if (activity != null && !fragment.isDetached()) {

            final String action = intent.getAction();
            if ("updateCallHistory".equals(action)) {                
                fragment.updateVoicemailBadge();
                
                // Only the call log filters need a reload here
                if (RecentCallsActivity.CallFilter.All == fragment.filterType || RecentCallsActivity.CallFilter.Missed == fragment.filterType) {
                    // This is the same loader id that MessageUpdateReceiver restarts for the
                    // message filters.
                    fragment.getActivity().getSupportLoaderManager().restartLoader(11, null, fragment);
                }
            } 
        }
    }

    CallHistoryUpdateReceiver(RecentCallsFragment fragment) {
        this.fragment = fragment;
    }

    final RecentCallsFragment fragment;
}
