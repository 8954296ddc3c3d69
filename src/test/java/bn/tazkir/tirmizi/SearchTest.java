/*
 * Robolectric tests for the search screen. Helpers open it from another screen's search menu item,
 * type a query and press the search key, then read the result count or the first line of a row.
 * The tests check that blank queries find nothing and that results are kept to a section when
 * search is opened from a reader. They check that history from search.txt is loaded, reordered on
 * pick and written back on stop, and that the arabic_src and fast_src settings change how queries
 * match. Start.settle is called after each step so background threads and posted main-thread work
 * finish before asserting.
 */
package bn.tazkir.tirmizi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.reading.HistoryAdapter;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Opens the search screen from a screen's search menu item. */
    static ActivityController<SearchActivity> search(Activity from) {
        // The menu click only records the started intent; that same intent is used to build
        // SearchActivity, so extras set by the source screen reach the search screen, which is how
        // a search opened from a reader stays in its section.
        shadowOf(from).clickMenuItem(R.id.search);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // setup() runs the create, start and resume steps; settle then lets the screen's
        // background loading finish.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        Start.settle();
        return controller;
    }

    static Activity reader(String section) throws Exception {
        // The launcher runs and settles first, so its background work is done before the reader
        // opens; the section is passed as extra "b".
        Activity main = Start.launch();
        Intent intent = new Intent(main, ReadingActivity.class).putExtra("b", section);
        Activity reader = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
        Start.settle();
        return reader;
    }

    /** Types the query, presses the search key and returns the results list. */
    static RecyclerView find(SearchActivity search, String query) {
        AutoCompleteTextView field = search.findViewById(R.id.search);
        field.setText(query);
        // Calling onEditorAction with IME_ACTION_SEARCH fires the field's editor-action listener
        // as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Start.settle();
        return search.findViewById(R.id.main_list);
    }

    static int count(RecyclerView results) {
        return results.getAdapter().getItemCount();
    }

    static String row(RecyclerView results, int position) {
        // getChildAt indexes laid-out child views rather than adapter positions, so only rows
        // currently on screen can be read; split takes the text before the first newline.
        return ((TextView) results.getChildAt(position).findViewById(R.id.text)).getText().toString().split("\n")[0];
    }

    @Test
    public void searchKeyListsMatchesIgnoresBlanksKeepsToTheSectionAndOpensTheReader() throws Exception {
        SearchActivity search = search(Start.launch()).get();
        // Three spaces give 0 results, so a blank query lists nothing, while the next query finds
        // 14.
        assertEquals(0, count(find(search, "   ")));
        assertEquals(14, count(find(search, "নমুনা")));

        RecyclerView results = find(search, "আযানের");
        assertEquals(2, count(results));
        assertEquals("হাদিস নং 9", row(results, 1));
        // Clicking the second row opens ReadingActivity with "b" = "1" and "a" = 9, taken from
        // that row's match.
        results.getChildAt(1).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("b"));
        assertEquals(9, open.getIntExtra("a", -1));

        // The same query gives 5 here against 14 from the main screen, because a search opened
        // from reader "1" only lists that section.
        search = search(reader("1")).get();
        results = find(search, "নমুনা");
        assertEquals(5, count(results));
        assertEquals("হাদিস নং 6", row(results, 0));
    }

    @Test
    public void historyIsLoadedPickedMovedToTheEndWrittenOnStopAndTheFieldClears() throws Exception {
        Activity main = Start.launch();
        File file = new File(main.getExternalFilesDir(null), "search.txt");
        // Two entries are written one per line before the screen opens, so the adapter's history
        // starts in file order.
        Files.write(file.toPath(), "ফজরের\nসাহরী\n".getBytes(StandardCharsets.UTF_8));
        ActivityController<SearchActivity> controller = search(main);
        SearchActivity search = controller.get();
        AutoCompleteTextView field = search.findViewById(R.id.search);
        HistoryAdapter history = (HistoryAdapter) field.getAdapter();
        assertEquals(asList("ফজরের", "সাহরী"), history.history);

        history.getFilter().filter("ফজ");
        // The Filter runs its work off the main thread, so this polls up to 500 times at 10 ms
        // (about 5 s), idling the main looper each time so the published results reach the
        // adapter.
        for (int i = 0; i < 500 && history.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = history.getView(0, null, null);
        // The listener is called directly with the built row; picking an entry fills the field and
        // runs the search without a key press.
        field.getOnItemClickListener().onItemClick(null, row, 0, 0);
        Start.settle();
        assertEquals("ফজরের", field.getText().toString());
        RecyclerView results = search.findViewById(R.id.main_list);
        assertEquals(1, count(results));
        assertEquals("হাদিস নং 6", row(results, 0));
        // The picked entry moves from first to last, after the other entry.
        assertEquals(asList("সাহরী", "ফজরের"), history.history);

        search.findViewById(R.id.delete).performClick();
        assertEquals("", field.getText().toString());
        // Stopping writes the history in its new order, one entry per line with a trailing
        // newline.
        controller.pause().stop();
        assertEquals("সাহরী\nফজরের\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // Stopped before its history has loaded, the screen leaves the file as it is.
        controller = search(main);
        ((AutoCompleteTextView) controller.get().findViewById(R.id.search)).setAdapter(null);
        controller.pause().stop();
        assertEquals("সাহরী\nফজরের\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void arabicSourceSearchesAr2WithLikeAndFastSearchMatchesWholeWordsInTheSection() throws Exception {
        SettingActivity settings = SettingTest.settings();
        // switchOn accepts the setup dialog, and the setting stays in effect for search screens
        // opened later.
        SettingTest.switchOn(settings, R.id.arabic_src);
        SearchActivity search = search(Start.launch()).get();
        assertEquals(2, count(find(search, "أذا")));
        // With arabic_src on, the Arabic query finds 2 and the Bengali query finds none, so
        // matching now runs against Arabic text.
        assertEquals(0, count(find(search, "আযানের")));

        SettingTest.switchOn(settings, R.id.fast_src);
        search = search(reader("1")).get();
        assertEquals(2, count(find(search, "الأذان")));
        // With fast_src also on, the query that matched as a substring before now finds 0, while
        // the longer query finds 2 in section 1 and 0 in section 0.
        assertEquals(0, count(find(search, "أذا")));
        search = search(reader("0")).get();
        assertEquals(0, count(find(search, "الأذان")));
    }
}
