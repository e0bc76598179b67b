package com.belrorix.voxox.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader base that owns its current Cursor and closes every cursor it drops or replaces.
 * Subclasses supply loadCursor.
 */
public abstract class AsyncCursorLoader extends AsyncTaskLoader<Cursor> {

    private Cursor cursor;

    @Override
    public void onCanceled(Cursor data) {
        // The cursor passed in is closed rather than kept.
        releaseCursor(data);
    }

    @Override
    public void deliverResult(Cursor data) {
        setCursor(data);
    }

    @Override
    public Cursor loadInBackground() {
        return loadCursor();
    }

    public AsyncCursorLoader(Context context) {
        super(context);
    }

    // You can set the data

    public void setCursor(Cursor data) {
        // When isReset() is true the incoming cursor is closed instead of stored.
        if (isReset()) {
            // Loader has been reset but we have a result. Release the resources.
            if (data != null) {
                data.close();
            }
            return;
        }

        // Hold a reference to the old data, to release the resources later.
        Cursor oldCursor = this.cursor;
        // Set the new data as the current data
        this.cursor = data;

        // If loader is started (the user can see the content)
        if (isStarted()) {
            // Deliver the results
            super.deliverResult(cursor);
        }

        // If there was an old cursor and it's different from the new cursor
        // then close the old cursor.
        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
            // Closed only after the new cursor has been handed on, and never when the same cursor
            // is set again, which would close the one in use.
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        // Redelivers the held cursor first; forceLoad() runs when takeContentChanged() is true or
        // no cursor is held.
        if (cursor != null) {
            setCursor(cursor);
        }

        // If the data has changed
        if (takeContentChanged() || cursor == null) {
            // Force load
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Just cancel to stop the loading if possible
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        // The isClosed check avoids closing a cursor twice.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        cursor = null;
    }

    public abstract Cursor loadCursor();

    public void releaseCursor(Cursor data) {
        if (data != null && data.isClosed() == false) {
            data.close();
        }
    }
}
