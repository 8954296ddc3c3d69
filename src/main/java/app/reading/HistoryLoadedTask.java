package app.reading;

import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bn.tazkir.tirmizi.R;
import bn.tazkir.tirmizi.SearchActivity;
import bn.tazkir.tirmizi.SearchHistoryLoader;

/**
 * Posted by SearchHistoryLoader with the loaded history. The loader's listener must be the
 * SearchActivity: the history becomes the field's suggestions, the field and the clear button get
 * their listeners, and the results list gets its layout manager and a SearchResultAdapter.
 */
public final class HistoryLoadedTask implements Runnable {

    public final SearchHistoryLoader loader;
    public final ArrayList<String> history;

    public HistoryLoadedTask(SearchHistoryLoader loader, ArrayList<String> history) {
        this.loader = loader;
        this.history = history;
    }

    @Override
    public final void run() {
        SearchActivity activity = (SearchActivity) loader.listener;
        AutoCompleteTextView search = activity.findViewById(R.id.search);
        search.setAdapter(new HistoryAdapter(activity, history));
        search.setOnEditorActionListener(activity);
        search.setOnItemClickListener(activity);
        activity.findViewById(R.id.delete).setOnClickListener(activity);
        RecyclerView results = activity.findViewById(R.id.main_list);
        results.setLayoutManager(new LinearLayoutManager(activity));
        results.setAdapter(new SearchResultAdapter(activity));
    }
}
