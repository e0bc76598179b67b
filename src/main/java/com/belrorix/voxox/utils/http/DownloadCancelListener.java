/*
 * Lets the back key on the download progress dialog cancel its DownloadMediaTask and send local
 * listeners the same broadcast action the task sends when it finishes.
 */
package com.belrorix.voxox.utils.http;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

class DownloadCancelListener implements DialogInterface.OnKeyListener {

    final DownloadMediaTask task;

    DownloadCancelListener(DownloadMediaTask task) {
        this.task = task;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-down half of a back press acts, so one press cancels once rather than
        // twice.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            task.cancel(true);
            Intent intent = new Intent();
            intent.setAction("com.belrorix.voxox.tasks.DOWNLOAD_MEDIA_FILE");
            // This broadcast carries no file-name extra, so receivers see the same shape as a
            // failed download.
            LocalBroadcastManager.getInstance(task.context).sendBroadcast(intent);
        }
        // Returning false leaves the event unconsumed, so the dialog's own back handling still
        // runs.
        return false;
    }
}
