/*
 * Serves the Copy button of the long-press dialog on the digits field. It records the current
 * number, the country label and the visible label mode in the fragment's dialerState, which
 * PasteNumberClickListener later reads back. It then puts the number on the clipboard and closes
 * the dialog.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.PhoneNumbers;

class CopyNumberClickListener implements View.OnClickListener {
    final DialpadLongClickListener parent;
    final Dialog dialog;

    CopyNumberClickListener(DialpadLongClickListener dialpadLongClickListener, Dialog dialog) {
        parent = dialpadLongClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) { //copy
        parent.fragment.dialerState.number = PhoneNumbers.formatPhone(parent.fragment.digitsText.getText().toString().trim());
        parent.fragment.dialerState.countryName = parent.fragment.countryRateText.getText().toString();
        // Only FreeVoiceCall or CountryCallRate is stored here, depending on whether the free-call
        // label is visible, so a copy never records None.
        parent.fragment.dialerState.mode = parent.fragment.freeCallText.getVisibility() == View.VISIBLE ? DialerFragment.CallDisplayMode.FreeVoiceCall : DialerFragment.CallDisplayMode.CountryCallRate;

        // Chooses between the ClipData-based clipboard service and the older text-only
        // android.text.ClipboardManager. Both are fetched under the same CLIPBOARD_SERVICE key.
        if (DeviceInfo.isNewClipboardApi()) {
            ClipboardManager clipboard = (ClipboardManager) parent.fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Number", parent.fragment.dialerState.number);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) parent.fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(parent.fragment.dialerState.number);
        }
        // Dismisses the dialog on every path, after the clipboard write.
        dialog.dismiss();
    }
}
