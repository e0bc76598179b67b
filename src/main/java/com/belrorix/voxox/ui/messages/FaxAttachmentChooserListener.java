/*
 * Handles a click in an attachment chooser dialog owned by SendFaxActivity and launches the
 * matching activity for a result. Item 0 captures a camera photo into a new media file stored on
 * the activity, item 1 opens a system chooser for any image, and item 2 opens FaxTextActivity.
 * Request codes 100, 200 and 300 let the activity tell the three results apart; any other index
 * launches nothing.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.voicepass.R;

class FaxAttachmentChooserListener implements DialogInterface.OnClickListener {
    final SendFaxActivity activity;

    FaxAttachmentChooserListener(SendFaxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Cleared on every click, so only the camera branch can leave a file set; the gallery and
        // text choices always see null.
        activity.captureFile = null;
        if (which == 0) {
            // If external storage is not writable, nothing is launched and no message is shown.
            if (MediaStorageUtils.isExternalStorageWritable()) {
                activity.captureFile = MediaStorageUtils.createMediaFile(RichMessageData.RichMessageType.IMAGE);
                // createMediaFile can return null, in which case the toast below replaces the
                // camera launch.
                if (activity.captureFile != null) {
                    Uri imageUri = Uri.fromFile(activity.captureFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT set, the camera writes the full image into captureFile
                    // instead of returning a thumbnail.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // Request code 100 marks a camera result, distinct from 200 for the gallery
                    // and 300 for fax text.
                    activity.startActivityForResult(intent, 100);
                } else {
                    AppUtils.showToast(activity.context, activity.context.getString(R.string.error_no_storage_directory_available), true);
                }
            }
        }
        else if (1 == which) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.prompt_select_photo)), 200);
        }
        else if (2 == which) {
            Intent intent = new Intent(activity.context, FaxTextActivity.class);
            activity.startActivityForResult(intent, 300);
        }
    }
}
