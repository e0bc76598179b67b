/*
 * Uploads the files of a media message in the background, then writes the returned URLs into that
 * message's attachment. doInBackground uploads with RestfulHttpMultipartSyncRequest only for
 * image, video and contact types and returns whatever URLs were collected. attachMedia looks the
 * message up by the id given at construction. It then either passes an updated copy to
 * MessagesManager as sent, or marks the message FAILED when no URL came back.
 */
package com.belrorix.voxox.utils.http;

import android.content.Context;
import android.os.AsyncTask;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.utils.MediaStorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaCollectionTask extends AsyncTask<File, Void, List<String>> {

    private final Context context;
    private final RichMessageData.RichMessageType mediaType;
    private final long conversationId;

    public MediaCollectionTask(Context context,
                               RichMessageData.RichMessageType mediaType,
                               long conversationId) {
        // The application context is kept so the task does not hold on to an Activity while
        // uploading.
        this.context = context.getApplicationContext();
        this.mediaType = mediaType;
        this.conversationId = conversationId;
    }

    /**
     * The system calls this to perform work in a worker thread and delivers
     * it the parameters given to AsyncTask.execute().
     */
    protected List<String> doInBackground(File... filesToUpload) {
        List<String> urls = new ArrayList<String>();
        // No files means no upload and an empty list, which attachMedia treats as failure.
        if (filesToUpload.length <= 0) {
            return urls;
        }

        List<File> listOfFiles = new ArrayList<File>();
        for (File file : filesToUpload) {
            listOfFiles.add(file);
        }

        // The urls list is passed in for uploadFiles to fill and is returned after the call.
        RestfulHttpMultipartSyncRequest request = new RestfulHttpMultipartSyncRequest(context);
        // Any other media type skips the upload, so urls stays empty and the message ends up
        // FAILED.
        if (RichMessageData.RichMessageType.IMAGE == mediaType
                || RichMessageData.RichMessageType.VIDEO == mediaType
                || RichMessageData.RichMessageType.CONTACT == mediaType) {
            request.uploadFiles(listOfFiles, urls);
        }
        return urls;
    }

    @Override
    protected void onPostExecute(List<String> urls) {
        attachMedia(urls);
    }

    /**
     * The system calls this to perform work in the UI thread and delivers
     * the result from doInBackground().
     */
    protected void attachMedia(List<String> urls) {
        Message2 baseMessage = MessagesManager.INSTANCE.getMessage(conversationId);
        // A message that can no longer be found is ignored, without marking anything failed.
        if (baseMessage == null) {
            return;
        }
        int i = urls.size();
        String fullSizeUrl = "";
        String thumbUrl = null;
        // Positions come from the ImageSize codes. With one URL only the full-size entry is read
        // and thumbUrl stays null; with exactly two, the thumbnail entry is read too.
        if (i > 0) {
            fullSizeUrl = urls.get(MediaStorageUtils.ImageSize.FULL_SIZE.code);
            if (i == 2) {
                thumbUrl = urls.get(MediaStorageUtils.ImageSize.THUMBNAIL.code);
            }
            RichMessageData media = baseMessage.getAttachment();
            // The attachment is rebuilt rather than changed: type, local paths and body are copied
            // from the current one, and only the two URLs are new.
            RichMessageData newMedia = new RichMessageData.RichMessageDataBuilder()
                    .setType(media.getType())
                    .setThumbnailPath(media.getThumbnailPath())
                    .setFilePath(media.getFilePath())
                    .setFileUrl(fullSizeUrl)
                    .setThumbnailUrl(thumbUrl)
                    .setBody(media.getBody())
                    .build();
            // The message keeps its current status; only the attachment is replaced before it is
            // handed on as sent.
            Message2 nNew = baseMessage.withStatusAndAttachment(baseMessage.getStatus(), newMedia);
            MessagesManager.INSTANCE.handleSentMessage(context, nNew);
        } else {
            // Failure is recorded against the message's timestamp, not against conversationId.
            MessagesManager.INSTANCE.updateStatus(baseMessage.getTimestamp(), Message2.MessageStatus.FAILED);
        }
    }
}
