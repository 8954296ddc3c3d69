package app.reading;

import android.content.SharedPreferences;

import java.util.ArrayList;

import bn.tazkir.tirmizi.QueryThread;

/**
 * Runs params.query on a background thread and hands the cursor to params. The column searched is
 * ar2 with preference "p" (Arabic source), else text; with preference "q" (content is an FTS3
 * table) it uses MATCH, else LIKE. Started with extra "b", the search keeps to that section.
 */
public class SearchTask extends QueryThread {

    public final SearchParams params;

    public SearchTask(SearchParams params) {
        super(params.activity.getExternalFilesDir(null).getPath(), null, params);
        this.params = params;
    }

    @Override
    public void run() {
        SharedPreferences prefs = params.activity.getSharedPreferences("g", 0);
        String column = prefs.getBoolean("p", false) ? "ar2" : "text";
        ArrayList<String> values = new ArrayList<>();
        if (prefs.getBoolean("q", false)) {
            query = "select id,main,text from content where " + column + " MATCH ?";
            values.add(params.query);
        } else {
            query = "select id,main,text from content where " + column + " LIKE ?";
            values.add("%" + params.query + "%");
        }
        String section = params.activity.getIntent().getStringExtra("b");
        if (section != null) {
            // An FTS3 column has no type, so the section is compared as the integer it is stored as.
            query += " and main=cast(? as integer)";
            values.add(section);
        }
        args = values.toArray(new String[0]);
        super.run();
    }
}
