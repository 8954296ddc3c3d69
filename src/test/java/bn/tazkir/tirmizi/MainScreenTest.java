/*
 * Robolectric tests of the main screen and the start-up it runs. They cover copying the data file
 * and replacing a broken or outdated content database while keeping a readable sav store. They
 * also cover the section tabs and drawer, the latest-read link, menu routing, back handling, the
 * share and rating prompts and the in-app update offer. Most tests begin with Start.launch and
 * call Start.settle between an action and its checks, then inspect views, started intents, dialogs
 * and files under getExternalFilesDir.
 */
package bn.tazkir.tirmizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.InstallStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Rows of these lists are bare TextViews, so the child itself is cast; this reads laid-out
     * children, not adapter items.
     */
    static String rowText(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i)).getText().toString();
    }

    /**
     * Searches only inside view_pager, whose first main_list match the tests treat as the sections
     * page.
     */
    static RecyclerView sections(Activity activity) {
        return activity.findViewById(R.id.view_pager).findViewById(R.id.main_list);
    }

    @Test
    public void firstStartCopiesTheDataAndShowsTheSections() throws Exception {
        // The assertions below expect the data to hold three sections, with five hadith in the
        // first.
        Activity main = Start.launch();
        File dir = main.getExternalFilesDir(null);
        assertTrue(new File(dir, "data.db").length() > 0);
        assertTrue(new File(dir, "sav").exists());
        RecyclerView list = sections(main);
        assertEquals(3, list.getChildCount());
        assertEquals("পবিত্রতা অধ্যায়\nমোট হাদীস 5 টি", rowText(list, 0));
    }

    @Test
    public void backWhileTheDataIsCopiedEndsTheActivity() {
        // Only create() runs, so the activity is still in its copying state when back is pressed.
        MainActivity loading = Robolectric.buildActivity(MainActivity.class).create().get();
        loading.onBackPressed();
        assertTrue(loading.isFinishing());
        Start.settle();
    }

    @Test
    public void aFailedCopyEndsTheActivityAndDropsThePartialFile() throws Exception {
        Activity main = Start.launch();
        File target = new File(main.getCacheDir(), "partial.db");
        // Every read throws, so the copy fails on its first read.
        InputStream failing = new InputStream() {
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        // The launched MainActivity is passed as the callback, so the failure is reported back to
        // it.
        DownloadThread thread = new DownloadThread(failing, target, (DownloadThread.DownloadCallback) main);
        thread.start();
        Start.settle();
        // After settling, the partial target must be gone and the activity finishing, as a failed
        // copy ends its listener.
        assertFalse(target.exists());
        assertTrue(main.isFinishing());
    }

    @Test
    public void startUpReplacesBrokenContentAndKeepsReadableSav() throws Exception {
        Activity main = Start.launch();
        File dir = main.getExternalFilesDir(null);
        SQLiteDatabase sav = SQLiteDatabase.openDatabase(new File(dir, "sav").getPath(), null, 0);
        // A row with fav set for id 3, which must survive the content file being replaced.
        sav.execSQL("insert into sav values(3,1,null)");
        sav.close();
        // Plain bytes make data.db unreadable as SQLite, so the next launch must copy it again.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "data.db"))) {
            out.write("not a database".getBytes());
        }
        main = Start.launch();
        assertEquals(3, sections(main).getChildCount());
        SQLiteDatabase check = SQLiteDatabase.openDatabase(new File(dir, "sav").getPath(), null, 0);
        Cursor c = check.rawQuery("select fav from sav where id=3", null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
        check.close();
    }

    @Test
    public void contentWithoutAr2IsReplacedAndUnreadableSavIsRecreated() throws Exception {
        Activity main = Start.launch();
        File dir = main.getExternalFilesDir(null);
        // Rebuilding content without the ar2 column makes it outdated. The relaunch must replace
        // it, and the later select of ar2 checks this by not throwing.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "data.db").getPath(), null, 0);
        db.execSQL("drop table content");
        db.execSQL("create table content(id,main,sub,text,ar)");
        db.close();
        // An unreadable sav is expected to be recreated empty rather than kept.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sav"))) {
            out.write("garbage".getBytes());
        }
        main = Start.launch();
        assertEquals(3, sections(main).getChildCount());
        SQLiteDatabase check = SQLiteDatabase.openDatabase(new File(dir, "data.db").getPath(), null, 0);
        check.rawQuery("select ar2 from content", null).close();
        check.close();
        check = SQLiteDatabase.openDatabase(new File(dir, "sav").getPath(), null, 0);
        // A count of zero shows sav was started over.
        Cursor c = check.rawQuery("select count(*) from sav", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
        check.close();
    }

    @Test
    public void mainScreenTabsDrawerLatestMenuAndBack() throws Exception {
        Activity main = Start.launch();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("ফেভারিট", tabs.getTabAt(1).getText().toString());
        RecyclerView drawer = main.findViewById(R.id.drawer_list);
        assertEquals(3, drawer.getChildCount());
        assertTrue(rowText(drawer, 1).startsWith("সালাত অধ্যায়"));

        // Tapping drawer row 1 opens the reader with section extra "1".
        drawer.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("b"));

        // The latest link shows once a section was read and reopens it.
        assertFalse(main.findViewById(R.id.latest).isShown());
        // "n" and "o" hold the latest section's title and extra. The activity is rebuilt so that
        // it reads them at setup.
        main.getSharedPreferences("g", 0).edit().putString("n", "সালাত অধ্যায়").putString("o", "1").apply();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.settle();
        TextView latest = main.findViewById(R.id.latest);
        assertTrue(latest.isShown());
        assertEquals("সর্বশেষ পড়া: সালাত অধ্যায়", latest.getText().toString());
        latest.performClick();
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("b"));

        // Menu items are driven through onOptionsItemSelected directly, without inflating the
        // menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.setting));
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ViewPager pager = main.findViewById(R.id.view_pager);
        // From the second tab, back first returns to the first tab, and only a second back
        // finishes.
        pager.setCurrentItem(1);
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sharePromptThenRatingPromptFallsBackToTheStoreAndStopsAsking() throws Exception {
        Activity main = Start.launch();
        assertNull(ShadowDialog.getLatestDialog());
        SharedPreferences config = main.getSharedPreferences("g", 0);
        // "l" is a due time in hours since the epoch; 0 is in the past, so the next setup shows
        // the share prompt.
        config.edit().putInt("l", 0).apply();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        share.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Start.settle();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=bn.tazkir.tirmizi"));
        // Sharing moves "l" past the current hour count (milliseconds divided by 3,600,000), so
        // the prompt is not due again yet.
        assertTrue(config.getInt("l", 0) > System.currentTimeMillis() / 3_600_000);

        // Share is not due now, so the rating prompt is the one shown.
        config.edit().putInt("m", 0).apply();
        // With "m" at 0, the rating prompt is due on this setup.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate != share);
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        // Integer.MAX_VALUE in "m" puts the rating prompt out of reach for good, which the last
        // check relies on.
        assertEquals(Integer.MAX_VALUE, config.getInt("m", 0));
        Intent store = null;
        // The store intent arrives later, so this polls up to 100 rounds of 50 ms, about five
        // seconds.
        for (int i = 0; i < 100 && store == null; i++) {
            Thread.sleep(50);
            Start.settle();
            store = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=bn.tazkir.tirmizi", store.getDataString());

        // A further setup must show no new dialog, since neither prompt is due any more.
        Dialog shown = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shown == ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDownloadedUpdateIsOfferedForInstall() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        // A DOWNLOADED status fed to onStateUpdate must show the install offer, and its negative
        // button must dismiss it.
        main.onStateUpdate(new InstallState() {
            public int installErrorCode() { return 0; }
            public int installStatus() { return InstallStatus.DOWNLOADED; }
            public long bytesDownloaded() { return 1; }
            public long totalBytesToDownload() { return 1; }
            public String packageName() { return "bn.tazkir.tirmizi"; }
        });
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Start.settle();
        assertFalse(offer.isShowing());
    }
}
