/*
 * Loads one contact's photo on a background thread, then on the UI thread shows it in a row
 * holder, or falls back to a default image or to avatar text. All inputs come through the
 * constructor, and the params given to execute are not read.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.voicepass.R;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.ui.adapters.ContactListAdapter2.ContactViewHolder;
import com.belrorix.voxox.ui.helpers.AvatarHelper;
import com.belrorix.voxox.utils.PhoneNumbers;

final class ContactPhotoLoadTask extends AsyncTask<ContactViewHolder, Void, Bitmap> {
	final PhoneNumber contact;
	final Context context;
	final String number;
	final ContactViewHolder holder;
	
	ContactPhotoLoadTask(PhoneNumber contact2, Context context2, String number2,
			ContactViewHolder holder2) {
		this.contact = contact2;
		this.context = context2;
		this.number = number2;
		this.holder = holder2;
	}
	
	@Override
	protected Bitmap doInBackground(ContactViewHolder... params) {
		return loadBitmap(params);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		showPhoto(result);
	}
	
	protected Bitmap loadBitmap(ContactViewHolder... params) {
		Bitmap decoded = null;
		// A null contact or context yields a null bitmap, which sends showPhoto down the fallback
		// path.
		if (contact != null && context != null) {
			decoded = contact.getPhotoBitmap(context);
		}
		return decoded;
	}
	
	protected void showPhoto(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		
		if (bitmap == null) {
			// Without a photo, if the string passed as number matches the contact's number in its
			// last 10 digits, the default_contact drawable is shown. Otherwise, including when
			// contact is null, the icon is hidden and avatar text from AvatarHelper is shown in
			// the label.
			if(contact != null && PhoneNumbers.getLast10Digits(number).equals(PhoneNumbers.getLast10Digits(contact.getNumber()))) {
				holder.label.setVisibility(View.GONE);
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.default_contact));
				
			} else {
				final String t = AvatarHelper.getAvatarText(number, context);
				holder.icon.setVisibility(View.GONE);
				holder.label.setVisibility(View.VISIBLE);
				holder.label.setText(t);
	        }
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.label.setVisibility(View.GONE);
			holder.icon.setImageBitmap(bitmap);
		}
	}
}
