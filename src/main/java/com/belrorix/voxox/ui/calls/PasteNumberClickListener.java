/*
 * Serves the Paste button of the long-press dialog on the digits field. It reads text from the
 * clipboard and sets the country from the number's own country code, or else keeps the current
 * dialing code and puts it in front. It then fills the field, restores the label mode and country
 * text saved by the last copy, and refreshes the call options.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.PhoneNumbers;

class PasteNumberClickListener implements View.OnClickListener {
    final DialpadLongClickListener parent;
    final Dialog dialog;

    PasteNumberClickListener(DialpadLongClickListener dialpadLongClickListener, Dialog dialog) {
        parent = dialpadLongClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) { //paste
        String number = null;
        if (DeviceInfo.isNewClipboardApi()) {
            ClipboardManager clipboard = (ClipboardManager) parent.fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                // Only the first clip item is read.
                ClipData.Item item = clip.getItemAt(0);

                // URI clips are not pasted as numbers
                if (item.getUri() == null) {
                    number = item.coerceToText(parent.fragment.getActivity()).toString();
                }
            }
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) parent.fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboard.getText();
            if (text != null) {
                number = text.toString();
            }
        }
        if (number != null) {
            // A number with a detectable country code switches the country to "+" plus that code.
            // Otherwise the current dialing code is applied again and put in front of the
            // formatted number.
            String code = PhoneNumbers.getCountryCode(number);
            if (code != null) {
                parent.fragment.applyFormattedNumber("+" + code);
                parent.fragment.dialerState.number = PhoneNumbers.formatPhone(number);
            } else {
                parent.fragment.applyFormattedNumber(parent.fragment.dialingCode);
                parent.fragment.dialerState.number = parent.fragment.dialingCode + PhoneNumbers.formatPhone(number);
            }
        }

        // dialerState.number keeps its earlier value when the clipboard gives nothing, so an empty
        // clipboard puts the last copied or pasted number back in the field.
        if (!TextUtils.isEmpty(parent.fragment.dialerState.number)) {
            // applyFormattedNumber has just left only the dialing code in the field, so the field
            // is cleared again before the full number goes in.
            parent.fragment.digitsText.setText("");
            parent.fragment.digitsText.append(parent.fragment.dialerState.number);

            // The mode is None until a copy has happened, which hides both labels until
            // updateCallState shows the rate label again.
            parent.fragment.setDisplayMode(parent.fragment.dialerState.mode);
            if (parent.fragment.dialerState.mode == DialerFragment.CallDisplayMode.CountryCallRate) {
                // Puts back the label captured at copy time, replacing the one
                // applyFormattedNumber just set.
                parent.fragment.setCountryRateText(parent.fragment.dialerState.countryName);
            }

            parent.fragment.updateCallState();
        }
        dialog.dismiss();
    }
}
