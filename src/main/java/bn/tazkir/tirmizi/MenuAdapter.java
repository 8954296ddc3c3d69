/*
 * Lists the rows of the menu table with each entry's total and, once any of its hadiths is marked
 * done in sav, how many of them are read. A QueryThread loads the cursor, and onCursorLoaded
 * stores it and announces every row. A tap opens ReadingActivity with the tapped position.
 */
package bn.tazkir.tirmizi;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> implements QueryThread.CursorListener {

    public final Context context;
    public Cursor cursor;

    public MenuAdapter(Context context) {
        this.context = context;
        // The subquery counts done content rows per main. main is zero-based, so main 0 joins the
        // menu row with rowid 1, and the left join leaves cnt NULL for entries with nothing done.
        // Columns are 0 text, 1 total, 2 cnt.
        QueryThread thread = new QueryThread(context.getExternalFilesDir(null).getPath(), "SELECT text,total,cnt from menu left join (SELECT main,count(main) as cnt from content left join sav on content.id=sav.id where done is NOT NULL GROUP by main) on menu.rowid=main+1", this);
        thread.start();
    }

    @Override
    public int getItemCount() {
        if (cursor == null) return 0;
        return cursor.getCount();
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        cursor.moveToPosition(position);
        SpannableStringBuilder sb = new SpannableStringBuilder(cursor.getString(0));
        sb.append("\n");
        int pos = sb.length();
        int readCount = cursor.getInt(2);
        // A readCount of 0 selects the total-only label; otherwise cnt 5 and total 40 give the
        // escaped prefix followed by "5/40 টি".
        if (readCount == 0) sb.append("মোট হাদীস ");
        else {
            sb.append("\u09aa\u09dc\u09c7\u099b\u09c7\u09a8 ");
            sb.append(cursor.getString(2));
            sb.append("/");
        }
        sb.append(cursor.getString(1));
        sb.append(" টি");
        // Only the second line is shrunk to 90%, from the offset saved after the newline to the
        // end.
        sb.setSpan(new RelativeSizeSpan(.9f), pos, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.textView.setText(sb);
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.home_item, parent, false);
        return new MenuHolder(v);
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        this.cursor = cursor;
        notifyItemRangeInserted(0, cursor.getCount());
    }

    public class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textView;

        public MenuHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position goes as a string under "b", the same extra key under which
            // FavoriteAdapter sends the main column.
            context.startActivity(new Intent(context, ReadingActivity.class).putExtra("b", String.valueOf(getAdapterPosition())));
        }
    }
}
