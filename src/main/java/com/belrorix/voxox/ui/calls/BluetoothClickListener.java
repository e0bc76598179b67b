/*
 * Handles a Bluetooth option in a dialog opened from an InCallCard. When the adapter is present
 * and enabled it calls notifyTrigger(11) and sets both speaker icons to the Bluetooth-active
 * drawable; otherwise it shows a toast. In both cases the dialog then closes.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belrorix.voxox.utils.AppUtils;
import com.voicepass.R;

class BluetoothClickListener implements android.view.View.OnClickListener {

    final InCallCard card;
    final BluetoothAdapter bluetoothAdapter;
    final Dialog dialog;

    BluetoothClickListener(InCallCard card, BluetoothAdapter bluetoothAdapter, Dialog dialog) {
        this.card = card;
        this.bluetoothAdapter = bluetoothAdapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // A null adapter is treated like a disabled one, so the card's state and icons stay
        // unchanged.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            card.notifyTrigger(11);
            Drawable drawable = card.getResources().getDrawable(R.drawable.calling_blue_tooth_active);
            card.speakerButton.setImageDrawable(drawable);
            card.voicemailSpeakerIcon.setImageDrawable(drawable);
        } else {
            Context context = view.getContext();
            AppUtils.showToast(context, context.getString(R.string.incall_controls_bluetooth_disabled), false);
        }
        // The dismiss runs after both branches, so the dialog also closes when only the toast was
        // shown.
        dialog.dismiss();
    }
}
