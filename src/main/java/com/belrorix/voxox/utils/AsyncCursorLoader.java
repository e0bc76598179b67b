package com.belrorix.voxox.utils;

import android.content.Context;
import android.database.Cursor;

/**
 * Loader base that owns its current Cursor and closes every cursor it drops or replaces.
 * Subclasses supply loadCursor.
 */
public abstract class AsyncCursorLoader extends android.support.v4.a.a_2 {

    private Cursor cursor;

    @Override
    public void a(Object o) {
        // The cursor passed in is closed rather than kept.
        releaseCursor((Cursor) o);
    }

    @Override
    public void b(Object o) {
        setCursor((Cursor) o);
    }

    @Override
    public Object d() {
        return loadCursor();
    }

    public AsyncCursorLoader(Context context) {
        super(context);
    }

    // You can set the data

    public void setCursor(Cursor data) {
        // When m() is true the incoming cursor is closed instead of stored.
        if (m()) {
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
        if (k()) {
            // Deliver the results
            super.b(cursor);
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
    protected void g() {
        // Redelivers the held cursor first; o() runs when t() is true or no cursor is held.
        if (cursor != null) {
            setCursor(cursor);
        }

        // If the data has changed
        if (t() || cursor == null) {
            // Force load
            o();
        }
    }

    @Override
    protected void h() {
        // Just cancel to stop the loading if possible
        b();
    }

    @Override
    protected void i() {
        super.i();
        h();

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
