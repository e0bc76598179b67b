package com.belrorix.voxox.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.ui.helpers.AvatarHelper;
import com.voicepass.R;

/**
 * An AsyncTask to get the avatar image and text to display on screen.
 */
final class AvatarLoadTask extends AsyncTask {
	/**
	 * Contact to retrieve
	 */
	final PhoneNumber contact;

	/**
	 * Context for retrieving the avatar
	 */
	final Context context;

	/**
	 * Number associated with the contact.
	 */
	final String number;

	/**
	 * Holder to save the contact info.
	 */
	final RecentCallsAdapter.RecentCallHolder holder;

	/**
	 * Constructor.
	 * 
	 * @param contact
	 *            - contact whose photo is loaded.
	 * @param context
	 *            - object context for retrieving the avatar
	 * @param number
	 *            - number used for the avatar text
	 * @param holder
	 *            - holder for the display text.
	 */
	AvatarLoadTask(PhoneNumber contact, Context context, String number,
			RecentCallsAdapter.RecentCallHolder holder) {
		this.contact = contact;
		this.context = context;
		this.number = number;
		this.holder = holder;
	}

	/**
	 * Runs on a background thread. The params are ignored, because the task holds its own contact
	 * and holder.
	 */
	@Override
	protected Object doInBackground(Object... arg0) {
		// execute must be given a RecentCallHolder array, even an empty one, or this array cast
		// fails.
		return loadBitmap((RecentCallsAdapter.RecentCallHolder[]) arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Bitmap) result);
	}

	/**
	 * Load the image.
	 * 
	 * @param params
	 *            - parameter containing the holder
	 * @return - resulting bitmap.
	 */
	protected Bitmap loadBitmap(
			RecentCallsAdapter.RecentCallHolder... params) {
		// contact must not be null, because it is dereferenced here on the background thread.
		return contact.getPhotoBitmap(context);
	}

	/**
	 * We loaded the thumbnail, if it is not null try and display it on the call
	 * list item.
	 * 
	 * @param result
	 *            - The thumbnail.
	 */
	protected void showResult(Bitmap result) {
		super.onPostExecute(result);

		// Without a bitmap, show the default image or the avatar text.
		if (result == null) {

			// The number belongs to the contact: show the default contact
			// image.
			if (contact != null
					&& PhoneNumbers.getLast10Digits(number).equals(
							PhoneNumbers.getLast10Digits(contact.getNumber())))

			{

				// return the default Drawable
				holder.label.setVisibility(View.GONE);

				// icon and label are always switched as a pair, so exactly one of them is visible.
				holder.icon.setVisibility(View.VISIBLE);

				Drawable res = context.getResources().getDrawable(
						R.drawable.default_contact);

				holder.icon.setImageDrawable(res);
			} else {
				String avatarText = AvatarHelper.getAvatarText(number,
						context);

				holder.icon.setVisibility(View.GONE);

				holder.label.setVisibility(View.VISIBLE);
				holder.label.setText(avatarText);
			}

		} else {

			// Set the bitmap and then show the bitmap if necessary (setting the
			// image resets the state.
			holder.icon.setVisibility(View.VISIBLE);
			holder.label.setVisibility(View.GONE);

			holder.icon.setImageBitmap(result);
		}
	}
}
