/*
 * Hands a cursor to its owner's listener through onCursorLoaded when run, so that delivery can be
 * posted to another thread.
 */
package app.reading;

import android.database.Cursor;

import bn.tazkir.tirmizi.QueryThread;

public final class CursorUpdateTask implements Runnable {

    public final QueryThread owner;
    public final Cursor cursor;

    public CursorUpdateTask(QueryThread owner, Cursor cursor) {
        this.owner = owner;
        this.cursor = cursor;
    }

    @Override
    public final void run() {
        owner.listener.onCursorLoaded(cursor);
    }
}
