package app.reading;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import bn.tazkir.tirmizi.QueryThread;

/**
 * Runs adapter.query on a background thread and hands the cursor to adapter. The column searched is
 * ar2 with preference "p" (Arabic source), else text; with preference "q" (content is an FTS3
 * table) it uses MATCH, else LIKE. Started with extra "b", the search keeps to that section.
 */
public class SearchTask extends QueryThread {

    public final SearchResultAdapter adapter;

    public SearchTask(SearchResultAdapter adapter) {
        super(adapter.activity.getExternalFilesDir(null).getPath(), null, adapter);
        this.adapter = adapter;
    }

    @Override
    public void run() {
        SharedPreferences prefs = adapter.activity.getSharedPreferences("g", Context.MODE_PRIVATE);
        String column = prefs.getBoolean("p", false) ? "ar2" : "text";
        ArrayList<String> values = new ArrayList<>();
        if (prefs.getBoolean("q", false)) {
            query = "select id,main,text from content where " + column + " MATCH ?";
            values.add(adapter.query);
        } else {
            query = "select id,main,text from content where " + column + " LIKE ?";
            values.add("%" + adapter.query + "%");
        }
        String section = adapter.activity.getIntent().getStringExtra("b");
        if (section != null) {
            // An FTS3 column has no type, so the section is compared as the integer it is stored as.
            query += " and main=cast(? as integer)";
            values.add(section);
        }
        args = values.toArray(new String[0]);
        super.run();
    }
}
