/*
 * Reacts to the feature switches in FeatureSettingsAdapter rows. Row 1 saves the call notification
 * setting. Rows 2 and 3 save the voicemail or message notification setting only when their feature
 * is enabled; otherwise they turn the switch back off and show an upgrade dialog. Any other
 * position does nothing.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.Dialog;
import android.widget.CompoundButton;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.customswitch.Switch;

class FeatureCheckListener implements CompoundButton.OnCheckedChangeListener {

    final FeatureSettingsAdapter owner;
    final int position;
    final Switch toggle;
    /**
     * This is true only while the listener itself unchecks the switch, so the callback caused by
     * that setChecked returns early instead of being handled as a user change.
     */
    private boolean reverting;

    FeatureCheckListener(final FeatureSettingsAdapter parent, final int pos, Switch s) {
        owner = parent;
        position = pos;
        toggle = s;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (reverting) {
            return;
        }

        final SessionManager sessionManager = SessionManager.INSTANCE;
        // These positions match the row indexes that FeatureSettingsAdapter.getView uses to set
        // each switch's starting state.
        if (position == 1) {
            sessionManager.setCallNotificationEnabled(isChecked, owner.context);
        } else if (position == 2) {
            if (owner.isFeatureOneEnabled()) {
                sessionManager.setVoicemailNotificationEnabled(isChecked, owner.context);
            } else {
                // The switch is reverted before the dialog opens, and nothing is saved, so the
                // stored setting stays as it was.
                reverting = true;
                toggle.setChecked(false);
                reverting = false;
                // createUpgradeDialog also keeps this dialog on the adapter, so that the close and
                // upgrade buttons can dismiss it later.
                final Dialog upgradeDialog = owner.createUpgradeDialog(sessionManager
                        .getUpgradeMessageTwo(owner.context) );
                upgradeDialog.show();
            }
        } else if (position == 3) {
            if (owner.isFeatureTwoEnabled()) {
                sessionManager.setMessageNotificationEnabled(isChecked, owner.context);
            } else {
                reverting = true;
                toggle.setChecked(false);
                reverting = false;
                final Dialog upgradeDialog = owner.createUpgradeDialog(sessionManager
                        .getUpgradeMessageThree(owner.context));
                upgradeDialog.show();
            }
        }

    }

}
