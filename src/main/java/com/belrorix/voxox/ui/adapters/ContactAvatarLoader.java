/*
 * Subclass of BitmapLoader whose processBitmap casts each request to an IdStringPair and calls
 * loadContactBitmap with the adapter's application context. Any other request type throws
 * ClassCastException.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;

import com.belrorix.voxox.utils.BitmapLoader;
import com.belrorix.voxox.utils.BitmapUtils;

class ContactAvatarLoader extends BitmapLoader {

    final ContactListAdapter adapter;

    ContactAvatarLoader(final ContactListAdapter adapter, final Activity activity) {

        super(activity);
        this.adapter = adapter;
    }

    @Override
    protected Bitmap processBitmap(final Object objectData) {

        return loadContactBitmap(adapter.appContext, (BitmapUtils.IdStringPair) objectData);
    }
}
