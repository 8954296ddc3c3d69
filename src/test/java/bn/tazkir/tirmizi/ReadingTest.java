/*
 * Robolectric tests of ReadingActivity and the favourites page. They cover section and hadith
 * extras, restoring the last scroll position, the Arabic and harakat preferences and the chapter
 * drawer. They also cover bookmark and done toggles stored in sav, copy and share, and removing a
 * favourite after confirmation. open builds a reader for a section, optionally at a hadith, and
 * runs frames so the drawer's slide settles before the checks. sav reads two columns of the first
 * matching row.
 */
package bn.tazkir.tirmizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.reading.ArabicSpan;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * Launched by open only when a test has not set it, then reused by later opens in the same
     * test.
     */
    Activity main;

    ActivityController<ReadingActivity> open(String section, int hadis) throws Exception {
        if (main == null) main = Start.launch();
        Intent intent = new Intent(main, ReadingActivity.class).putExtra("b", section);
        // -1 leaves extra "a" out, so the reader starts without a target hadith.
        if (hadis != -1) intent.putExtra("a", hadis);
        ActivityController<ReadingActivity> controller = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
        frames(controller.get().findViewById(R.id.drawer_layout));
        return controller;
    }

    /** Runs the main thread's frames, and with them the drawer's slide, as a screen would. */
    static void frames(DrawerLayout drawer) {
        // Forty rounds of 20 ms advance the clock by 800 ms in all, with computeScroll stepping
        // the drawer each round.
        for (int i = 0; i < 40; i++) {
            Start.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    static LinearLayoutManager layout(Activity activity) {
        return (LinearLayoutManager) ((RecyclerView) activity.findViewById(R.id.main_list)).getLayoutManager();
    }

    static View row(Activity activity, int position) {
        return layout(activity).findViewByPosition(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int icon(View row, int id) {
        // getCreatedFromResId gives the drawable's resource id, so icon states can be compared to
        // R.drawable values.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String sav(Activity activity, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getExternalFilesDir(null) + "/sav", null, 0);
        Cursor c = db.rawQuery(sql, null);
        // Null when no row matches. Otherwise the first two columns are joined by a comma, and an
        // SQL null reads as "null".
        String value = c.moveToFirst() ? c.getString(0) + "," + c.getString(1) : null;
        c.close();
        db.close();
        return value;
    }

    @Test
    public void readingASectionShowsItsHadithAndRestoresTheLastPosition() throws Exception {
        main = Start.launch();
        // Preference "e" set to 25 must become the hadith text size, checked below.
        main.getSharedPreferences("g", 0).edit().putInt("e", 25).apply();
        ActivityController<ReadingActivity> controller = open("1", -1);
        ReadingActivity reader = controller.get();
        assertEquals("সালাত অধ্যায়", reader.getTitle().toString());
        // On this first open the drawer starts open. After the reader is closed with a scrolled
        // list, the reopened one starts closed.
        assertTrue(((DrawerLayout) reader.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals("সালাতের সময়", text(row(reader, 0), R.id.header));
        assertEquals("হাদিস নং 6", text(row(reader, 0), R.id.num));
        // Row 1 has no header view, unlike rows 0 and 2.
        assertNull(row(reader, 1).findViewById(R.id.header));
        assertEquals("আযানের বর্ণনা", text(row(reader, 2), R.id.header));
        String hadis = text(row(reader, 2), R.id.hadis);
        assertTrue(hadis.startsWith("নমুনা পাঠ: আযানের শুরুতে মুয়াজ্জিন বলেন"));
        // With preference "i" unset, no character from the Arabic block U+0600 to U+06FF may
        // appear.
        assertFalse(hadis.matches("(?s).*[\u0600-\u06ff].*"));
        assertEquals(25f, ((TextView) row(reader, 2).findViewById(R.id.hadis)).getTextSize(), 0.01);

        // The restore must keep both the first visible position and its pixel offset, -10 here.
        layout(reader).scrollToPositionWithOffset(2, -10);
        frames(reader.findViewById(R.id.drawer_layout));
        controller.pause().stop().destroy();
        reader = open("1", -1).get();
        assertFalse(((DrawerLayout) reader.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals(2, layout(reader).findFirstVisibleItemPosition());
        assertEquals(-10, row(reader, 2).getTop());
    }

    @Test
    public void extraAJumpsToThatHadith() throws Exception {
        ReadingActivity reader = open("1", 8).get();
        assertEquals(2, layout(reader).findFirstVisibleItemPosition());
        assertEquals("হাদিস নং 8", text(row(reader, 2), R.id.num));
    }

    @Test
    public void arabicOnShowsTheArabicLineInTheHafsSpanAndHarakatOffStripsThem() throws Exception {
        main = Start.launch();
        // With "i" true, the Arabic line leads the text and must carry exactly two ArabicSpans,
        // the second covering the run checked below.
        main.getSharedPreferences("g", 0).edit().putBoolean("i", true).apply();
        TextView hadis = row(open("0", -1).get(), 0).findViewById(R.id.hadis);
        Spanned text = (Spanned) hadis.getText();
        assertTrue(text.toString().startsWith("هَذَا نَصٌّ"));
        ArabicSpan[] spans = text.getSpans(0, text.length(), ArabicSpan.class);
        assertEquals(2, spans.length);
        assertEquals("بِسْمِ اللَّهِ ", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());

        // With "k" off, harakat are stripped: nothing from U+064B to U+0670 may remain, while the
        // letters stay.
        main.getSharedPreferences("g", 0).edit().putBoolean("k", false).apply();
        String plain = text(row(open("0", -1).get(), 0), R.id.hadis);
        assertTrue(plain.startsWith("هذا نص"));
        assertTrue(plain.contains("بسم الله"));
        assertFalse(plain.matches("(?s).*[\u064b-\u0670].*"));
    }

    @Test
    public void theChapterDrawerJumpsToAChapterAndHighlightsTheCurrentOne() throws Exception {
        ReadingActivity reader = open("1", -1).get();
        DrawerLayout drawer = reader.findViewById(R.id.drawer_layout);
        RecyclerView chapters = reader.findViewById(R.id.drawer_list);
        assertEquals(3, chapters.getChildCount());
        assertEquals("আযানের বর্ণনা", text(chapters.getChildAt(1), R.id.text));
        // Tapping the second chapter scrolls its first hadith, position 2, to the top and closes
        // the drawer.
        chapters.getChildAt(1).performClick();
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(2, layout(reader).findFirstVisibleItemPosition());

        drawer.openDrawer(GravityCompat.START);
        frames(drawer);
        // Reopening the drawer shows the tapped chapter highlighted, while unselected rows have no
        // background at all.
        int highlight = reader.getColor(R.color.highlight);
        assertEquals(highlight, ((ColorDrawable) chapters.getChildAt(1).getBackground()).getColor());
        assertNull(chapters.getChildAt(0).getBackground());
    }

    @Test
    public void bookmarkAndDoneSwitchTheirIconsAndKeepEachOther() throws Exception {
        ReadingActivity reader = open("0", -1).get();
        View first = row(reader, 0);
        first.findViewById(R.id.bookmark).performClick();
        assertEquals(R.drawable.ic_bookmark_on, icon(first, R.id.bookmark));
        // Both flags go to the same sav row, id 1, and clearing the bookmark must leave done set.
        first.findViewById(R.id.done).performClick();
        assertEquals(R.drawable.ic_done_on, icon(first, R.id.done));
        Start.settle();
        assertEquals("1,1", sav(reader, "select fav,done from sav where id=1"));
        first.findViewById(R.id.bookmark).performClick();
        assertEquals(R.drawable.ic_bookmark, icon(first, R.id.bookmark));
        Start.settle();
        // A cleared bookmark is stored as SQL null, not 0.
        assertEquals("null,1", sav(reader, "select fav,done from sav where id=1"));

        RecyclerView sections = MainScreenTest.sections(Start.launch());
        // One hadith marked done changes the first section's row on the main screen to show 1/5.
        assertEquals("পবিত্রতা অধ্যায়\n\u09aa\u09dc\u09c7\u099b\u09c7\u09a8 1/5 টি", MainScreenTest.rowText(sections, 0));
    }

    @Test
    public void copyAndShareInTheReaderAndInFavourites() throws Exception {
        ReadingActivity reader = open("0", -1).get();
        View first = row(reader, 0);
        first.findViewById(R.id.copy_text).performClick();
        ClipboardManager clipboard = reader.getSystemService(ClipboardManager.class);
        // Copy puts exactly the shown hadith text on the clipboard, and share sends that same
        // text.
        assertEquals(text(first, R.id.hadis), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1 নং হাদীস কপি"));
        first.findViewById(R.id.share_text).performClick();
        Intent send = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text(first, R.id.hadis), send.getStringExtra(Intent.EXTRA_TEXT));

        // Bookmarking here makes this hadith the first row of the favourites page after relaunch.
        first.findViewById(R.id.bookmark).performClick();
        Start.settle();
        main = Start.launch();
        RecyclerView favourites = favourites(main);
        View fav = favourites.getChildAt(0);
        fav.findViewById(R.id.copy_text).performClick();
        assertEquals(text(fav, R.id.hadis), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("হাদিস নং 1 নং হাদীস কপি"));
        fav.findViewById(R.id.share_text).performClick();
        send = shadowOf(main).getNextStartedActivity();
        assertEquals(text(fav, R.id.hadis), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Returns the pager child that holds no main_list RecyclerView, cast as the favourites list,
     * or null if every child holds one.
     */
    static RecyclerView favourites(Activity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (!(pager.getChildAt(i).findViewById(R.id.main_list) instanceof RecyclerView))
                return (RecyclerView) pager.getChildAt(i);
        return null;
    }

    @Test
    public void favouritesListBookmarksOpensTheReaderAndRemovesAfterYes() throws Exception {
        main = Start.launch();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getExternalFilesDir(null) + "/sav", null, 0);
        // Ids 3 and 8 have fav set and 9 only done, so two favourites are expected, with 8 second.
        db.execSQL("insert into sav values(3,1,null),(8,1,1),(9,null,1)");
        db.close();
        main = Start.launch();
        RecyclerView favourites = favourites(main);
        assertEquals(2, favourites.getChildCount());
        assertEquals("হাদিস নং 8", text(favourites.getChildAt(1), R.id.num));

        // On a favourites row, the done button opens the reader at that hadith: section "1", extra
        // "a" 8.
        favourites.getChildAt(1).findViewById(R.id.done).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("b"));
        assertEquals(8, open.getIntExtra("a", -1));

        // The bookmark asks for confirmation first. After yes and one main-thread task, the
        // adapter counts one item, while the laid-out children drop to one only after
        // Start.settle.
        favourites.getChildAt(0).findViewById(R.id.bookmark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, favourites.getAdapter().getItemCount());
        Start.settle();
        assertEquals(1, favourites.getChildCount());
        assertEquals("হাদিস নং 8", text(favourites.getChildAt(0), R.id.num));
        // Removing the favourite cleared fav for id 3, and done was never set.
        assertEquals("null,null", sav(main, "select fav,done from sav where id=3"));
    }
}
