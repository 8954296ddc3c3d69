/*
 * Converts the content table of data.db into an FTS3 virtual table on a worker thread, then posts
 * a MigrationDoneTask carrying the listener to the main thread.
 */
package bn.tazkir.tirmizi;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import app.reading.MigrationDoneTask;

public class FtsMigrationThread extends Thread {
    public final String path;
    public final MigrationListener listener;

    public FtsMigrationThread(String path, MigrationListener listener) {
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Rebuild the content table as an FTS3 table for fast search
        String query = "CREATE virtual TABLE contents using fts3(id,main,sub,text,ar,ar2)";
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path + "/data.db", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("begin transaction");
        db.execSQL(query);
        // select * copies columns by position, so the old table must have the same six columns in
        // the same order as the new one.
        db.execSQL("insert into contents select * from content");
        db.execSQL("drop table content");
        db.execSQL("alter table contents rename to content");
        db.execSQL("commit");
        // SQLite cannot vacuum inside a transaction, so the vacuum runs after commit and reclaims
        // the space freed by the drop.
        db.execSQL("vacuum");
        db.close();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new MigrationDoneTask(listener));
    }

    public interface MigrationListener {

    }
}
