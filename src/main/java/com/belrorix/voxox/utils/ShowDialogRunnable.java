/*
 * Builds and shows an untitled dialog with an HTML message and an OK button that cancels it.
 * showHtmlDialogOnUiThread posts it to the main looper, so run executes on the main thread.
 */
package com.belrorix.voxox.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.voicepass.R;

final class ShowDialogRunnable implements Runnable {

    final Context context;
    final String message;

    ShowDialogRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Dialog dialog = new Dialog(context);
        // The system-alert window type is set first. The no-title feature is then requested before
        // setContentView, as Android requires. Only the message view and the button are filled,
        // not the heading.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);

        TextView textView = (TextView) dialog.findViewById(R.id.message_text_dialog);
        textView.setText(Html.fromHtml(message));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        Button okButton = (Button) dialog.findViewById(R.id.button_dialog);
        okButton.setOnClickListener(new DialogButtonListener(this, dialog));
        dialog.show();
    }

}
