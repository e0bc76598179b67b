/*
 * Key listener for the in-call dialpad dialog that forwards volume up and down presses to the host
 * activity, so volume still works while the dialog has focus.
 */
package com.belrorix.voxox.ui.calls;

import android.content.DialogInterface;
import android.view.KeyEvent;

class VolumeKeyListener implements DialogInterface.OnKeyListener {

    final DtmfDialogFragment dialogFragment;

    VolumeKeyListener(DtmfDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // deliver this to the activity's normal handler
            dialogFragment.getActivity().dispatchKeyEvent(event);
        }
        // Returning true marks every key as handled, so the dialog does not apply its own handling
        // to any key.
        return true;
    }

}
