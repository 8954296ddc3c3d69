/*
 * Holds the search's result cursor and shows one row per result. Each row holds the hadith number
 * from column 0, formatted through hadis_no, followed by the text from column 2. onCursorLoaded
 * closes the previous cursor before taking the new one. Tapping a row opens ReadingActivity with
 * the row's main column as extra "b" and its id as extra "a".
 */
package app.reading;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bn.tazkir.tirmizi.QueryThread;
import bn.tazkir.tirmizi.R;
import bn.tazkir.tirmizi.ReadingActivity;
import bn.tazkir.tirmizi.SearchActivity;

/**
 * The search results. query is set by SearchActivity.runSearch before SearchTask starts, and the
 * result cursor (id, main, text) arrives on the main thread. A tap opens the reader at that hadith.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultHolder> implements QueryThread.CursorListener {

    public final SearchActivity activity;
    public String query;
    public Cursor cursor;

    public SearchResultAdapter(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // Before the first result arrives, cursor is null and the list is empty.
        if (cursor == null) return 0;
        return cursor.getCount();
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        cursor.moveToPosition(position);
        holder.textView.setText(activity.getString(R.string.hadis_no, cursor.getString(0)) + "\n" + cursor.getString(2));
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultHolder(activity.getLayoutInflater().inflate(R.layout.home_item, parent, false));
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // The old cursor is closed once a new one arrives, so each result set is released when it
        // is replaced.
        if (this.cursor != null) this.cursor.close();
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public class ResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView textView;

        public ResultHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition selects the tapped row; its columns 1 and 0 then become the
            // section and hadith extras.
            cursor.moveToPosition(getAdapterPosition());
            activity.startActivity(new Intent(activity, ReadingActivity.class)
                    .putExtra("b", cursor.getString(1))
                    .putExtra("a", cursor.getInt(0)));
        }
    }
}
