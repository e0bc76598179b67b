/*
 * Asks the system media scanner to index a downloaded file: the constructor connects at once, the
 * connected callback scans the task's fileName, and the completion callback disconnects.
 */
package com.belrorix.voxox.utils.http;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {

    final DownloadMediaTask task;
    private MediaScannerConnection scanner;

    MediaScanListener(DownloadMediaTask task) {
        this.task = task;
        this.scanner = null;
        this.scanner = new MediaScannerConnection(task.context, this);
        this.scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        scanner.scanFile(task.fileName, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
    }
}
