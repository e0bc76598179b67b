/*
 * Runs the platform media scanner over one file path and then sends it as a video rich message.
 * The constructor connects at once, the connected callback starts the scan, and the completion
 * callback disconnects before doing the rest, so creating an instance is all a caller needs to do.
 * Once the scan is done, the URI is resolved to a media id. A positive id leads to a JPEG
 * thumbnail being made and the message going to the activity's sendRichData; otherwise the
 * activity shows a not-found toast.
 */
package com.belrorix.voxox.ui.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.internal.datatypes.RichMessageData.RichMessageType;
import com.belrorix.voxox.utils.BitmapUtils2;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.voicepass.R;

import java.io.File;

/**
 * Client that scans a video file and sends it as a rich message once it has a media id.
 */
class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient
{
	final UniversalMessagingActivity activity;
	final Context context;
	final String path;
	
	/**
	 * Used by both callbacks, so it has to be assigned before connect() can trigger them.
	 */
	private MediaScannerConnection connection = null;

	MediaScanClient(UniversalMessagingActivity activity,  Context context, String path)
	{
		this.activity = activity;
		this.context = context;
		this.path = path;

		this.connection = new MediaScannerConnection(this.context, this);
		this.connection.connect();
	}

	@Override
	public void onMediaScannerConnected()
	{
		this.connection.scanFile(path, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		this.connection.disconnect();

		int mediaId = MediaStorageUtils.getMediaIdFromUri(this.activity.getContentResolver(), uri);
		// A zero or negative id means the scanned URI could not be resolved in the media store.
		if (mediaId > 0)
		{
			// create the thumbnail bitmap for the video.
			Bitmap bitmap = BitmapUtils2.createVideoThumbnail(this.path);
			File thumbnail = null;
			// If no thumbnail bitmap can be made, the message is still built and sent, with the
			// thumbnail variable left null.
			if (bitmap != null)
            {
				thumbnail = MediaStorageUtils.createThumbnailFile(context, RichMessageType.VIDEO);
				thumbnail = BitmapUtils2.saveBitmapAsJpeg(bitmap, thumbnail.getAbsolutePath());
			}

			MediaScanClient.this.activity.sendRichData(new RichMessageData.RichMessageDataBuilder()
                                            .setType(RichMessageType.VIDEO)
                                            .setThumbnailPath(new File(this.path))
                                            .setFilePath(thumbnail)
                                            .setBody("")
                                            .build());
		}
		else
		{
			this.activity.showToast(this.activity.getString(R.string.error_media_file_not_found));
		}
	}
}
