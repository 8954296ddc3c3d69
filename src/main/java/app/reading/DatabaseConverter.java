package app.reading;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

// Fills content.ar2 with the Arabic text stripped of harakat
public class DatabaseConverter extends Thread {

    /**
     * ProgressListener declares nothing; the notifiers cast listener to DatabaseSetupDialog.
     */
    public final ProgressListener listener;
    public boolean cancelled;
    public final String dbPath;
    public int processedCount;

    public interface ProgressListener {
    }

    public DatabaseConverter(String dbPath, ProgressListener listener) {
        this.dbPath = dbPath;
        this.listener = listener;
    }

    @Override
    public void run() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);

        Cursor allCursor = db.rawQuery("select 1 from content", null);
        Cursor loaderCursor = db.rawQuery("select id,ar from content where ar2 is null or ar2=''", null);

        Handler handler = new Handler(Looper.getMainLooper());

        // Counting rows already filled lets the percentage resume. For example, 5000 rows with
        // 4000 empty starts at 1000, which is 20%.
        processedCount = allCursor.getCount() - loaderCursor.getCount();
        // For example, 5000 rows give 50.
        final float rowsPerPercent = allCursor.getCount() / 100f;
        allCursor.close();

        long lastUpdateTime = System.currentTimeMillis();

        // All updates share one transaction. Commit runs even after a cancel, so rows done so far
        // are kept.
        db.execSQL("begin transaction");
        // An exception ends the current pass only; the outer loop requeries the rows still empty
        // and goes on until none remain, or until a pass leaves as many as it found: rows whose
        // text is empty without harakat, or that keep failing. That end counts as a cancel.
        while (loaderCursor.getCount() > 0) {
            int emptyRows = loaderCursor.getCount();
            try {
                while (loaderCursor.moveToNext()) {
                    // Single quotes are doubled so that the text stays one SQL string literal.
                    db.execSQL("update content set ar2='" +
                            loaderCursor.getString(1)
                                    .replaceAll("[\u064b-\u0670]", "")
                                    .replace("'", "''") +
                            "' where id=" + loaderCursor.getString(0));

                    processedCount++;
                    if (cancelled)
                        break;

                    long now = System.currentTimeMillis();
                    // Posts at most one progress update per 500 ms.
                    if (lastUpdateTime < now) { // Update percentage progress
                        handler.post(new ProgressNotifier(this, rowsPerPercent));
                        lastUpdateTime = now + 500;
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
            if (cancelled)
                break;
            loaderCursor.requery();
            if (loaderCursor.getCount() == emptyRows) {
                cancelled = true;
                break;
            }
        }
        loaderCursor.close();
        db.execSQL("commit");
        // Runs after commit because SQLite rejects VACUUM inside a transaction.
        db.execSQL("vacuum"); // Clean up db
        db.close();

        if (cancelled)
            handler.post(new ResultNotifier(this, 0));
        else
            handler.post(new ResultNotifier(this, 1));
    }
}
