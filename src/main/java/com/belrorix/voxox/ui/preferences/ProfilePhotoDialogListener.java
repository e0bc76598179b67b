/*
 * Handles the choice in the profile-photo dialog. Item 0 captures a new photo with the camera into
 * a fresh media file. Any other item opens a chooser to pick an existing image.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.voicepass.R;

class ProfilePhotoDialogListener implements DialogInterface.OnClickListener {

	final ProfileActivity hostActivity;

	ProfilePhotoDialogListener(final ProfileActivity activity) {
		this.hostActivity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int item) {
		// The temp file is cleared first so that a file from an earlier choice is never read back
		// for this request.
		dialog.cancel();
		hostActivity.tempPhotoFile = null;

		if (item == 0) {

			// use file version only
			hostActivity.tempPhotoFile = MediaStorageUtils
					.createMediaFile(RichMessageData.RichMessageType.IMAGE);
			// createMediaFile can return null when no storage is available; the camera is then not
			// started and an error toast appears instead.
			if (hostActivity.tempPhotoFile != null) {
				final Uri photoUri = Uri.fromFile(hostActivity.tempPhotoFile);

				final Intent takePictureIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to tempPhotoFile, which the host reads after request code 100
				// returns.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

				hostActivity.startActivityForResult(takePictureIntent,
						100);
			} else {
				// no storage available
				AppUtils.showToast(hostActivity, hostActivity
						.getResources().getString(
								R.string.error_no_storage_directory_available),
						true);
			}
		} else {
			// Every item index other than 0 takes this gallery path.
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Request code 300 marks a gallery pick; tempPhotoFile stays null on this path.
			hostActivity.startActivityForResult(Intent.createChooser(intent,
					hostActivity
							.getString(R.string.prompt_select_photo)),
					300);
		}

	}

}
