/*
 * Shows the hadiths that have fav=1 in sav as a RecyclerView list, built from a cursor that a
 * QueryThread loads. The constructor reads display settings from the "g" preferences, picks a
 * query that includes the ar column only when Arabic display is on, and starts the thread. The
 * list stays empty until onCursorLoaded stores the cursor. Binding styles each row's Arabic runs
 * from that cursor, and each holder's copy, share, open and unfavorite actions move the same
 * cursor to their own row first.
 */
package bn.tazkir.tirmizi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.reading.ArabicSpan;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteHolder> implements QueryThread.CursorListener {

    public final Context context;
    public Cursor cursor;
    public final int textSize;
    public final int arabicTextSize;
    /**
     * Compiled once with empty input and reset to each row's text while binding; it is null when
     * Arabic display is off and is read only under arabicEnabled.
     */
    public final Matcher arabicMatcher;
    public final Typeface arabicTypeface;
    /**
     * The constructor chooses the query from this flag, so column 3 (ar) exists in the cursor only
     * when it was true there; onBindViewHolder reads column 3 under the same flag.
     */
    public boolean arabicEnabled;
    public boolean harakaEnabled;

    public FavoriteAdapter(Context context) {
        this.context = context;

        // When the keys are absent, both sizes default to 20, Arabic display to off and vowel
        // marks to on; SettingActivity writes these same keys.
        SharedPreferences prefs = context.getSharedPreferences("g", Context.MODE_PRIVATE);
        textSize = prefs.getInt("e", 20);
        arabicTextSize = prefs.getInt("j", 20);
        arabicEnabled = prefs.getBoolean("i", false);
        harakaEnabled = prefs.getBoolean("k", true);
        arabicTypeface = ResourcesCompat.getFont(context, R.font.hafs);

        String query;
        if (arabicEnabled) {
            // A match starts at a character in U+0600–U+06FF and runs on over Arabic letters,
            // presentation forms U+FB50–U+FDFF, whitespace, digits, U+2E41 and common punctuation,
            // so an Arabic phrase with its spaces is one match.
            String arabicRegex = "[\u0600-\u06ff][\u0600-\u06ff\ufb50-\ufdff\\s\\d\u2e41$&+,:;=?@#|'<>.^*(){}\\[\\]%!/\\-]*";
            Pattern pattern = Pattern.compile(arabicRegex);
            arabicMatcher = pattern.matcher("");
            // Columns come back as 0 id, 1 main, 2 text, 3 ar; the where clause keeps only content
            // rows whose sav row has fav=1.
            query = "select content.id,main,text,ar from content left outer join sav on sav.id=content.id where fav=1";
        } else {
            arabicMatcher = null;
            query = "select content.id,main,text from content left outer join sav on sav.id=content.id where fav=1";
        }

        QueryThread thread = new QueryThread(context.getExternalFilesDir(null).getPath(), query, this);
        thread.start();
    }

    @Override
    public int getItemCount() {
        // With no cursor yet the list reports zero rows, so no row is bound before the query
        // finishes.
        if (cursor == null) return 0;
        return cursor.getCount();
    }

    @Override
    public void onBindViewHolder(FavoriteHolder holder, int position) {
        cursor.moveToPosition(position);
        holder.numView.setText(context.getString(R.string.hadis_no, cursor.getString(0)));

        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (arabicEnabled) {
            String arabicText = cursor.getString(3);
            // U+060C is replaced by U+2E41 here, and the same swap is applied to column 2 below.
            arabicText = arabicText.replaceAll("\u060c", "\u2e41");
            if (!harakaEnabled) {
                // With vowel marks off, every code point from U+064B to U+0670 (the Arabic harakat
                // range) is removed.
                arabicText = arabicText.replaceAll("[\u064b-\u0670]", "");
            }
            sb.append(arabicText);
            sb.append('\n');
            // Both spans cover the Arabic text and the first newline; being exclusive-exclusive
            // they do not grow over the second newline appended next, so the separator line keeps
            // the view's own size.
            sb.setSpan(new ArabicSpan(arabicTypeface), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(arabicTextSize, true), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append('\n');
        }

        String hadisText = cursor.getString(2);
        if (arabicEnabled) {
            if (!harakaEnabled) {
                hadisText = hadisText.replaceAll("[\u064b-\u0670]", "");
            }
            SpannableString str = new SpannableString(hadisText.replaceAll("\u060c", "\u2e41"));
            // One matcher is shared by all rows; binding runs on the main thread, so resetting it
            // here does not race another bind.
            arabicMatcher.reset(str);
            while (arabicMatcher.find()) {
                str.setSpan(new ArabicSpan(arabicTypeface), arabicMatcher.start(), arabicMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new AbsoluteSizeSpan(arabicTextSize, true), arabicMatcher.start(), arabicMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sb.append(str);
        } else sb.append(hadisText.replaceAll("[\u0600-\u06ff][\u0600-\u06ff\ufb50-\ufdff\\s\\d$&+,:;=?@#|'<>.^*(){}\\[\\]%!/\\-]*", ""));
        holder.hadisView.setText(sb);
    }

    @Override
    public FavoriteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.fav_item, parent, false);

        return new FavoriteHolder(v);
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        this.cursor = cursor;
        // Nothing is announced for an empty result, and getItemCount then reads 0 from the stored
        // cursor.
        if (cursor.getCount() > 0) notifyItemRangeInserted(0, cursor.getCount());
    }

    public class FavoriteHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DialogInterface.OnClickListener {

        public TextView numView;
        public TextView hadisView;

        public FavoriteHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            numView = itemView.findViewById(R.id.num);
            hadisView = itemView.findViewById(R.id.hadis);
            // The number is drawn 3 units larger than the body, so the default 20 gives 23.
            hadisView.setTextSize(textSize);
            numView.setTextSize(textSize + 3);

            itemView.findViewById(R.id.copy_text).setOnClickListener(this);
            itemView.findViewById(R.id.share_text).setOnClickListener(this);
            itemView.findViewById(R.id.bookmark).setOnClickListener(this);
            itemView.findViewById(R.id.done).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // This only asks for confirmation; removal runs in onClick(DialogInterface) when the
            // positive button is pressed.
            if (id == R.id.bookmark) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("ফেভারিট থেকে মুছে ফেলবেন?");
                builder.setPositiveButton(R.string.yes, this);
                builder.setNegativeButton(R.string.no, null);
                builder.show();
                return;
            }
            
            if (id == R.id.copy_text) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip holds the text as displayed, including the Arabic section when it is
                // shown.
                ClipData clip = ClipData.newPlainText("label", hadisView.getText());
                cm.setPrimaryClip(clip);
                String msg = String.format(Locale.US, "%s \u09a8\u0982 \u09b9\u09be\u09a6\u09c0\u09b8 \u0995\u09aa\u09bf \u09b9\u09df\u09c7\u099b\u09c7", numView.getText());
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                return;
            }
            
            if (id == R.id.share_text) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, hadisView.getText().toString());
                context.startActivity(shareIntent);
                return;
            }
            
            if (id == R.id.done) {
                int pos = getAdapterPosition();
                // Other binds leave the cursor on another row, so it is moved to this holder's
                // position before columns 1 (main) and 0 (id) are read.
                cursor.moveToPosition(pos);
                String title = cursor.getString(1);
                int hadisId = cursor.getInt(0);
                Intent intent = new Intent(context, ReadingActivity.class);
                intent.putExtra("b", title);
                intent.putExtra("a", hadisId);
                context.startActivity(intent);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Sets fav to null in sav, requeries the cursor here, before the list drops the row, so
            // the count matches and no other thread touches the cursor the list reads.
            int position = getAdapterPosition();
            cursor.moveToPosition(position);
            String dbPath = context.getExternalFilesDir(null).getPath() + "/sav";
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            // The id is taken from the cursor before requery, while the position still names the
            // row being removed.
            db.execSQL("update sav set fav=null where id=" + cursor.getString(0));

            cursor.requery();
            // With 5 favorites and position 2, the old items 3 and 4 shift to positions 2 and 3,
            // and getItemCount now returns 4.
            FavoriteAdapter.this.notifyItemRangeRemoved(position, 1);
            db.close();
        }
    }
}
