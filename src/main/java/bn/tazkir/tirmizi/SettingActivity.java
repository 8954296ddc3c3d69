/*
 * Settings screen that keeps theme, Arabic display, vowel marks, Arabic search, FTS search and two
 * font sizes in the "g" preferences, some of which FavoriteAdapter reads. Each switch click passes
 * through onClick(View), which flags the other screens, checks the two search switches against
 * data.db and stores the boolean. Font sizes are previewed while a bar moves and are saved when
 * the drag ends. Turning on FTS search while content is not yet FTS offers a dialog whose positive
 * button starts FtsMigrationThread behind a blocking loading dialog.
 */
package bn.tazkir.tirmizi;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import app.reading.DatabaseSetupDialog;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener, FtsMigrationThread.MigrationListener {
    /**
     * Holds the non-cancelable loading dialog shown during the migration, so it stays reachable
     * after onClick(DialogInterface) returns.
     */
    public AlertDialog dialog;

    @Override
    public void onClick(View v) {
        // Other screens rebuild themselves with the new settings
        ReadingActivity.recreateOnStart = true;
        MainActivity.recreateOnResume = true;
        SearchActivity.recreateOnStart = true;

        SharedPreferences prefs = getSharedPreferences("g", MODE_PRIVATE);
        CompoundButton btn = (CompoundButton) v;
        boolean val = btn.isChecked();
        TextView sampleTv = findViewById(R.id.arabic_sample);
        String key;
        int id = v.getId();
        // recreate rebuilds this screen, and onCreate then picks the theme from key "d".
        if (id == R.id.theme_switch) {
            key = "d";
            recreate();
        } else if (id == R.id.arabic_switch) {
            key = "i";
            // The vowel-mark switch, the Arabic size bar and the sample matter only while Arabic
            // display is on.
            findViewById(R.id.with_haraka).setEnabled(val);
            findViewById(R.id.arabic_seek).setEnabled(val);
            if (val) {
                sampleTv.setVisibility(View.VISIBLE);
            } else {
                sampleTv.setVisibility(View.GONE);
            }
        } else if (id == R.id.arabic_src) {
            key = "p";
            if (val) {
                // Arabic search is allowed only when every content row has ar2 filled; a single
                // NULL or empty ar2 is enough to refuse.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(getExternalFilesDir(null).getPath() + "/data.db", null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = db.rawQuery("select 1 from content where ar2 is null or ar2=''", null);
                if (c.getCount() > 0) {
                    c.close();
                    db.close();
                    // The switch goes back off and the method returns before saving, so "p" keeps
                    // its old value; DatabaseSetupDialog handles the positive button.
                    btn.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.arabic_src);
                    builder.setMessage(R.string.ar_src_msg);
                    builder.setPositiveButton(R.string.ok, new DatabaseSetupDialog(this));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                    return;
                } else {
                    c.close();
                    db.close();
                }
            }
        } else if (id == R.id.fast_src) {
            key = "q";
            if (val) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(getExternalFilesDir(null) + "/data.db", null, SQLiteDatabase.OPEN_READWRITE);
                // Clean up a half-finished migration before checking for the FTS tables
                String sql = "select name from sqlite_master where name='contents' or name='content'";
                Cursor c = db.rawQuery(sql, null);
                c.moveToFirst();
                // A count of 2 means a leftover contents sits beside content, so the copy is
                // dropped; a single row named contents means content was dropped and only the
                // rename is missing.
                if (c.getCount() == 2) {
                    db.execSQL("drop table contents");
                    db.execSQL("vacuum");
                } else if (c.getString(0).equals("contents")) {
                    db.execSQL("alter table contents rename to content");
                    db.execSQL("vacuum");
                }
                c.close();
                // FTS3 keeps its data in shadow tables named after the virtual table, so
                // content_segdir is present when content is an FTS3 table.
                sql = "select name from sqlite_master where name='content_segdir'";
                c = db.rawQuery(sql, null);
                if (c.getCount() == 0) {
                    c.close();
                    db.close();
                    // As with Arabic search, "q" is not written here; the dialog's positive button
                    // runs onClick(DialogInterface) to start the migration.
                    btn.setChecked(false);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(R.string.fast_src);
                    dialogBuilder.setMessage(R.string.fast_src_msg);
                    dialogBuilder.setPositiveButton(R.string.ok, this);
                    dialogBuilder.setNegativeButton(R.string.cancel, null);
                    dialogBuilder.show();
                    return;
                } else {
                    c.close();
                    db.close();
                }
            }
        } else {
            // Of the switches registered in onCreate, only the vowel-mark switch reaches this
            // branch, and the sample text follows its state.
            key = "k";
            if (val) {
                sampleTv.setText(R.string.arabic_sample);
            } else {
                sampleTv.setText(R.string.ar_sample);
            }
        }
        prefs.edit().putBoolean(key, val).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("g", MODE_PRIVATE);
        // With no stored choice, the theme follows the system night mode; setTheme comes before
        // setContentView so that the theme applies.
        boolean enabled = prefs.getBoolean("d", (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        if (enabled) {
            setTheme(R.style.DarkTheme);
        }
        setTitle(R.string.setting);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        View root = findViewById(R.id.wrapper);
        SwitchCompat sw = root.findViewById(R.id.theme_switch);
        sw.setChecked(enabled);
        sw.setOnClickListener(this);
        sw = root.findViewById(R.id.arabic_switch);
        boolean arabicEnabled = prefs.getBoolean("i", false);
        sw.setChecked(arabicEnabled);
        sw.setOnClickListener(this);
        sw = root.findViewById(R.id.with_haraka);
        // From here on, enabled holds the vowel-mark setting, which the sample-text check below
        // reads.
        enabled = prefs.getBoolean("k", true);
        sw.setChecked(enabled);
        sw.setOnClickListener(this);
        sw.setEnabled(arabicEnabled);
        sw = root.findViewById(R.id.arabic_src);
        sw.setChecked(prefs.getBoolean("p", false));
        sw.setOnClickListener(this);
        sw = root.findViewById(R.id.fast_src);
        sw.setChecked(prefs.getBoolean("q", false));
        sw.setOnClickListener(this);
        SeekBar sb = root.findViewById(R.id.bangla_seek);
        // Each bar carries its label as its tag, and onProgressChanged writes the size text into
        // that label.
        sb.setTag(root.findViewById(R.id.bangla));
        sb.setOnSeekBarChangeListener(this);
        // Sizes are stored as progress plus 12, so the default 20 restores progress 8; the
        // listener is attached first, or the restored size would not reach the label.
        sb.setProgress(prefs.getInt("e", 20) - 12);
        sb = root.findViewById(R.id.arabic_seek);
        sb.setTag(root.findViewById(R.id.arabic));
        TextView sampleTv = findViewById(R.id.arabic_sample);
        if (!arabicEnabled) {
            sampleTv.setVisibility(View.GONE);
        }
        if (!enabled) {
            sampleTv.setText(R.string.ar_sample);
        }
        ((View) sb.getTag()).setTag(sampleTv);
        sb.setEnabled(arabicEnabled);
        sb.setOnSeekBarChangeListener(this);
        sb.setProgress(prefs.getInt("j", 20) - 12);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the toolbar's up button included, acts as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TextView tv = (TextView) seekBar.getTag();
        int progVal;
        // 2534 is the Bengali digit zero (U+09E6)
        if (seekBar.getId() == R.id.bangla_seek) {
            progVal = progress + 12;
            // The size is written as two digits, tens then ones: 20 gives code points 2536 and
            // 2534.
            String text = String.format(Locale.US, "বাংলা ফন্ট সাইজ %c%c পিক্সেল", 2534 + progVal / 10, 2534 + progVal % 10);
            tv.setText(text);
            tv.setTextSize(progVal);
        } else {
            progVal = progress + 12;
            String text = String.format(Locale.US, "আরবী ফন্ট সাইজ %c%c পিক্সেল", 2534 + progVal / 10, 2534 + progVal % 10);
            tv.setText(text);
            // The Bengali label previews its own size, while the Arabic branch resizes the sample
            // reached through the label's tag.
            tv = (TextView) tv.getTag();
            tv.setTextSize(progVal);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Only the final position is saved, once per drag, as progress plus 12; progress 14 stores
        // 26.
        String k = seekBar.getId() == R.id.bangla_seek ? "e" : "j";
        SharedPreferences.Editor editor = getSharedPreferences("g", MODE_PRIVATE).edit();
        editor.putInt(k, progress + 12).apply();
        ReadingActivity.recreateOnStart = true;
        MainActivity.recreateOnResume = true;
        SearchActivity.recreateOnStart = true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the fast-search dialog uses this handler; it runs the migration in the files
        // directory with this activity as listener.
        FtsMigrationThread thread = new FtsMigrationThread(getExternalFilesDir(null).getPath(), this);
        thread.start();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(R.layout.loading);
        this.dialog = builder.show();
    }
}
