/*
 * Receives the result of a caller ID lookup started from CallerIdDialogFragment and either
 * completes the selection or reports the failure.
 */
package com.belrorix.voxox.ui.contacts;

import android.view.View;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.utils.AppUtils;

class CallerIdLookupCallback implements CallerIdDialogFragment.LookupCallback
{
    final String number;
    final CallerIdDialogFragment owner;

    CallerIdLookupCallback(final CallerIdDialogFragment owner, final String number)
    {
        this.owner = owner;
        this.number = number;
    }

    @Override
    public void onLookupComplete(final boolean isSuccessful, final String message)
    {
        // Success selects the looked-up ID for the dialog's target number. Failure shows the
        // message as a toast and does not dismiss the dialog, so another entry can be chosen.
        if (isSuccessful)
        {
            owner.progressBar.setVisibility(View.GONE);
            owner.selectCallerId(number, owner.number);
        }
        else
        {
            AppUtils.showToast(VoxoxApp.getInstance(), message, true);
            owner.progressBar.setVisibility(View.GONE);
        }
    }
}
