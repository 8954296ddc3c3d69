/*
 * Shows one section's reading list, with the section id taken from the "b" intent extra. onCreate
 * builds the content query, optionally with the "ar" column, and hands it to a QueryThread; the
 * list, title, drawer and scroll position are only set up once onCursorLoaded receives the
 * resulting cursor. That method opens data.db with the "sav" file attached, keeps the cursors in
 * fields and restores the reading position. onDestroy stores the first visible item's position and
 * offset per section and closes the cursors and database that onCursorLoaded opened.
 */
package bn.tazkir.tirmizi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reading.DrawerToggle;
import app.reading.ChapterAdapter;
import app.reading.ReadingAdapter;
import app.reading.ScrollToOffsetTask;
import app.reading.ScrollToPositionTask;

public class ReadingActivity extends AppCompatActivity implements QueryThread.CursorListener {
    public static boolean recreateOnStart;
    public String sectionId;
    public Cursor contentCursor;
    public Cursor idCursor;

    /**
     * Receives the id cursor from the query started in onCreate. Both cursor fields are assigned
     * before the adapters, which receive this activity, are created.
     */
    @Override//QueryThread.CursorListener
    public void onCursorLoaded(Cursor cursor) {
        SharedPreferences config = getSharedPreferences("g", MODE_PRIVATE);//load config
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Stays open after this method returns; onDestroy closes it through contentCursor's
        // database.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(getExternalFilesDir(null).getPath() + "/data.db", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("attach database ? as sav", new String[]{getExternalFilesDir(null) + "/sav"});
        idCursor = cursor;
        //sub headings of the section
        contentCursor = db.rawQuery("select rowid,text from sub where section=" + sectionId, null);
        // The string id is bound and added to 1 in SQL, so section "5" reads the menu row with
        // rowid 6.
        Cursor menuCursor = db.rawQuery("select text from menu where rowid=?+1;", new String[]{this.sectionId});
        menuCursor.moveToPosition(0);
        String mainTitle = menuCursor.getString(0);
        this.setTitle(mainTitle);
        //save the latest opened section
        config.edit()
                .putString("n", mainTitle)
                .putString("o", this.sectionId)
                .apply();
        menuCursor.close();
        //reading list
        RecyclerView mainRecycler = drawer.findViewById(R.id.main_list);
        LinearLayoutManager contentLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mainRecycler.setLayoutManager(contentLayoutManager);
        mainRecycler.setAdapter(new ReadingAdapter(this));
        //drawer toggle
        DrawerToggle drawerToggle = new DrawerToggle(this, drawer, findViewById(R.id.toolbar));
        //drawer list
        RecyclerView drawerRecycler = drawer.findViewById(R.id.drawer_list);
        drawerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        drawerRecycler.setAdapter(new ChapterAdapter(this));

        // The "a" extra holds a content id; -1 means none was passed.
        int requestedId = getIntent().getIntExtra("a", -1);
        if (requestedId != -1) {
            //a specific item was requested, scroll to it
            idCursor.moveToFirst();
            // The list position is the requested id minus the first row's id, so with a first id
            // of 120 a request for 125 scrolls to position 5.
            int index = requestedId - idCursor.getInt(0);
            mainRecycler.post(new ScrollToPositionTask(contentLayoutManager, index));
        } else if (config.contains("c" + sectionId)) {
            //section opened before, restore the last position
            int index = config.getInt("c" + sectionId, 0);//position
            int offset = config.getInt("f" + sectionId, 0);//offset
            mainRecycler.post(new ScrollToOffsetTask(contentLayoutManager, index, offset));
        } else {//first visit, open the drawer to pick a topic
            drawer.openDrawer(GravityCompat.START);
            // Keeps the toggle's opened field in step with the drawer opened on the line above.
            drawerToggle.opened = true;
        }
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }//end onCursorLoaded()

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else {
            // Makes MainActivity recreate itself in its next onStart.
            MainActivity.recreateOnResume = true;
            getOnBackPressedDispatcher().onBackPressed();
        }
    }//end onBackPressed

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here so the instance built by recreate() in onStart does not recreate again.
        recreateOnStart = false;
        SharedPreferences config = getSharedPreferences("g", MODE_PRIVATE);//load config
        if (config.getBoolean("d",//dark theme selection, defaults to the system night mode
                (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES))
            setTheme(R.style.DarkTheme);
        setContentView(R.layout.activity_reading);
        //required for the action bar to show in the activity
        setSupportActionBar(findViewById(R.id.toolbar));
        //section to show
        sectionId = getIntent().getStringExtra("b");
        //reading list query, with the arabic text if enabled
        String readingListSql = (config.getBoolean("i", false))
                ? "SELECT content.id,sub,text,fav,done,ar from content left join sav on content.id=sav.id where main=" + sectionId
                : "SELECT content.id,sub,text,fav,done from content left join sav on content.id=sav.id where main=" + sectionId;
        // When "i" is set the query also selects "ar", giving six columns instead of five.
        new QueryThread(getExternalFilesDir(null).getPath(), readingListSql, this).start();
        //back option in the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }//end onCreate(..)

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }//end onCreateOptionsMenu

    @Override//persist last visited position
    public void onDestroy() {
        RecyclerView contentRecycler = findViewById(R.id.main_list);
        // Without an attached child, for example an empty list, nothing is written and any earlier
        // saved position stays.
        View firstItemView = contentRecycler.getChildAt(0);
        if (firstItemView != null) {
            SharedPreferences config = getSharedPreferences("g", MODE_PRIVATE);//load config
            SharedPreferences.Editor preferenceEditor = config.edit();
            preferenceEditor.putInt("c" + sectionId, (int) firstItemView.getTag());//position of the first visible item
            preferenceEditor.putInt("f" + sectionId, firstItemView.getTop());//its offset
            preferenceEditor.apply();
        }
        // The section's cursors and the database opened for its sub-headings end with the screen.
        if (idCursor != null) {
            // A null idCursor means onCursorLoaded never ran, so there are no cursors or database
            // to close.
            idCursor.close();
            contentCursor.close();
            ((SQLiteCursor) contentCursor).getDatabase().close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.setting)
            startActivity(new Intent(this, SettingActivity.class));
        else
            startActivity(new Intent(this, SearchActivity.class).putExtra("b", sectionId));
        return true;
    }//end onOptionsItemSelected

    @Override
    public void onStart() {
        // The flag is checked before super.onStart, so the screen is rebuilt under the current
        // settings.
        if (recreateOnStart)
            recreate();
        super.onStart();
    }//end onStart

}//end ReadingActivity
