/*
 * Click handler that copies the voxox switch state into the activity field and reveals the save
 * controls; nothing is saved yet.
 */
package com.belrorix.voxox.ui.preferences;

import android.view.View;

class ToggleCheckboxListener implements View.OnClickListener {
    final FindMeNumbersActivity activity;

    ToggleCheckboxListener(FindMeNumbersActivity parent){
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        activity.voxoxEnabled = activity.voxoxSwitch.isChecked();
        activity.setSaveLayoutVisible(true);
    }
}
