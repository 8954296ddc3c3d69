/*
 * Binds each row of the activity's idCursor to a RecyclerView item. Column 0 is the number, 1 the
 * chapter, 2 the main text, 3 and 4 the bookmark and done marks (null means unset), and 5 the
 * Arabic text. Rows that start a chapter get a header layout, whose title comes from
 * activity.contentCursor. Text sizes and Arabic display are read from preferences "g" at
 * construction. Tapping a mark writes the row's marks to the sav database and requeries the shared
 * cursor.
 */
package app.reading;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import bn.tazkir.tirmizi.R;
import bn.tazkir.tirmizi.ReadingActivity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadingAdapter extends RecyclerView.Adapter {

    public final ReadingActivity activity;
    /**
     * This is the same object as activity.idCursor, so any move here also moves the activity's
     * cursor; each method positions it before reading.
     */
    public Cursor cursor;
    public final int textSize;
    public final int secondaryTextSize;
    public boolean showArabic, showHarakat;

    public final Typeface arabicTypeface;
    /**
     * Built only when showArabic is set at construction; it is reset onto each bound text and
     * walked with find.
     */
    public Matcher arabicMatcher;

    public ReadingAdapter(ReadingActivity activity) {
        this.activity = activity;

        SharedPreferences pref = activity.getSharedPreferences("g", Context.MODE_PRIVATE);
        // Sizes are taken as sp by setTextSize and as dip by AbsoluteSizeSpan; both default to 20.
        this.textSize = pref.getInt("e", 20);
        this.secondaryTextSize = pref.getInt("j", 20);
        this.showArabic = pref.getBoolean("i", false);
        this.showHarakat = pref.getBoolean("k", true);

        this.arabicTypeface = ResourcesCompat.getFont(activity, R.font.hafs);
        cursor = activity.idCursor;

        // Matches runs of Arabic text
        if (showArabic)
            arabicMatcher = Pattern.compile("[\ufb50-\ufdff\u200f\u200e\u00ab\\d$&+,:\";=?@#|'<.^*({\\[%!/\\-]*[\u0600-\u06ff][\u0600-\u06ff\ufb50-\ufdff\u200f\u200e\u00bb\\s\\d$&+,:\";=?@#|'>.^*)}\\]%!/\\-]*").matcher("");
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 selects the header layout: the first row, or a row whose column 1 differs from
        // the row before. Column 1 values 3, 3, 4 at positions 0 to 2 give types 0, 1, 0.
        if (position == 0)
            return 0;
        cursor.moveToPosition(position - 1);
        int previousChapter = cursor.getInt(1);
        cursor.moveToNext();
        return previousChapter == cursor.getInt(1) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutRes = viewType == 0 ? R.layout.hadis0 : R.layout.hadis1;
        return new ItemHolder(activity.getLayoutInflater().inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder vh = (ItemHolder) holder;

        // Repositions on every bind, since getItemViewType and clicks move the shared cursor
        // between binds.
        cursor.moveToPosition(position);
        vh.itemView.setTag(position);
        vh.numberText.setText(activity.getString(R.string.hadis_no, cursor.getString(0)));

        SpannableStringBuilder text = new SpannableStringBuilder();

        if (showArabic) {
            // Column 5 is shown above the main text when Arabic display is on.
            String txt = cursor.getString(5).replaceAll("\u060c", "\u2e41");
            // Strips the same character range that DatabaseConverter removes into ar2.
            if (!showHarakat) txt = txt.replaceAll("[\u064b-\u0670]", "");

            text.append(txt);
            text.append('\n');
            text.setSpan(new ArabicSpan(arabicTypeface), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new AbsoluteSizeSpan(secondaryTextSize, true), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This newline is appended after the spans are set, so with SPAN_EXCLUSIVE_EXCLUSIVE
            // it stays outside the Arabic styling.
            text.append('\n');
        }

        String txt = cursor.getString(2);

        // With Arabic hidden, the else branch uses the same pattern as arabicMatcher to delete
        // every Arabic run from the main text instead of styling it.
        if (showArabic) {
            if (!showHarakat) txt = txt.replaceAll("[\u064b-\u0670]", "");

            Spannable spanText = new SpannableString(txt.replaceAll("\u060c", "\u2e41"));
            // Each Arabic run gets its own typeface and size spans; the rest of the text keeps the
            // view's size.
            arabicMatcher.reset(spanText);
            while (arabicMatcher.find()) {
                spanText.setSpan(new ArabicSpan(arabicTypeface), arabicMatcher.start(), arabicMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new AbsoluteSizeSpan(secondaryTextSize, true), arabicMatcher.start(), arabicMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            text.append(spanText);
        } else
            text.append(txt.replaceAll("[\ufb50-\ufdff\u200f\u200e\u00ab\\d$&+,:\";=?@#|'<.^*({\\[%!/\\-]*[\u0600-\u06ff][\u0600-\u06ff\ufb50-\ufdff\u200f\u200e\u00bb\\s\\d$&+,:\";=?@#|'>.^*)}\\]%!/\\-]*", ""));

        vh.hadisText.setText(text);
        // A null column 3 or 4 shows the plain icon; any other value shows the on icon.
        if (cursor.getString(3) == null)
            vh.bookmarkIcon.setImageResource(R.drawable.ic_bookmark);
        else
            vh.bookmarkIcon.setImageResource(R.drawable.ic_bookmark_on);

        if (cursor.getString(4) == null)
            vh.doneIcon.setImageResource(R.drawable.ic_done);
        else
            vh.doneIcon.setImageResource(R.drawable.ic_done_on);

        // Only holders whose root is not single have headerText. Column 1 serves as a row index
        // into contentCursor.
        if (vh.headerText != null) {
            activity.contentCursor.moveToPosition(cursor.getInt(1));
            vh.headerText.setText(activity.contentCursor.getString(1));
        }
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }


    /**
     * Registers itself for the four action views; sizes are applied once here, not on each bind.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView bookmarkIcon;
        public TextView hadisText, numberText;
        public TextView headerText;
        public ImageView doneIcon;

        public ItemHolder(View view) {
            super(view);
            bookmarkIcon = view.findViewById(R.id.bookmark);
            bookmarkIcon.setOnClickListener(this);
            view.findViewById(R.id.copy_text).setOnClickListener(this);
            view.findViewById(R.id.share_text).setOnClickListener(this);

            doneIcon = view.findViewById(R.id.done);
            doneIcon.setOnClickListener(this);

            hadisText = view.findViewById(R.id.hadis);
            hadisText.setTextSize(textSize);
            numberText = view.findViewById(R.id.num);
            // textSize 20 and secondaryTextSize 26 give 26 for both number and header; 20 and 20
            // give 20 and 24.
            numberText.setTextSize(Math.max(textSize, secondaryTextSize));

            // A root with id single leaves headerText null, which onBindViewHolder checks.
            if (view.getId() == R.id.single)
                return;

            headerText = view.findViewById(R.id.header);
            headerText.setTextSize(Math.max(textSize + 4, secondaryTextSize));
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            cursor.moveToPosition(position);

            int id = v.getId();

            if (id == R.id.bookmark) {
                // The icon is switched at once. The cursor is requeried here, on the thread that binds
                // from it, so that later binds see the stored value.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getExternalFilesDir(null).getPath() + "/sav", null, SQLiteDatabase.OPEN_READWRITE);

                String isMarked;
                if (cursor.getString(3) == null) {
                    isMarked = "1";
                    bookmarkIcon.setImageResource(R.drawable.ic_bookmark_on);
                } else {
                    isMarked = null;
                    bookmarkIcon.setImageResource(R.drawable.ic_bookmark);
                }

                // insert or replace writes the whole row keyed by column 0, so column 4 is passed
                // along to keep the done mark.
                db.execSQL("insert or replace into sav values(?,?,?);", new String[]{cursor.getString(0), isMarked, cursor.getString(4)});
                db.close();

                cursor.requery();
            } else if (id == R.id.copy_text) {
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", hadisText.getText()));
                // The toast shows column 0, the same number as the item's label.
                Toast.makeText(activity, String.format(Locale.US, "%s \u09a8\u0982 \u09b9\u09be\u09a6\u09c0\u09b8 \u0995\u09aa\u09bf \u09b9\u09df\u09c7\u099b\u09c7", cursor.getString(0)), Toast.LENGTH_SHORT).show();
            } else if (id == R.id.share_text) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // toString drops the spans, so the shared text is plain, with Arabic runs included
                // or removed as displayed.
                shareIntent.putExtra(Intent.EXTRA_TEXT, hadisText.getText().toString());
                activity.startActivity(shareIntent);
            } else {
                // Any other clicked view is the done icon, the only remaining registered listener;
                // this mirrors the bookmark branch for column 4.
                String isDone;
                SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getExternalFilesDir(null).getPath() + "/sav", null, SQLiteDatabase.OPEN_READWRITE);

                if (cursor.getString(4) == null) {
                    isDone = "1";
                    doneIcon.setImageResource(R.drawable.ic_done_on);
                } else {
                    isDone = null;
                    doneIcon.setImageResource(R.drawable.ic_done);
                }

                // Column 3 is passed through so the replace keeps the bookmark.
                db.execSQL("insert or replace into sav values(?,?,?);", new String[]{cursor.getString(0), cursor.getString(3), isDone});
                db.close();

                cursor.requery();
            }
        }
    }
}
