/*
 * Builds one page of the main screen. Argument "p" 0 shows the sections list from MenuAdapter with
 * a latest link; any other value shows the FavoriteAdapter list. On resume, page 0 shows the
 * latest link when preferences "g" hold "n", labelling it with that value and tagging it with "o".
 * Clicking the link opens ReadingActivity with the tag as extra "b".
 */
package app.reading;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bn.tazkir.tirmizi.FavoriteAdapter;
import bn.tazkir.tirmizi.MenuAdapter;
import bn.tazkir.tirmizi.R;
import bn.tazkir.tirmizi.ReadingActivity;

public class ReadingListFragment extends Fragment implements View.OnClickListener {

    public int listType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        RecyclerView recyclerView;
        View view;

        // Without arguments, listType stays 0 and the sections page is built.
        if (getArguments() != null)
            listType = getArguments().getInt("p");

        if (listType == 0) {
            view = inflater.inflate(R.layout.names_fragment, container, false);
            recyclerView = view.findViewById(R.id.main_list);
            recyclerView.setAdapter(new MenuAdapter(context));
            view.findViewById(R.id.latest).setOnClickListener(this);
        } else {
            view = inflater.inflate(R.layout.recyclerview, container, false);
            // The recyclerview layout's root is the list itself, so the cast holds.
            recyclerView = (RecyclerView) view;
            recyclerView.setAdapter(new FavoriteAdapter(context));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume, so a change to "n" or "o" since the page was built is picked
        // up.
        if (listType != 0 || getView() == null)
            return;

        Context context = getView().getContext();
        SharedPreferences pref = context.getSharedPreferences("g", Context.MODE_PRIVATE);

        if (pref.contains("n")) {
            TextView latest = getView().findViewById(R.id.latest);

            latest.setVisibility(View.VISIBLE);
            // The tag may be null when "o" is absent, and is passed on as the extra.
            latest.setTag(pref.getString("o", null));
            latest.setText(context.getString(R.string.latest_hint, pref.getString("n", null)));
        }
    }

    @Override
    public void onClick(View view) {
        Context ctx = getContext();
        if (ctx != null)
            ctx.startActivity(new Intent(ctx, ReadingActivity.class).putExtra("b", (String) view.getTag()));
    }
}
