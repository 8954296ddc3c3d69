package bn.tazkir.tirmizi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.reading.HistoryAdapter;
import app.reading.SearchResultAdapter;
import app.reading.SearchTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Search screen. The history is loaded in the background into the field's adapter and written back
 * in onStop.
 */
public class SearchActivity extends AppCompatActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener, View.OnClickListener, SearchHistoryLoader.HistoryListener {
    /**
     * Checked in onStart and cleared in onCreate.
     */
    public static boolean recreateOnStart;
    public String query;

    @Override//clear button of the search field
    public void onClick(View v) {
        if (v.getId() == R.id.delete) {
            TextView content = findViewById(R.id.search);
            content.setText("");
            content.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recreateOnStart = false;
        SharedPreferences config = getSharedPreferences("g", MODE_PRIVATE);
        if (config.getBoolean("d",//dark theme selection, defaults to the system night mode
                (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES))
            setTheme(R.style.DarkTheme);
        setContentView(R.layout.activity_search2);
        //required for the action bar to show in the activity
        setSupportActionBar(findViewById(R.id.toolbar));
        //load the search history
        new SearchHistoryLoader(this, getExternalFilesDir(null)).start();
    }//end onCreate(..)

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.src_menu, menu);
        return true;
    }//end onCreateOptionsMenu

    @Override//search key of the keyboard
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        query = view.getText().toString();
        // Blank or whitespace-only queries are ignored. Returning false leaves the action
        // unconsumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && query.trim().length() != 0)
            runSearch();
        return false;
    }//end onEditorAction

    @Override//a history suggestion was picked
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        query = ((TextView) view.findViewById(R.id.text)).getText().toString();
        EditText searchInput = findViewById(R.id.search);
        searchInput.setText(query);
        runSearch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.setting)
            startActivity(new Intent(this, SettingActivity.class));
        else
            onBackPressed();
        return true;
    }//end onOptionsItemSelected

    @Override
    public void onStart() {
        super.onStart();
        if (recreateOnStart)
            recreate();
    }//end onStart

    //write the updated search history to disk
    @Override
    public void onStop() {
        super.onStop();
        // The history adapter is set on the field once loading finishes. Before then it is null
        // and the file is left as it is.
        HistoryAdapter searchHistoryAdapter = (HistoryAdapter) ((AutoCompleteTextView) findViewById(R.id.search)).getAdapter();
        File historyFile = new File(getExternalFilesDir(null), "search.txt");
        if (searchHistoryAdapter == null)
            return;
        try {
            FileOutputStream outputStream = new FileOutputStream(historyFile);
            // The file is rewritten in full with one entry per line, most recent last. An entry
            // containing a newline would be read back as two entries.
            for (int index = 0, size = searchHistoryAdapter.history.size(); index < size; index++) {
                outputStream.write(searchHistoryAdapter.history.get(index).getBytes());
                outputStream.write('\n');//line separator
            }
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void runSearch() {
        RecyclerView resultsList = findViewById(R.id.main_list);
        SearchResultAdapter resultsAdapter = (SearchResultAdapter) resultsList.getAdapter();
        // The query is set on the adapter before the task starts, because the task reads it.
        resultsAdapter.query = query;
        //run the search on a background thread
        new SearchTask(resultsAdapter).start();
        //hide the keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        AutoCompleteTextView searchView = findViewById(R.id.search);
        searchView.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        //move the query to the end of the search history
        HistoryAdapter historyAdapter = (HistoryAdapter) searchView.getAdapter();
        // Removing the entry and then adding it moves a repeated query to the end, so the history
        // holds no duplicates.
        historyAdapter.history.remove(query);
        historyAdapter.history.add(query);
    }
}//end SearchActivity(class)
