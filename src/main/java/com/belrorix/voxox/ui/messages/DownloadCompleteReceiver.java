/*
 * Finishes a media download for the display activity and records the file on the message. When the
 * device has the downloads UI, it waits for ACTION_DOWNLOAD_COMPLETE, looks up the activity's
 * download in DownloadManager and reads its status. Otherwise it takes the file name from the
 * app's own download broadcast. Either way the result lands in activity.mediaPath, and a path
 * longer than two characters is then written into the message's attachment.
 */
package com.belrorix.voxox.ui.messages;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.DownloadCursorUtils;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.voicepass.R;

import java.io.File;

class DownloadCompleteReceiver extends BroadcastReceiver {
	final DisplayMediaFileActivity activity;
	/**
	 * Message id whose attachment receives the downloaded file; MessagesManager looks it up at the
	 * end of onReceive.
	 */
	final long downloadId;
	
	DownloadCompleteReceiver(DisplayMediaFileActivity activity, long downloadId) {
		this.activity = activity;
		this.downloadId = downloadId;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// With the downloads UI available, the Download Manager reports
		// the result
		if (MediaStorageUtils.hasDownloadsUi(context)) {
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				DownloadManager.Query query = new DownloadManager.Query();
				// The query filters on the activity's own download id, not this receiver's field.
				query.setFilterById(activity.downloadId);
				// A null cursor means the query could not run, and the error toast shows "Unknown"
				// as the reason.
				Cursor cursor = activity.downloadManager.query(query);
				if(cursor == null) {
					AppUtils.showToast(context, String.format(activity.getResources().getString(R.string.error_download_media_file), "Unknown"), true);
					activity.finish();
				} else if(cursor.moveToFirst()){
					int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
					// Statuses other than successful or failed, such as still running, change
					// nothing here.
					if(DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(statusIndex)){
						// Storing the path here is what lets the attachment update at the end run.
						activity.mediaPath = DownloadCursorUtils.getFilePathFromCursor(cursor);
						activity.dismissProgressDialog();
						activity.refreshMedia();
					} else if(DownloadManager.STATUS_FAILED == cursor.getInt(statusIndex)){
						String reason = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
						AppUtils.showToast(context, String.format(activity.getResources().getString(R.string.error_download_media_file), reason), true);
						activity.dismissProgressDialog();
					}
					cursor.close();
				}
			}
		
		// Otherwise the result arrives in the app's own download broadcast.
		} else {
			if (action.equals("com.belrorix.voxox.tasks.DOWNLOAD_MEDIA_FILE")) {
				String fileName = intent.getStringExtra("com.belrorix.voxox.tasks.OUTPUT_MEDIA_FILE_NAME");
				// Download completed successfully?
				if ((fileName != null) && (fileName.length() > 2)) {
					activity.mediaPath = fileName;
				
				// Missing or too short file name: treat as a failure.
				} else {
					activity.mediaPath = null;
					activity.finish();
				}
				// refreshMedia runs for both outcomes, even after finish() with a null file.
				activity.refreshMedia();
			
			}
		}
		
		// Update the message's attachment with the downloaded file.
		if ((activity.mediaPath != null) && (activity.mediaPath.length() > 2)) {
			Message2 message = MessagesManager.INSTANCE.getMessage(downloadId);
			RichMessageData attachment = message.getAttachment();
			File originalFile = attachment.getFilePath();
			
			// The original file path, if any, is kept alongside the new local path in the updated
			// attachment.
			attachment = attachment.withLocalFiles(((originalFile != null) ? originalFile.getAbsolutePath() : null), activity.mediaPath);
			
			// Group messages are updated together with their body; one-to-one messages get only
			// their files updated.
			if (message.isGroupMessage()) {
				MessagesManager.INSTANCE.updateFilesWithBody(downloadId, attachment, false, message.getBody());
			} else {
				MessagesManager.INSTANCE.updateFiles(downloadId, attachment, false);
			}
		}		
		
	}
	
}
