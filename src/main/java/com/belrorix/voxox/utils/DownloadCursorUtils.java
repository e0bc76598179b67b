/*
 * Turns the local URI on a Download Manager row into a file system path.
 */
package com.belrorix.voxox.utils;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads rows of the Download Manager's query cursor.
 */
public final class DownloadCursorUtils {

    private DownloadCursorUtils() {
    }

    /**
     * The local file path of the download on the cursor's current row, or null when it has none.
     */
    public static String getFilePathFromCursor(Cursor cursor) {
        String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        return localUri == null ? null : Uri.parse(localUri).getPath();
    }
}
