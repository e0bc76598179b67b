/*
 * Scans one file into the device media store and, once the scan finishes, sends it through the
 * owning fragment as a video rich message. Construction starts the work. The connect call leads to
 * the connected callback, which requests the scan. The completion callback then disconnects and
 * either builds the message or shows a not-found toast.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.utils.BitmapUtils2;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.voicepass.R;

import java.io.File;

class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
	final MoreFragment fragment;
	final Context context;
  final String filePath;

  private MediaScannerConnection scanner = null;

  MediaScanClient(MoreFragment fragment, Context context, String filePath) {
  	this.fragment = fragment;
  	this.context = context;
  	this.filePath = filePath;

    // The scanner must be assigned before connect(), because both connection callbacks below use
    // this field.
    scanner = new MediaScannerConnection(this.context, this);
    scanner.connect();
  }

  @Override
  public void onMediaScannerConnected() {
    scanner.scanFile(filePath, null);
  }

  @Override
  public void onScanCompleted(String path, Uri uri) {
    scanner.disconnect();
    // A media id above zero means the scanned file is found in the media store. When no thumbnail
    // bitmap can be made, the message carries a null thumbnail file.
    if (MediaStorageUtils.getMediaIdFromUri(fragment.getActivity().getContentResolver(), uri) > 0) {
        Bitmap thumbnailBitmap = BitmapUtils2.createVideoThumbnail(this.filePath);
        File thumbnailFile = thumbnailBitmap == null ? null :
            BitmapUtils2.saveBitmapAsJpeg(thumbnailBitmap, MediaStorageUtils.createThumbnailFile(this.context, RichMessageData.RichMessageType.VIDEO).getAbsolutePath());

        RichMessageData richMessageData = new RichMessageData.RichMessageDataBuilder()
                .setType(RichMessageData.RichMessageType.VIDEO)
                .setThumbnailPath(new File(this.filePath))
                .setFilePath(thumbnailFile)
                .setBody("")
                .build();

        this.fragment.sendMessage(richMessageData);
    } else {
    	this.fragment.showToast(this.fragment.getString(R.string.error_media_file_not_found));
    }
  }
}
