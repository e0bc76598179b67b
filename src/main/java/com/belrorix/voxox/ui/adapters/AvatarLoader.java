package com.belrorix.voxox.ui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.belrorix.voxox.utils.BitmapLoader;
import com.belrorix.voxox.utils.BitmapUtils;

/**
 * Loader for avatars.
 */
class AvatarLoader extends BitmapLoader {
	/**
	 * Adapter we are associated with.
	 */
	final RecentCallsAdapter adapter;

	/**
	 * Activity context.
	 */
	final FragmentActivity activity;
	
	/**
     * Constructor.
     * 
     * @param adapter
     *            - Adapter where the avatars will be loaded.
     * @param imageContext
     *            - activity passed to the loader.
     * @param avatarContext
     *            - activity used when loading each bitmap.
     */
	AvatarLoader(RecentCallsAdapter adapter, Activity imageContext, FragmentActivity avatarContext)
	{
        // The base loader gets imageContext, while each bitmap is loaded with avatarContext.
        super(imageContext);
        this.adapter = adapter;
        this.activity = avatarContext;
    }

    @Override
    protected Bitmap loadBitmap(Object userData)
    {
        // userData must be a BitmapUtils.IdStringPair; anything else fails this cast.
        return loadContactBitmap(activity, (BitmapUtils.IdStringPair) userData);
    }
}
