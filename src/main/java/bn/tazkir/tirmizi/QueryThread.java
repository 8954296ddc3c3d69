package bn.tazkir.tirmizi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import app.reading.CursorUpdateTask;

/**
 * Opens data.db read-write and attaches sav, so queries can join sav tables. The
 * cursor is handed to the listener on the main thread.
 */
public class QueryThread extends Thread {
    public String path;
    public String query;
    public CursorListener listener;
    // Values bound to the query's ? parameters, or null when it has none.
    public String[] args;

    public QueryThread(String path, String query, CursorListener listener) {
        this.path = path;
        this.query = query;
        this.listener = listener;
    }

    @Override
    public void run() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path + "/data.db", null, SQLiteDatabase.OPEN_READWRITE);
        // The sav path is bound as an argument.
        db.execSQL("attach database ? as sav", new String[]{path + "/sav"});
        Cursor c = db.rawQuery(query, args);
        // Run the query here, off the main thread
        c.getCount();
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new CursorUpdateTask(this, c));
    }

    public interface CursorListener {

        void onCursorLoaded(Cursor cursor);
    }
}
