package com.belrorix.voxox.ui.messages;

import android.annotation.TargetApi;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.belrorix.voxox.utils.DeviceInfo;

/**
 * Listener for when the layout of the image is complete so that the media can be refreshed.
 *
 */
class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final DisplayMediaFileActivity activity;
	final ImageView view;

	ImageLayoutListener(DisplayMediaFileActivity activity, ImageView view)
	{
		this.activity = activity;
		this.view = view;
	}

	/**
	 * Removes itself on the first layout pass so refreshMedia runs once per registration. The
	 * removal method was renamed at API 16, so older devices need the deprecated name.
	 */
	@TargetApi(16)
	@Override
	public void onGlobalLayout()
	{
		if (DeviceInfo.isJellyBeanOrLater())
		{
			view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		else
		{
			view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
		activity.refreshMedia();
	}
}
