/*
 * BitmapLoader subclass for the messages summary list that treats each load parameter as an
 * id/string pair and loads the contact's bitmap through the inherited loadContactBitmap, using the
 * messages activity.
 */
package com.belrorix.voxox.ui.messages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.belrorix.voxox.utils.BitmapLoader;
import com.belrorix.voxox.utils.BitmapUtils;

class ContactBitmapLoader extends BitmapLoader { 
	final MessagesSummaryActivity.MessagesCursorAdapter fragment;
	final FragmentActivity activity;
	
	ContactBitmapLoader(MessagesSummaryActivity.MessagesCursorAdapter fragment, Activity activity, FragmentActivity messagesActivity) {
		super(activity);
		this.fragment = fragment;
		this.activity = messagesActivity;
	}
	
	@Override
	protected Bitmap loadBitmap(Object parameter) {
		// A parameter of any other type fails this cast with a ClassCastException.
		return loadContactBitmap(activity, (BitmapUtils.IdStringPair)parameter);
	}

}
