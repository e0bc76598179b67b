package com.belrorix.voxox.ui.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.belrorix.voxox.ui.common.DisplayNameUtils;
import com.belrorix.voxox.ui.messages.MessagesSummaryActivity.SummaryFragment.SummaryEntry;
import com.belrorix.voxox.utils.BitmapUtils;
import com.belrorix.voxox.utils.NumberUtils;
import com.voicepass.R;

/**
 * Loads a contact avatar off the main thread and shows it in a summary row. Without one, it falls
 * back to a default picture or a display name.
 */
final class ContactAvatarTask extends AsyncTask {
	final int contactId;
	final String photoUrl;
	final Context context;
	final String number1;
	final String number2;
	final SummaryEntry avatarViews;
	ContactAvatarTask(Context context, int contactId, String photoUrl, String number1, String number2, 
			SummaryEntry avatarViews) {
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
		return loadBitmap((SummaryEntry[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showAvatar((Bitmap)result);
	}
	
	protected Bitmap loadBitmap(SummaryEntry... params) { 
		return BitmapUtils.loadAvatarOrDefault(context, contactId, photoUrl);
	}

	protected void showAvatar(Bitmap avatar) {
        super.onPostExecute(avatar);
        if (avatar == null) {
        	// With no avatar, numbers that share their last 10 digits get the default picture.
        	// Otherwise number1's display name replaces the image.
        	if (NumberUtils.getLast10Digits(number1).equals(NumberUtils.getLast10Digits(number2))) {
	            avatarViews.nameText.setVisibility(View.GONE);
	            avatarViews.avatarImage.setVisibility(View.VISIBLE);
	            avatarViews.avatarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_contact));
	        } else { 
	        	String displayName = DisplayNameUtils.getDisplayName(number1, context);
	            avatarViews.avatarImage.setVisibility(View.GONE);
	            avatarViews.nameText.setVisibility(View.VISIBLE);
	            avatarViews.nameText.setText(displayName);
	        }
        }
        else {
            // A loaded bitmap always replaces the name text.
            avatarViews.avatarImage.setVisibility(View.VISIBLE);
            avatarViews.nameText.setVisibility(View.GONE);
            avatarViews.avatarImage.setImageBitmap(avatar);
        }
	}
	
}
