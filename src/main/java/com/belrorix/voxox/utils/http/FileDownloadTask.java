/*
 * Downloads one URL into a given file on a background thread while a horizontal progress dialog
 * shows the percent done, then gives the file's absolute path, or null on failure, to a media
 * click listener. The URL arrives as the first execute argument. onPreExecute shows the dialog.
 * doInBackground opens the file and streams the body through downloadTo, whose published
 * percentages onProgressUpdate writes into the dialog. onPostExecute or onCancelled dismisses the
 * dialog.
 */
package com.belrorix.voxox.utils.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.belrorix.voxox.ui.adapters.UniversalMessagingAdapter;
import com.voicepass.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {

    private final UniversalMessagingAdapter.MediaClickListener listener;
    private final File outputFile;
    private ProgressDialog progressDialog;
    private static final String TAG = FileDownloadTask.class.getSimpleName();
    private Context context;

    public FileDownloadTask(Context context, UniversalMessagingAdapter.MediaClickListener listener, File outputFile) {
        this.context = context;
        this.listener = listener;
        this.outputFile = outputFile;
        // A max of 100 matches the percentages computed in downloadTo, and the bar is not
        // indeterminate, so it fills as progress arrives.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.info_dialog_message));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
    }

    @Override
    protected Boolean doInBackground(String... args) {
        return downloadFile(args);
    }
    
    @Override
    protected void onPostExecute(Boolean args) {
        onDownloadFinished(args);
    }

    /**
     * Only args[0] is read as the URL, so extra arguments are ignored and an empty array throws.
     * When the output file cannot be opened, it returns false without making any request.
     */
    protected Boolean downloadFile(String... args) {
        boolean result = false;

        try {
			FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
			result = downloadTo(args[0], fileOutputStream);

			return result;
		} catch (FileNotFoundException e) {
		}

        
        return result;
    }

    @Override
    // runs on the UI thread, where the dialog has to be shown
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        progressDialog.dismiss();
    }

    /**
     * Runs on the UI thread after a download that was not cancelled. A null listener only skips
     * the callback; the dialog is still dismissed.
     */
    protected void onDownloadFinished(Boolean args) {
        if (listener != null) {
            listener.onContactFileDownloaded(args ? outputFile.getAbsolutePath() : null);
        }
        progressDialog.dismiss();
    }

    /**
     * Streams the response one byte at a time through 8 KB buffers into toWrite. It returns true
     * only when the whole body was read without an IOException.
     */
    public boolean downloadTo(final String url, OutputStream toWrite) {
        disableKeepAliveOnOldSdk();

        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        boolean result = false;
        try {
            URL getUrl = new URL(url);
            urlConnection = (HttpURLConnection) getUrl.openConnection();

			in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
			out = new BufferedOutputStream(toWrite, 8192);
			int size = urlConnection.getContentLength();
			long currentSize = 0L;
			int c;
			while( (c= in.read()) != -1 ){
				currentSize++;
				// The percentage is computed in long so that 100 * currentSize cannot overflow an
				// int on large files. For example, 500 of 2000 bytes gives 100*500/2000 = 25.
				publishProgress((int) (100L * currentSize / size));
				out.write(c);
			}
            result = true;

        } catch (IOException e) {
        } finally {
			// Closing out also closes the wrapped toWrite stream, so the caller's file stream is
			// released here once out was created.
			try {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException theException) {
			}
        }

        return result;
    }

    /**
     * For SDK versions below 8, turns off HTTP keep-alive through a JVM-wide system property, so
     * the change reaches every later connection in the process, not just this task's.
     */
    public static void disableKeepAliveOnOldSdk() {
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }
    
}
