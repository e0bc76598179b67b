/*
 * Downloads one URL into a local file on an AsyncTask background thread and returns the file's
 * path, or null on failure, when it finishes. The two constructors choose the receiver: a
 * VoicemailPlayer that also gets the message's timestamp, thread and type, or a fax-download
 * listener that gets only the path. doInBackground opens the target file and streams the URL's
 * body into it, and onPostExecute then passes the Boolean outcome to notifyResult.
 */
package com.belrorix.voxox.utils.http;

import android.os.AsyncTask;
import android.os.Build;

import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.ui.adapters.UniversalMessagingAdapter;
import com.belrorix.voxox.ui.calls.VoicemailPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Void, Boolean> {

    private static final String logTag = DownloadTask.class.getSimpleName();


    private final VoicemailPlayer resultListener;
    private final UniversalMessagingAdapter.FaxDownloadClickListener pickerListener;
    private final File target;
    private long fileId;
    private String fileName;
    private Message2.MessageType fileType;

    /**
     * The identifying fields are copied out of message now, because notifyResult reports them
     * later and the message itself is not kept.
     */
    public DownloadTask(VoicemailPlayer listener, File target, Message2 message) {
        this.resultListener = listener;
        this.pickerListener = null;
        this.target = target;
        this.fileId = message.getTimestamp();
        this.fileName = message.getThread();
        this.fileType = message.getType();
    }

    /**
     * fileId, fileName and fileType keep their defaults (0 and null), since only the voicemail
     * listener is given them.
     */
    public DownloadTask(UniversalMessagingAdapter.FaxDownloadClickListener pickerListener, File target) {
        this.resultListener = null;
        this.pickerListener = pickerListener;
        this.target = target;
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        return downloadFile(params);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        notifyResult(result);
    }

    /**
     * Only params[0] is used as the URL. Creating the FileOutputStream truncates any existing file
     * at target before the download starts.
     */
    protected Boolean downloadFile(final String... params) {
        try {
            OutputStream output = new FileOutputStream(target);

            boolean succeed = copyUrlTo(params[0], output);

            if (succeed) {
                return true;
            }
        } catch (FileNotFoundException e) {
        }

        return false;
    }

    /**
     * When result is false, either listener receives null instead of a path. If both listeners are
     * null, nothing is reported.
     */
    protected void notifyResult(Boolean result) {
        if (resultListener != null) {
            resultListener.handleDownloadResult(result ? target.getAbsolutePath() : null,
                    fileId, fileName, fileType);
        } else if (pickerListener != null) {
            pickerListener.onFaxDownloaded(result ? target.getAbsolutePath() : null);
        }
    }

    /**
     * Copies the response one byte at a time through 8192-byte buffers and returns false on any
     * IOException, including a malformed URL or an error status that makes getInputStream throw.
     * Closing the buffered output flushes the remaining bytes and also closes aOutput.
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
