/*
 * Opens a small untitled dialog with Copy and Paste buttons when the digits field is long-pressed.
 * Both button listeners reach the fragment through this listener and close the dialog themselves.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.voicepass.R;

class DialpadLongClickListener implements View.OnLongClickListener {
    final DialerFragment fragment;

    DialpadLongClickListener(DialerFragment dialerFragment) {
        fragment = dialerFragment;
    }

    @Override
    public boolean onLongClick(View view) {
        final Dialog dialog = new Dialog(fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialpad_actions_dialog);
        ((Button) dialog.findViewById(R.id.Dialpad_actions_dialog_copy)).setOnClickListener(new CopyNumberClickListener(this, dialog));
        ((Button) dialog.findViewById(R.id.Dialpad_actions_dialog_paste)).setOnClickListener(new PasteNumberClickListener(this, dialog));
        dialog.show();
        // Consuming the press keeps the field's own long-press handling from running as well.
        return true;
    }
}
