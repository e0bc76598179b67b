/*
 * Handles the upgrade button of FeatureSettingsAdapter's upgrade dialog. It opens the plans web
 * page with an ACTION_VIEW intent started through the adapter's context, then dismisses the dialog
 * stored on the adapter.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

class UpgradeClickListener implements DialogInterface.OnClickListener {

    final FeatureSettingsAdapter owner;

    UpgradeClickListener(final FeatureSettingsAdapter parent) {
        owner = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        final String uri = "https://extranet.example/portal/settings/plans";
        if (!TextUtils.isEmpty(uri)) {
            final Intent actualCallPage = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            owner.context.startActivity(actualCallPage);
        }

        // The dialog is dismissed after the page is launched; the field is null only if
        // createUpgradeDialog never ran.
        if (owner.upgradeDialog != null) {
            owner.upgradeDialog.dismiss();
        }
    }

}
