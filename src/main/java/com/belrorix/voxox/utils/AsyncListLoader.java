package com.belrorix.voxox.utils;

import android.content.Context;

import com.belrorix.voxox.internal.datatypes.MessageBase;

import java.util.List;

/**
 * Loader base that holds the latest list and passes lists to onResultDelivered so subclasses can
 * release them. Subclasses supply loadData.
 */
public abstract class AsyncListLoader extends android.support.v4.a.a_2 {

    private List<MessageBase> items;

    @Override
    public void a(Object o) {
        deliverResult((List) o);
    }

    @Override
    public void b(Object o) {
        setData((List) o);
    }

    @Override
    public Object d() {
        return loadData();
    }

    public AsyncListLoader(Context context) {
        super(context);
    }

    // You can set the data

    public void setData(List<MessageBase> data) {
        // When m() is true the list is not stored; it goes straight to onResultDelivered.
        if (m()) {
            // Loader has been reset but we have a result. Release the resources.
            if (data != null) {
                onResultDelivered(data);
            }
            return;
        }

        // Hold a reference to the old data, to release the resources later.
        List<MessageBase> oldData = this.items;
        // Set the new data as the current data
        this.items = data;

        // If loader is started (the user can see the content)
        if (k()) {
            // Deliver the results
            super.b(items);
        }

        // If there was old data and it's different from the new data
        if (oldData != null && oldData != data) {
            onResultDelivered(data);
        }
    }

    @Override
    protected void g() {
        // A held list is redelivered first. o() runs when t() is true or nothing is held yet.
        if (items != null) {
            setData(items);
        }

        // If the data has changed
        if (t() || items == null) {
            // Force load
            o();
        }
    }

    @Override
    protected void h() {
        // Just cancel to stop the loading if possible
        b();
    }

    /**
     * Only non-null data goes to onResultDelivered; it is neither stored nor forwarded.
     */
    public void deliverResult(List<MessageBase> data) {
        if (data != null) {
            onResultDelivered(data);
        }
    }

    /**
     * The held list is handed to onResultDelivered and then dropped, so the next g() calls o()
     * again.
     */
    @Override
    protected void i() {
        super.i();
        h();

        if (items != null) {
            onResultDelivered(items);
        }

        items = null;
    }

    public abstract List<MessageBase> loadData();

    protected void onResultDelivered(List<MessageBase> data) {
        // Allow sub-classes to hook into
    }

}
