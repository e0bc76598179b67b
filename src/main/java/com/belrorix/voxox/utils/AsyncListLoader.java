package com.belrorix.voxox.utils;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loader base that holds the latest list and passes lists to onResultDelivered so subclasses can
 * release them. Subclasses supply loadData.
 */
public abstract class AsyncListLoader<T> extends AsyncTaskLoader<List<T>> {

    private List<T> items;

    @Override
    public void onCanceled(List<T> data) {
        // Only non-null data goes to onResultDelivered; it is neither stored nor forwarded.
        if (data != null) {
            onResultDelivered(data);
        }
    }

    @Override
    public void deliverResult(List<T> data) {
        setData(data);
    }

    @Override
    public List<T> loadInBackground() {
        return loadData();
    }

    public AsyncListLoader(Context context) {
        super(context);
    }

    // You can set the data

    public void setData(List<T> data) {
        // When isReset() is true the list is not stored; it goes straight to onResultDelivered.
        if (isReset()) {
            // Loader has been reset but we have a result. Release the resources.
            if (data != null) {
                onResultDelivered(data);
            }
            return;
        }

        // Hold a reference to the old data, to release the resources later.
        List<T> oldData = this.items;
        // Set the new data as the current data
        this.items = data;

        // If loader is started (the user can see the content)
        if (isStarted()) {
            // Deliver the results
            super.deliverResult(items);
        }

        // If there was old data and it's different from the new data
        if (oldData != null && oldData != data) {
            onResultDelivered(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        // A held list is redelivered first. forceLoad() runs when takeContentChanged() is true or
        // nothing is held yet.
        if (items != null) {
            setData(items);
        }

        // If the data has changed
        if (takeContentChanged() || items == null) {
            // Force load
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Just cancel to stop the loading if possible
        cancelLoad();
    }

    /**
     * The held list is handed to onResultDelivered and then dropped, so the next onStartLoading
     * calls forceLoad() again.
     */
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if (items != null) {
            onResultDelivered(items);
        }

        items = null;
    }

    public abstract List<T> loadData();

    protected void onResultDelivered(List<T> data) {
        // Allow sub-classes to hook into
    }

}
