/*
 * Robolectric tests for the settings screen. Helpers open it after the launcher has settled,
 * accept dialogs, open the app's data.db directly and count rows with SQL, and tap seek bars with
 * synthetic touches. The tests check values stored under one-letter keys in preferences "g" and
 * the static recreate flags on the other screens. They also cover two background jobs: the
 * Arabic-source conversion, which fills column ar2 behind a progress dialog and can be cancelled,
 * and the fast-search migration, which rebuilds content as an FTS3 table and first removes a
 * leftover "contents" table.
 */
package bn.tazkir.tirmizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.reading.DatabaseConverter;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    static SettingActivity settings() throws Exception {
        Start.launch();
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Turns a switch on as a user would and, where a dialog offers the setup, takes it. */
    static void switchOn(SettingActivity settings, int id) {
        settings.findViewById(id).performClick();
        // This presses the positive button of the most recently shown dialog, so the click must
        // have just opened one; the migration test resets ShadowDialog before calling this so an
        // older dialog is not picked.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
    }

    static SQLiteDatabase data(SettingActivity settings) {
        // Flag 0 opens read-write, giving a second connection to the same file the app uses;
        // callers close it themselves.
        return SQLiteDatabase.openDatabase(settings.getExternalFilesDir(null) + "/data.db", null, 0);
    }

    static int count(SQLiteDatabase db, String sql) {
        // Assumes a query returning one row whose first column is an integer, such as count(*).
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Down and up at the same x, 10 ms apart, make the seek bar jump to the touched spot; the
     * label shows progress plus 12, so 28 gives 40 and 0 gives 12.
     */
    static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void optionsAreStoredAndTheOtherScreensRebuild() throws Exception {
        SettingActivity settings = settings();
        SharedPreferences prefs = settings.getSharedPreferences("g", 0);
        TextView sample = settings.findViewById(R.id.arabic_sample);
        // With Arabic off, with_haraka is disabled and the sample is hidden; turning Arabic on
        // enables both controls and shows the sample.
        assertFalse(settings.findViewById(R.id.with_haraka).isEnabled());
        assertFalse(sample.isShown());

        settings.findViewById(R.id.arabic_switch).performClick();
        assertTrue(prefs.getBoolean("i", false));
        assertTrue(settings.findViewById(R.id.with_haraka).isEnabled());
        assertTrue(settings.findViewById(R.id.arabic_seek).isEnabled());
        assertTrue(sample.isShown());
        assertTrue(ReadingActivity.recreateOnStart && MainActivity.recreateOnResume && SearchActivity.recreateOnStart);

        // Turning with_haraka off stores false under "k" and sets the sample to
        // R.string.ar_sample.
        settings.findViewById(R.id.with_haraka).performClick();
        assertFalse(prefs.getBoolean("k", true));
        assertEquals(settings.getString(R.string.ar_sample), sample.getText().toString());

        SeekBar bangla = settings.findViewById(R.id.bangla_seek);
        assertEquals("বাংলা ফন্ট সাইজ ২০ পিক্সেল", ((TextView) settings.findViewById(R.id.bangla)).getText().toString());
        tap(bangla, bangla.getWidth() - 1);
        assertEquals(28, bangla.getProgress());
        assertEquals("বাংলা ফন্ট সাইজ ৪০ পিক্সেল", ((TextView) settings.findViewById(R.id.bangla)).getText().toString());
        assertEquals(40, prefs.getInt("e", 0));
        SeekBar arabic = settings.findViewById(R.id.arabic_seek);
        tap(arabic, 0);
        assertEquals("আরবী ফন্ট সাইজ ১২ পিক্সেল", ((TextView) settings.findViewById(R.id.arabic)).getText().toString());
        assertEquals(12f, sample.getTextSize(), 0.01);
        assertEquals(12, prefs.getInt("j", 0));

        settings.findViewById(R.id.theme_switch).performClick();
        assertTrue(prefs.getBoolean("d", false));
        // A fresh screen reads the stored "d" and shows the theme switch checked.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CompoundButton) settings.findViewById(R.id.theme_switch)).isChecked());
    }

    @Test
    public void arabicSourceConversionFillsAr2AndTurnsTheSwitchOn() throws Exception {
        SettingActivity settings = settings();
        CompoundButton source = settings.findViewById(R.id.arabic_src);
        source.performClick();
        // The click only offers the dialog; the switch stays off until the conversion ends.
        assertFalse(source.isChecked());
        AlertDialog offer = latestDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, so the next latestDialog call returns the
        // progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = latestDialog();
        Start.settle();
        assertFalse(progress.isShowing());
        assertTrue(source.isChecked());
        assertTrue(settings.getSharedPreferences("g", 0).getBoolean("p", false));
        SQLiteDatabase db = data(settings);
        assertEquals(0, count(db, "select count(*) from content where ar2 is null or ar2=''"));
        // One row's ar2 must equal an exact expected text, and no row may be left null or empty.
        assertEquals(1, count(db, "select count(*) from content where ar2='هذا نص تجريبي في باب الأذان رقم 8'"));
        db.close();
    }

    @Test
    public void cancellingTheConversionKeepsTheRowsDoneSoFar() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.arabic_src).performClick();
        // A write lock held here keeps the conversion from going past its first row before Cancel.
        SQLiteDatabase lock = data(settings);
        lock.beginTransactionNonExclusive();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel is pressed while the converter is held at its first row, and the dialog shown
        // next is the loading one.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog loading = latestDialog();
        // Ending the transaction releases the lock so the converter can go on, see the cancel and
        // close the loading dialog.
        lock.endTransaction();
        Start.settle();
        assertFalse(loading.isShowing());
        assertFalse(((CompoundButton) settings.findViewById(R.id.arabic_src)).isChecked());
        assertFalse(settings.getSharedPreferences("g", 0).getBoolean("p", false));
        // Exactly one row keeps its ar2, while the switch and "p" stay off.
        assertEquals(1, count(lock, "select count(*) from content where ar2!=''"));
        lock.close();
    }

    @Test
    public void rowsThatStayEmptyEndTheConversionWithTheSwitchOff() throws Exception {
        SettingActivity settings = settings();
        SQLiteDatabase db = data(settings);
        // Row 1's ar is made only of two combining diacritic code points and row 14's is null, so
        // the conversion leaves both ar2 values empty, which the count of 2 confirms.
        db.execSQL("update content set ar='\u064e\u064f' where id=1");
        db.execSQL("update content set ar=null where id=14");
        settings.findViewById(R.id.arabic_src).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each DatabaseConverter thread is joined for up to 10 s and must have ended, so the
        // conversion finishes rather than hangs on these rows.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof DatabaseConverter) {
                thread.join(10_000);
                assertFalse(thread.isAlive());
            }
        Start.settle();
        assertFalse(latestDialog().isShowing());
        assertFalse(settings.getSharedPreferences("g", 0).getBoolean("p", false));
        assertEquals(2, count(db, "select count(*) from content where ar2 is null or ar2=''"));
        db.close();
    }

    @Test
    public void fastSearchMigratesContentToFts3() throws Exception {
        SettingActivity settings = settings();
        CompoundButton fast = settings.findViewById(R.id.fast_src);
        fast.performClick();
        assertFalse(fast.isChecked());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog loading = latestDialog();
        Start.settle();
        assertFalse(loading.isShowing());
        assertTrue(fast.isChecked());
        assertTrue(settings.getSharedPreferences("g", 0).getBoolean("q", false));
        SQLiteDatabase db = data(settings);
        assertEquals(14, count(db, "select count(*) from content"));
        // A match query only works on a full-text table, and the row count shows all 14 rows were
        // kept.
        assertEquals(1, count(db, "select count(*) from content where text match 'ফজরের'"));
        db.close();
    }

    @Test
    public void aHalfDoneMigrationIsCleanedUpFirst() throws Exception {
        SettingActivity settings = settings();
        SQLiteDatabase db = data(settings);
        // A copy named "contents" stands for a leftover from an earlier, unfinished migration.
        db.execSQL("create table contents as select * from content");
        db.close();
        // The click alone, without accepting the dialog, already drops "contents".
        settings.findViewById(R.id.fast_src).performClick();
        db = data(settings);
        assertEquals(0, count(db, "select count(*) from sqlite_master where name='contents'"));
        // Renaming content to contents leaves the state of a migration stopped after its rename
        // step, which the accepted migration must then complete.
        db.execSQL("alter table content rename to contents");
        db.close();
        ShadowDialog.reset();
        switchOn(settings, R.id.fast_src);
        db = data(settings);
        // content_segdir is a table SQLite's FTS3 creates with its virtual table, so content was
        // rebuilt as FTS3 from contents with all 14 rows.
        assertEquals(1, count(db, "select count(*) from sqlite_master where name='content_segdir'"));
        assertEquals(14, count(db, "select count(*) from content"));
        db.close();
    }
}
