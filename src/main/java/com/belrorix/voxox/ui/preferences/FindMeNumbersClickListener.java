/*
 * Click handler that delegates straight to the activity's syncNumbers, so the click itself carries
 * no data.
 */
package com.belrorix.voxox.ui.preferences;

import android.view.View;

class FindMeNumbersClickListener implements View.OnClickListener {
    final FindMeNumbersActivity activity;

    FindMeNumbersClickListener(FindMeNumbersActivity parent){
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        activity.syncNumbers();
    }
}
