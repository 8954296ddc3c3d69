/*
 * Backs the reader's chapter drawer from the activity's contentCursor. Each row shows column 1 of
 * its cursor row, and the row at selectedPosition is painted in the highlight colour. A tap scans
 * activity.idCursor from the start for the first row whose column 1 equals the tapped position. It
 * scrolls the main list so that row sits at the top, then closes the drawer whether or not any row
 * matched.
 */
package app.reading;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bn.tazkir.tirmizi.R;
import bn.tazkir.tirmizi.ReadingActivity;

/**
 * The chapter drawer: one row for each row of activity.contentCursor (column 1 is the sub-heading).
 * The row at selectedPosition is highlighted, -1 highlights none. A tap scrolls the reading list to
 * the first item whose column 1 in activity.idCursor is that row's position.
 */
public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterHolder> {

    public final ReadingActivity activity;
    /**
     * -1 equals no adapter position, so no row is highlighted until this is set.
     */
    public int selectedPosition = -1;

    public ChapterAdapter(ReadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return activity.contentCursor.getCount();
    }

    @Override
    public void onBindViewHolder(ChapterHolder holder, int position) {
        activity.contentCursor.moveToPosition(position);
        holder.textView.setText(activity.contentCursor.getString(1));
        // Resource 0 clears the background, which matters because a recycled holder may still
        // carry the highlight from an earlier bind.
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.color.highlight : 0);
    }

    @Override
    public ChapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChapterHolder(activity.getLayoutInflater().inflate(R.layout.home_item, parent, false));
    }

    public class ChapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView textView;

        public ChapterHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int chapter = getAdapterPosition();
            RecyclerView mainList = activity.findViewById(R.id.main_list);
            // moveToPosition returns false past the last row, which ends the scan when no item
            // belongs to the chapter.
            for (int i = 0; activity.idCursor.moveToPosition(i); i++) {
                if (activity.idCursor.getInt(1) == chapter) {
                    ((LinearLayoutManager) mainList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                    break;
                }
            }
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        }
    }
}
