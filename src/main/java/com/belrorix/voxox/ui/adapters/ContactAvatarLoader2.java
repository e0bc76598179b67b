/*
 * Supplies the avatar decoding step for the BitmapLoader used by ContactListAdapter2, and reads
 * resources through the adapter's application context.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.Activity;

import com.belrorix.voxox.utils.BitmapLoader;
import com.belrorix.voxox.utils.BitmapUtils;

import android.graphics.Bitmap;

class ContactAvatarLoader2 extends BitmapLoader
{
    final ContactListAdapter2 adapter;

    ContactAvatarLoader2(ContactListAdapter2 adapter2, Activity activity)
    {
        super(activity);
        adapter = adapter2;
    }

    @Override
    protected Bitmap loadBitmap(Object data)
    {
        // The request data must be a BitmapUtils.IdStringPair; data of any other type fails this
        // cast.
        return loadContactBitmap(adapter.context, (BitmapUtils.IdStringPair) data);
    }
    
}
