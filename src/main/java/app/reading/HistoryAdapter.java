/*
 * Supplies search suggestions drawn from history, which holds entries oldest first. The filter
 * walks history from its end, so newer entries come first. It keeps each entry that contains the
 * typed text, or every entry when typed is null. publishResults swaps that list into shown and
 * notifies, and getCount, getItem and getView read only shown.
 */
package app.reading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import bn.tazkir.tirmizi.R;

/**
 * The search field's suggestions: the entries of history (most recent last) that contain what is
 * typed, most recent first. Each row shows its entry in the TextView with id text.
 */
public class HistoryAdapter extends BaseAdapter implements Filterable {

    public final Context context;
    public final ArrayList<String> history;
    /**
     * Starts empty, so nothing is offered until a filter pass has published.
     */
    public ArrayList<String> shown = new ArrayList<>();

    public HistoryAdapter(Context context, ArrayList<String> history) {
        this.context = context;
        this.history = history;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public String getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its text is replaced.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.home_item, parent, false);
        ((TextView) view.findViewById(R.id.text)).setText(shown.get(position));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence typed) {
                ArrayList<String> matches = new ArrayList<>();
                // Example: history [a, ab, b] with typed "a" skips "b", then keeps "ab" and "a",
                // giving [ab, a].
                for (int i = history.size() - 1; i >= 0; i--)
                    if (typed == null || history.get(i).contains(typed))
                        matches.add(history.get(i));
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence typed, FilterResults results) {
                // Each pass builds a new list that replaces shown as a whole, and
                // notifyDataSetChanged makes the dropdown rebind to it.
                shown = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
