/*
 * Requeries the given cursor on a separate thread once start is called.
 */
package app.reading;

import android.database.Cursor;

public class CursorRequeryThread extends Thread {

    public final Cursor cursor;

    public CursorRequeryThread(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public void run() {
        cursor.requery();
    }
}
