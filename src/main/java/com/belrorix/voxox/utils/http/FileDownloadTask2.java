/*
 * Downloads a URL into filePath on a background thread and, if the copy succeeds, records that
 * file on the stored message found by accountId. fetchAndSave writes the bytes with copyUrlTo,
 * then fetches the message from MessagesManager, attaches the path to its attachment data and
 * saves it. Group messages also pass their body along. The Boolean is true only when the copy
 * succeeded and a message was found, and nothing in this class acts on it.
 */
package com.belrorix.voxox.utils.http;

import android.os.AsyncTask;
import android.os.Build;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.RichMessageData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask2 extends AsyncTask<String, Void, Boolean> {

    private static final String logTag = FileDownloadTask2.class.getSimpleName();
    private final String filePath;
    private final long accountId;
    private final boolean overwrite;

    public FileDownloadTask2(final String filePath, final long accountId, final boolean overwrite) {
        this.filePath = filePath;
        this.accountId = accountId;
        this.overwrite = overwrite;
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        return fetchAndSave(params);
    }

    protected Boolean fetchAndSave(final String... params) {
        try {
            // Opening the stream truncates any existing file at filePath before any bytes arrive.
            File target = new File(filePath);

            OutputStream output = new FileOutputStream(target);

            boolean succeed = copyUrlTo(params[0], output);

            if (succeed) {
                // accountId is the lookup key for the message. If no message is found, the
                // downloaded file stays on disk but false is returned.
                Message2 message = MessagesManager.INSTANCE.getMessage(accountId);
                if (message != null) {
                    RichMessageData data = message.getAttachment().withLocalFiles(filePath, null);

                    // Group messages are saved through updateFilesWithBody together with the
                    // message body, and all others through updateFiles. Both calls receive the
                    // overwrite flag from the constructor.
                    if (message.isGroupMessage()) {
                        MessagesManager.INSTANCE.updateFilesWithBody(accountId, data, overwrite, message.getBody());
                    } else {
                        MessagesManager.INSTANCE.updateFiles(accountId, data, overwrite);
                    }

                    return true;
                }
            }
        } catch (FileNotFoundException e) {
        }

        return false;
    }

    /**
     * Works the same way as DownloadTask.copyUrlTo: any IOException, including a malformed URL,
     * yields false, and closing the buffered output flushes it and closes aOutput.
     */
    public boolean copyUrlTo(String aUrl, OutputStream aOutput) {
        BufferedInputStream input = null;
        HttpURLConnection connection = null;
        BufferedOutputStream output = null;
        int inputChar;

        configureKeepAlive();

        try {
            URL url = new URL(aUrl);
            connection = (HttpURLConnection) url.openConnection();

            input = new BufferedInputStream(connection.getInputStream(), 8192);
            output = new BufferedOutputStream(aOutput, 8192);

            while ((inputChar = input.read()) != -1) {
                output.write(inputChar);
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) connection.disconnect();
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return true;
    }

    /**
     * Disables HTTP keep-alive before Froyo.
     */
    public static void configureKeepAlive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }
}
