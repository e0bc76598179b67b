package com.belrorix.voxox.ui.preferences;

import android.view.View;

import com.voicepass.R;

class CallModeClickListener implements View.OnClickListener {
    final FindMeNumbersActivity activity;

    CallModeClickListener(FindMeNumbersActivity parent){
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        // The mode and its message are set together, so the text matches the stored mode; both
        // messages use appName.
        if (activity.ringSimultaneousSwitch.isChecked()) {
            activity.ringMode = 2;
            activity.answerFromAnyLabel.setText(activity.getString(R.string.voxox_call_simultaneously_msg, activity.appName));
        }
        else {
            activity.ringMode = 6;
            activity.answerFromAnyLabel.setText(activity.getString(R.string.voxox_call_in_order_msg, activity.appName));
        }
        activity.setSaveLayoutVisible(true);
    }
}
