/*
 * Downloads one HTTPS file to a local path while showing a horizontal progress dialog, then
 * reports the outcome through a local broadcast. The constructor builds the dialog and attaches
 * DownloadCancelListener, and onPreExecute shows it. doInBackground streams the bytes and
 * publishes percentages, which updateProgress writes into the dialog. onPostExecute hands the
 * outcome to notifyFinished. A back-key cancel ends in onCancelled, which only dismisses the
 * dialog; DownloadCancelListener sends that broadcast itself.
 */
package com.belrorix.voxox.utils.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.voicepass.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadMediaTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * context and fileName are package-visible so DownloadCancelListener and MediaScanListener can
     * read them.
     */
    final Context context;
    final String fileName;
    private ProgressDialog progressDialog;

    public DownloadMediaTask(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setOnKeyListener(new DownloadCancelListener(this));
        this.progressDialog.setMessage(context.getString(R.string.info_dialog_message));
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A maximum of 100 matches the whole-percent values doInBackground publishes.
        this.progressDialog.setMax(100);
    }

    /**
     * Downloading file in background thread
     */
    @Override
    protected Boolean doInBackground(String... f_url) {
        // Only f_url[0] is used; the cast means a non-HTTPS URL throws ClassCastException, which
        // the catch below turns into false.
        HttpsURLConnection conn = null;
        int count;
        OutputStream output = null;
        InputStream input = null;

        try {
            URL url = new URL(f_url[0]);
            conn = (HttpsURLConnection) url.openConnection();
            conn.connect();
            // The content length read here is the divisor for every progress value.
            int lengthOfFile = conn.getContentLength();
            long lastCheckTime = System.currentTimeMillis();

            byte data[] = new byte[1024];

            input = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(fileName);

            long total = 0;
            boolean cancelled = false;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Progress is the share of the content length in whole percent, computed in long:
                // after 512000 bytes of a 1024000-byte file it publishes 100*512000/1024000 = 50.
                publishProgress((int) (100L * total / lengthOfFile));
                output.write(data, 0, count);

                // Check for cancellation whenever the total passes a multiple of 100 KB,
                // at most once every 2 seconds
                if ((total % 102400L) < count) {
                    // The remainder test is true only on the read that crosses a multiple of
                    // 102400: with 1024-byte reads, total 102400 leaves 0 < 1024, but 103424
                    // leaves 1024, which is not less.
                    long timeNow = System.currentTimeMillis();
                    if (timeNow - lastCheckTime > 2000) {
                        if (isCancelled()) {
                            cancelled = true;
                            break;
                        }
                        // The timer restarts only after a check that found the task still running,
                        // so the next check waits another 2000 ms.
                        lastCheckTime = timeNow;
                    }
                }
            }

            // A stopped loop or an empty body gives false without flushing; bytes already written
            // stay in the output file.
            if (cancelled || total == 0) {
                return false;
            }

            output.flush();
        } catch (Exception e) {
            // Any failure, from a malformed URL to a read error, becomes false rather than
            // propagating.
            return false;
        } finally {
            // This block runs on every exit, including the early returns. It disconnects first,
            // then closes output before input, and ignores failures while closing.
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                /* not handled */
            }
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyFinished(result);
    }

    /**
     * Before starting background thread Show Progress Bar Dialog
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing the dialog here puts it on screen before any background work starts.
        this.progressDialog.show();

    }

    /**
     * Updating progress bar
     */
    protected void updateProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        // progress[0] is the single percentage passed to publishProgress.
        this.progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so on that path this
        // dismissal is the only cleanup and no broadcast is sent here.
        this.progressDialog.dismiss();
    }

    /**
     * After completing background task Dismiss the progress dialog
     **/
    protected void notifyFinished(Boolean isDone) {
        // Creating the listener starts a media scan of fileName at once, whatever isDone says.
        new MediaScanListener(this);
        this.progressDialog.dismiss();
        Intent intent = new Intent();
        intent.setAction("com.belrorix.voxox.tasks.DOWNLOAD_MEDIA_FILE");
        // Receivers tell success from failure by the file-name extra, which is only added when
        // isDone is true.
        if (isDone) {
            intent.putExtra("com.belrorix.voxox.tasks.OUTPUT_MEDIA_FILE_NAME", this.fileName);
        }
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

}
