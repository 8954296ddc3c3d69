/*
 * Opening the navigation drawer highlights and scrolls to the chapter of the item being read. On
 * the first slide of each opening, it takes the first visible row of main_list, or the next row
 * when that one is also visible. It reads that row's column 1 from the activity's idCursor and
 * makes it the ChapterAdapter's selectedPosition. The flag resets when the drawer closes, so the
 * next opening repeats the lookup.
 */
package app.reading;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bn.tazkir.tirmizi.R;
import bn.tazkir.tirmizi.ReadingActivity;

public class DrawerToggle extends ActionBarDrawerToggle {

    public boolean opened;

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar, R.string.open, R.string.close);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);

        // Highlight the current chapter only once per opening
        if (opened) return;
        opened = true;

        ReadingActivity activity = (ReadingActivity) drawerView.getContext();
        LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView) activity.findViewById(R.id.main_list)).getLayoutManager();
        RecyclerView drawer = (RecyclerView) drawerView;
        ChapterAdapter adapter = (ChapterAdapter) drawer.getAdapter();
        if (adapter == null || layoutManager == null)
            return;

        int currentItemPos = layoutManager.findFirstVisibleItemPosition();
        // First visible 10 and last visible 12 give 11; with one row visible, first and last are
        // equal and it stays.
        if (currentItemPos + 1 <= layoutManager.findLastVisibleItemPosition())
            currentItemPos++;
        activity.idCursor.moveToPosition(currentItemPos);
        // The chapter value is reused as a row position in the drawer list.
        currentItemPos = activity.idCursor.getInt(1);

        if (adapter.selectedPosition == currentItemPos)
            return;
        // -1 means nothing is selected yet; otherwise the old row is redrawn to drop its
        // highlight.
        if (adapter.selectedPosition != -1)
            adapter.notifyItemRangeChanged(adapter.selectedPosition, 1);
        adapter.selectedPosition = activity.idCursor.getInt(1);
        adapter.notifyItemRangeChanged(adapter.selectedPosition, 1);
        LinearLayoutManager drawerLayoutManager = (LinearLayoutManager) drawer.getLayoutManager();
        if (drawerLayoutManager == null) return;
        drawerLayoutManager.scrollToPosition(adapter.selectedPosition);
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        opened = false;
    }
}
