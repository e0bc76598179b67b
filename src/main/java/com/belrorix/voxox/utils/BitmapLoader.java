/*
 * Loads images for views asynchronously. loadImage tags the view with a key made from the data,
 * then either shows a cached bitmap at once or starts a LoadTask. The task waits on pauseLock
 * while the loader is paused, then calls processBitmap on a worker thread. It caches any result
 * and posts it only if the view still carries the same key. setPaused and setActive share that
 * lock and the volatile flag with running tasks.
 */
package com.belrorix.voxox.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

/**
 * Loads bitmaps off the UI thread into image views, keeps them in a small memory cache, and can be
 * paused while a list scrolls. Subclasses make the bitmap from the data given to loadImage, in
 * processBitmap or loadBitmap.
 */
public abstract class BitmapLoader {

    /**
     * The cache does not override sizeOf, so it counts entries, not bytes: at most 64 bitmaps
     * stay, and the least recently used goes first.
     */
    private static final int CACHE_SIZE = 64;

    protected final Activity activity;
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_SIZE);
    private final Object pauseLock = new Object();
    /**
     * Guarded by pauseLock; active is volatile instead, because workers read it outside the lock.
     */
    private boolean paused;
    private volatile boolean active = true;

    protected BitmapLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Makes the bitmap for the data, on a worker thread. By default it hands on to loadBitmap.
     */
    protected Bitmap processBitmap(Object data) {
        return loadBitmap(data);
    }

    /**
     * Makes the bitmap for the data, on a worker thread, for subclasses that don't override
     * processBitmap.
     */
    protected Bitmap loadBitmap(Object data) {
        return null;
    }

    /**
     * The avatar of a contact: its vCard avatar, else its phone contact photo, else null.
     */
    protected static Bitmap loadContactBitmap(Context context, BitmapUtils.IdStringPair contact) {
        return BitmapUtils.loadAvatarOrDefault(context, contact.getId(), contact.getValue());
    }

    /**
     * Shows the bitmap for data in imageView: at once when cached, else when a worker has made it,
     * trying up to attempts times while it comes back null.
     */
    public void loadImage(ImageView imageView, Object data, int attempts) {
        // Equal data give equal keys, so two views showing the same data share one cache entry.
        // The tag lets a task tell whether the view has since been given other data.
        String key = String.valueOf(data);
        imageView.setTag(key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // AsyncTask.execute must be called on the UI thread. With attempts of zero or less, the
        // task makes no bitmap.
        new LoadTask(imageView, data, key, attempts).execute();
    }

    /**
     * While paused, workers wait before they make their bitmaps (e.g. while a list flings).
     */
    public void setPaused(boolean paused) {
        synchronized (pauseLock) {
            this.paused = paused;
            if (!paused) {
                pauseLock.notifyAll();
            }
        }
    }

    /**
     * An inactive loader drops the work still pending and makes no bitmaps until set active again.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            // Wakes any worker waiting in doInBackground, so it leaves the wait loop and finishes
            // without a bitmap.
            setPaused(false);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView imageView;
        private final Object data;
        private final String key;
        private final int attempts;

        LoadTask(ImageView imageView, Object data, String key, int attempts) {
            this.imageView = imageView;
            this.data = data;
            this.key = key;
            this.attempts = attempts;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (pauseLock) {
                while (paused && active) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            Bitmap bitmap = null;
            // Each pass rechecks the tag, so work stops as soon as the view is reused for other
            // data. With attempts 3, if processBitmap gives null twice and then a bitmap, it runs
            // three times.
            for (int i = 0; bitmap == null && i < attempts && active && key.equals(imageView.getTag()); i++) {
                bitmap = processBitmap(data);
            }
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The view may have been recycled for another row meanwhile.
            if (bitmap != null && active && key.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
