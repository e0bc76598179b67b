/*
 * Container that mirrors a BaseAdapter's views as its children, in adapter order. setAdapter
 * registers a DataSetObserver, and every change posts an InCallInfoGridRefresher. cleanup must be
 * called to detach from the adapter.
 */
package com.belrorix.voxox.ui.calls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Shows the views of its adapter (the call cards), rebuilt on the UI thread whenever the adapter's
 * data changes.
 */
public class InCallInfoGrid extends FrameLayout {

    private BaseAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Posted rather than run directly, so the rebuild happens on the UI thread even when
            // the adapter is notified from elsewhere.
            post(new InCallInfoGridRefresher(InCallInfoGrid.this));
        }

        @Override
        public void onInvalidated() {
            post(new InCallInfoGridRefresher(InCallInfoGrid.this));
        }
    };

    public InCallInfoGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregisters the previous adapter first, so it can no longer trigger refreshes of this
        // view.
        cleanup();
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        refresh();
    }

    /** Binds one view per adapter position, reusing the views already there. */
    void refresh() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each existing child is offered to the adapter for reuse at its own position.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = adapter.getView(i, old, this);
            // If the adapter returns a different view, it replaces the child at the same index,
            // keeping children in adapter order.
            if (view != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
        }
        // For example, 3 children and 2 cards: positions 0 and 1 are bound, then the third child
        // is removed here.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
    }

    public void cleanup() {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter = null;
        }
    }
}
