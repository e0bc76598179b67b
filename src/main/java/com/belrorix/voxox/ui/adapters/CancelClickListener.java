/*
 * Handles the close button of the upgrade dialog that FeatureSettingsAdapter builds, by dismissing
 * whatever dialog that adapter last stored in its upgradeDialog field.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final FeatureSettingsAdapter owner;

    CancelClickListener(final FeatureSettingsAdapter parent) {
        owner = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The field stays null until createUpgradeDialog has run at least once.
        if (owner.upgradeDialog != null) {
            owner.upgradeDialog.dismiss();
        }
    }

}
