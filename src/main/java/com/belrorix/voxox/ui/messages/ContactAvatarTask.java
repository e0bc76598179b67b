/*
 * Loads a contact's avatar off the UI thread and shows it in a summary row's view holder.
 * doInBackground delegates to loadBitmap, which asks BitmapUtils for the avatar or a default.
 * onPostExecute, on the UI thread, hands the bitmap to showAvatar. With a bitmap the icon shows
 * it; without one the row shows either the default contact drawable or a text label.
 */
package com.belrorix.voxox.ui.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.belrorix.voxox.ui.helpers.AvatarHelper;
import com.belrorix.voxox.utils.BitmapUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

final class ContactAvatarTask extends AsyncTask {
	final int contactId;
	final String photoUrl;
	final Context context;
	final String number1;
	final String number2;
	final MessagesSummaryActivity.MessagesCursorAdapter.ViewHolder avatarViews;
	ContactAvatarTask(Context context, int contactId, String photoUrl, String number1, String number2, 
			MessagesSummaryActivity.MessagesCursorAdapter.ViewHolder avatarViews) {
		super();
		this.context = context;
		this.contactId = contactId; 
		this.photoUrl = photoUrl;
		this.number1 = number1;
		this.number2 = number2;
		this.avatarViews = avatarViews;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return loadBitmap();
	}

	@Override
	protected void onPostExecute(Object result) {
		showAvatar((Bitmap)result);
	}
	
	/**
	 * The varargs parameter is ignored; the result depends only on the fields set in the
	 * constructor.
	 */
	protected Bitmap loadBitmap(MessagesSummaryActivity.MessagesCursorAdapter.ViewHolder... params) { 
		return BitmapUtils.loadAvatarOrDefault(context, contactId, photoUrl);
	}

	protected void showAvatar(Bitmap avatar) {
        super.onPostExecute(avatar);
        if (avatar == null) {
        	// When both numbers give the same last ten digits from PhoneNumbers, the generic
        	// contact image is shown; otherwise a text avatar built from number1 is shown instead.
        	if (PhoneNumbers.getLast10Digits(number1).equals(PhoneNumbers.getLast10Digits(number2))) {
	            avatarViews.label.setVisibility(View.GONE);
	            avatarViews.icon.setVisibility(View.VISIBLE);
	            avatarViews.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.default_contact));
	        } else { 
	        	String displayName = AvatarHelper.getAvatarText(number1, context);
	            avatarViews.icon.setVisibility(View.GONE);
	            avatarViews.label.setVisibility(View.VISIBLE);
	            avatarViews.label.setText(displayName);
	        }
        }
        else {
            // Each branch sets the visibility of both views, so a view holder reused from an
            // earlier row shows only one of them.
            avatarViews.icon.setVisibility(View.VISIBLE);
            avatarViews.label.setVisibility(View.GONE);
            avatarViews.icon.setImageBitmap(avatar);
        }
	}
	
}
