package com.csipsimple.c;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Stand-in for CSipSimple's contact photo loader under its obfuscated name (not served): shows the
 * caller's contact photo, or the default image. A "hiRes=1" query on the contact URI asks for the
 * large photo.
 */
public final class k {
    private k() {
    }

    public static void a(Context context, ImageView view, com.csipsimple.a.a_2 callerInfo, int defaultResId) {
        Uri contact = callerInfo == null ? null : callerInfo.l;
        if (contact != null) {
            boolean hiRes = "1".equals(contact.getQueryParameter("hiRes"));
            Uri plain = contact.buildUpon().clearQuery().build();
            try {
                InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
                        context.getContentResolver(), plain, hiRes);
                if (in != null) {
                    try {
                        view.setImageBitmap(BitmapFactory.decodeStream(in));
                        return;
                    } finally {
                        in.close();
                    }
                }
            } catch (Exception e) {
                // falls back to the default image
            }
        }
        view.setImageResource(defaultResId);
    }
}
