/*
 * Starts a server request for one phone number when its button is tapped. It keeps the button,
 * spinner and result label so that LoadTask can update them once the request finishes.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrorix.voxox.utils.PhoneNumbers;

class DownloadClickListener implements View.OnClickListener {
    final CallDetailsDialogFragment parent;
    final Button button;
    final ProgressBar progressBar;
    final String value;
    final TextView label;

    DownloadClickListener(CallDetailsDialogFragment parent,
                          Button button,
                          ProgressBar progressBar,
                          String value,
                          TextView label) {
        this.parent = parent;
        this.button = button;
        this.progressBar = progressBar;
        this.value = value;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        button.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The button stays hidden until LoadTask's onResult shows it again. The value goes through
        // PhoneNumbers.getLast15Digits before it is sent.
        new LoadTask(this, parent.getActivity(),
                PhoneNumbers.getLast15Digits(value)).execute();
    }
}
