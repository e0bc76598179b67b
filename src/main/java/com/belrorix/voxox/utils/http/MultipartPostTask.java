/*
 * Sends one or more files as a fax request on a background thread, records the outcome on a stored
 * message, and announces it through a local broadcast. doInBackground copies the files into a list
 * and passes them, with the user id and destination, to RestfulHttpMultipartSyncRequest.sendFax.
 * It then sets the message identified by messageKey to SENT or FAILED. onPostExecute afterwards
 * broadcasts the same result on the UI thread.
 */
package com.belrorix.voxox.utils.http;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Message2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultipartPostTask extends AsyncTask<File, Void, Boolean> {
    private final Context context;
    private final long messageKey;
    private final String userId;
    private final String destination;

    public MultipartPostTask(Context context,
                             long messageKey,
                             String userId,
                             String destination) {
        this.context = context;
        this.messageKey = messageKey;
        this.userId = userId;
        this.destination = destination;
    }

    @Override
    protected Boolean doInBackground(File... files) {
        return sendFiles(files);
    }

    @Override
    protected void onPostExecute(Boolean results) {
        broadcastResult(results);
    }

    /**
     * With no files, no request is made and the message status is left unchanged, but false is
     * still returned and broadcast. The list of extra form fields is always sent empty.
     */
    protected Boolean sendFiles(File... files) {
        Boolean retval = false;
        if (files.length > 0) {
            ArrayList<String> extraFormFields = new ArrayList<String>();
            List<File> fileList = new ArrayList<File>();
            for (File file : files) {
                fileList.add(file);
            }
            retval = new RestfulHttpMultipartSyncRequest(context).sendFax(fileList, extraFormFields, userId, destination);
            
            updateMessageStatus(retval);
        }
        return retval;
    }

    /**
     * Receivers match on the action string and read the message key and the Boolean result from
     * these extras, so renaming the action or either key breaks them.
     */
    protected void broadcastResult(Boolean success) {
        Intent statusInfoIntent = new Intent();
        statusInfoIntent.setAction("com.belrorix.voxox.utils.tasks.MULTIPART_POST");
        statusInfoIntent.putExtra("VoxoxInternalMessageKey", messageKey);
        statusInfoIntent.putExtra("MultipartPostFaxTaskResult", success);
        LocalBroadcastManager.getInstance(context).sendBroadcast(statusInfoIntent);
    }

    private void updateMessageStatus(boolean success) {
        MessagesManager.INSTANCE.updateStatus(this.messageKey, success ? Message2.MessageStatus.SENT : Message2.MessageStatus.FAILED);
    }
}
