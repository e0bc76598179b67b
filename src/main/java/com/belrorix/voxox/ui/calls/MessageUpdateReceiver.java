/*
 * Handles two broadcasts for a RecentCallsFragment, the messages dataset update and the message
 * type filter change, in the same way. Each refreshes the voicemail badge and, when the VoiceMails
 * or RecordedCalls filter is active, restarts loader 11. Updates for the All and Missed filters
 * come from CallHistoryUpdateReceiver, which restarts the same loader.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MessageUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = fragment.getActivity();
        // Both branches are skipped once the fragment is detached or has lost its activity,
        // because the loader restart needs getActivity().
        if (activity != null && !fragment.isDetached()) {

            final String action = intent.getAction();
            if (action.equals("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE")) {
                fragment.updateVoicemailBadge();
                // Reload only when a voicemail or recorded-calls filter is shown
                if (RecentCallsActivity.CallFilter.VoiceMails == fragment.filterType || RecentCallsActivity.CallFilter.RecordedCalls == fragment.filterType) {
                    fragment.getActivity().getSupportLoaderManager().restartLoader(11, null, fragment);
                }
                

            } else if (action.equals("com.belrorix.voxox.internal.SessionManager.MESSAGE_TYPE_FILTERS_UPDATED")) {
                  // This branch repeats the first one, so either broadcast gives the same badge
                  // refresh and reload.
                  fragment.updateVoicemailBadge();
                
                if (RecentCallsActivity.CallFilter.VoiceMails == fragment.filterType || RecentCallsActivity.CallFilter.RecordedCalls == fragment.filterType) {
                    fragment.getActivity().getSupportLoaderManager().restartLoader(11, null, fragment);
                }
            }
        }
    }

    MessageUpdateReceiver(RecentCallsFragment fragment) {
        this.fragment = fragment;
    }

    final RecentCallsFragment fragment;
}
