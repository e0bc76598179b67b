/*
 * Reach-me save task whose result handler tracks a successful save or restores the screen and
 * reports failure.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;

import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.AppUtils;
import com.voicepass.R;

import java.util.List;

class ReachMeSaveCallback extends FindMeNumbersActivity.ReachMeSaveTask{
    final FindMeNumbersActivity activity;
    final Context context;

    ReachMeSaveCallback(FindMeNumbersActivity parent, Context context, List<FindMeNumber> items, boolean al, int max, Context tempContext){
        super(context, items, al, max);
        activity = parent;
        // The field stores tempContext, not the context handed to the base task; the toast uses
        // it.
        this.context =  tempContext;
    }

    @Override
    public void onResult(Integer status) {
        super.onResult(status);
        // Status 0 is success: the ring mode and number count are sent for analytics.
        if(status == 0) {
            AnalyticsTracker.getInstance().trackReachMe(activity.ringMode, activity.numbers.size());
        } else {
            // On any other status the views and menu are rebuilt from the activity's state before
            // the error toast.
            activity.setupViews();
            activity.refreshOptionsMenu();
            AppUtils.showToast(context, context.getString(R.string.error_updating_reach_me_info),
                    true);
        }

        // Runs on both paths, so the progress indicator always stops.
        activity.setProgressBarIndeterminateVisibility(false);
    }
}
