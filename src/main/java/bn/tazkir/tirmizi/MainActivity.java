package bn.tazkir.tirmizi;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.reading.ReadingPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.io.File;
import java.io.IOException;

/**
 * Entry screen. It makes sure the content database exists and can be read, builds the tabs and
 * drawer, and schedules the share and rating prompts. It also handles Play update and review
 * results. The activity is the listener for its own dialogs, so every dialog button ends up in
 * onClick.
 */
public class MainActivity extends AppCompatActivity implements DialogInterface.OnClickListener, OnCompleteListener<ReviewInfo>, OnSuccessListener<AppUpdateInfo>, InstallStateUpdatedListener, DownloadThread.DownloadCallback {
    /**
     * Set by ReadingActivity when it goes back. onStart reads it to rebuild this screen, and
     * onCreate clears it so the rebuilt instance does not loop.
     */
    public static boolean recreateOnResume;

    //removes the side files (journal, wal, shm) of a database
    public static void deleteDatabaseFiles(String dbFile) {
        // Only the side files are removed. The database file itself has to be deleted by the
        // caller. Pass the database's own path, because the suffixes are appended to it.
        new File(dbFile + "-journal").delete();
        new File(dbFile + "-wal").delete();
        new File(dbFile + "-shm").delete();
    }

    //flexible app update downloaded, offer to install it
    @Override
    public void onStateUpdate(InstallState state) {
        // The negative button arrives in onClick as BUTTON_NEGATIVE and installs the update.
        // The neutral button has no listener and only dismisses.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            new AlertDialog.Builder(this).setTitle("\u0989\u09aa\u09a1\u09c7\u099f \u09aa\u09cd\u09b0\u09b8\u09cd\u09a4\u09c1\u09a4")
                    .setCancelable(false)
                    .setNegativeButton("\u0987\u09a8\u09cd\u09b8\u099f\u09b2", this)
                    .setNeutralButton("\u09aa\u09b0\u09c7", null)
                    .show();
        }
    }

    @Override//review info request finished
    public void onComplete(Task<ReviewInfo> infoTask) {
        if (infoTask.isSuccessful()) {
            ReviewManager reviewManager = ReviewManagerFactory.create(this);
            ReviewInfo info = infoTask.getResult();
            reviewManager.launchReviewFlow(this, info);
        } else {//fall back to the store page
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_link, "bn.tazkir.tirmizi"))));
        }
    }

    @Override//app update info received
    public void onSuccess(AppUpdateInfo info) {
        AppUpdateManager manager = AppUpdateManagerFactory.create(this);
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            try {
                // The listener is registered only after the flow has started. If starting the flow
                // throws, no listener is registered and the store page opens instead.
                manager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, this, 2);
                manager.registerListener(this);
            } catch (IntentSender.SendIntentException e) {//fall back to the store page
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_link, "bn.tazkir.tirmizi"))));
            }
        } else if (info.installStatus() == InstallStatus.DOWNLOADED) {
            // The update was downloaded in an earlier run, so it is installed without asking.
            manager.completeUpdate();//install the already downloaded update
        }
    }

    @Override
    public void onBackPressed() {
        // The loading layout shown during the first copy has no pager.
        ViewPager pager = findViewById(R.id.view_pager);
        if (pager != null && pager.getCurrentItem() == 1) {
            pager.setCurrentItem(0);//go back to the first tab
        } else {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override//buttons of the update, share and rating dialogs
    public void onClick(DialogInterface dialog, int which) {
        // which holds a DialogInterface button constant. Neutral can only come from the share dialog,
        // because the other neutral buttons have null listeners. Negative comes from the update
        // dialog and positive from "rate now".
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL://share app
                startActivity(new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.play_link, "bn.tazkir.tirmizi")));
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                AppUpdateManagerFactory.create(this).completeUpdate();//install the downloaded update
                break;
            // Storing Integer.MAX_VALUE in "m" makes the "m <= now" check in onStart always false,
            // so the rating prompt stops.
            case DialogInterface.BUTTON_POSITIVE:
                ReviewManagerFactory.create(this).requestReviewFlow().addOnCompleteListener(this);//review prompt
                //never ask for a rating again
                getSharedPreferences("g", MODE_PRIVATE).edit()
                        .putInt("m", Integer.MAX_VALUE)
                        .apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here so a recreation started from onStart does not recreate again.
        recreateOnResume = false;
        SharedPreferences config = getSharedPreferences("g", MODE_PRIVATE);//load config
        // The theme must be set before setContentView inflates any views.
        if (config.getBoolean("d",//dark theme selection, defaults to the system night mode
                (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES))
            setTheme(R.style.DarkTheme);
        if (!config.contains("l")) {//first launch, schedule the prompts (time in hours)
            // Times are stored as whole hours since the epoch, which fit in an int. Example: now =
            // 480000 gives l = 480096 and m = 480072.
            long now = System.currentTimeMillis() / 3_600_000;
            config.edit()
                    .putInt("l", (int) now + 96)//share prompt after 4 days
                    .putInt("m", (int) now + 72)//rating prompt after 3 days
                    .apply();
        }
        File dbFile = new File(getExternalFilesDir(null), "data.db");
        File savDbFile = new File(dbFile.getParent(), "sav");
        //on a fresh start make sure the databases are readable and up to date
        if (dbFile.exists() && savedInstanceState == null) {
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
                Cursor cursor = db.rawQuery("select ar2 from content limit 1", null);//fails if the expected column is missing
                // getCount forces the query to execute, so an unreadable file or a missing column
                // throws here.
                cursor.getCount();
                cursor.close();
            } catch (RuntimeException e) {
                deleteDatabaseFiles(dbFile.getPath());
                deleteDatabaseFiles(savDbFile.getPath());
                dbFile.delete();
            }
            // The saved database is probed only after the content file was dropped. It is deleted
            // only if its own table cannot be read, so saved favourites survive a content reset.
            if (!dbFile.exists()) {
                try (SQLiteDatabase db = SQLiteDatabase.openDatabase(savDbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
                    Cursor cursor = db.rawQuery("select fav from sav limit 1", null);
                    cursor.getCount();
                    cursor.close();
                } catch (RuntimeException e) {
                    savDbFile.delete();
                }
            }
        }
        if (dbFile.exists()) {
            // Creates the saved-state file with an empty sav table on the first run, or after it
            // was deleted.
            if (!savDbFile.exists())
                try (SQLiteDatabase sav = SQLiteDatabase.openOrCreateDatabase(savDbFile, null)) {
                    sav.execSQL("create table if not exists sav(id INTEGER unique,fav INTEGER,done INTEGER);");
                }
            setContentView(R.layout.activity_main);
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            //required for the action bar to show in the activity
            Toolbar toolbar = drawer.findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            //drawer list
            RecyclerView drawerRecycler = drawer.findViewById(R.id.drawer_list);
            drawerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            drawerRecycler.setAdapter(new MenuAdapter(this));
            //drawer toggle
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open, R.string.close);
            drawer.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
            //tabs
            ViewPager pager = findViewById(R.id.view_pager);
            pager.setAdapter(new ReadingPagerAdapter(this, getSupportFragmentManager()));
            ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
            //check for an app update
            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            // The result is delivered on the main thread because onSuccess can start UI flows.
            appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, this);
        }//end checking for db file
        else {
            // No content file exists, so the loading layout stays up while the bundled asset is
            // copied on a background thread. If the asset cannot be opened, nothing is copied.
            setContentView(R.layout.loading);
            //copy the main content file from the assets
            try {
                new DownloadThread(getAssets().open("data.db"), dbFile, this).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }//end onCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }//end onCreateOptionsMenu

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the update listener that onSuccess registered, so the manager does not keep this
        // activity.
        AppUpdateManagerFactory.create(this).unregisterListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, including home, is treated as back.
        if (item.getItemId() == R.id.setting)
            startActivity(new Intent(this, SettingActivity.class));
        else if (item.getItemId() == R.id.search)
            startActivity(new Intent(this, SearchActivity.class));
        else
            getOnBackPressedDispatcher().onBackPressed();
        return true;
    }//end onOptionsItemSelected

    @Override
    public void onStart() {
        super.onStart();
        // Only one of recreating or prompting happens in a single start.
        if (recreateOnResume)
            recreate();
        else {
            SharedPreferences config = getSharedPreferences("g", MODE_PRIVATE);//load config
            int now = (int) (System.currentTimeMillis() / 3_600_000);
            int firstLaunch = config.getInt("l", 0);
            // At most one prompt is shown per start, with share checked first. Each prompt moves
            // its own due time forward: 96 hours for share and 72 hours for rating.
            if (firstLaunch <= now) {//share dialog
                config.edit().putInt("l", now + 96).apply();
                new AlertDialog.Builder(this)
                        .setMessage(R.string.share_hint)
                        .setNeutralButton(R.string.share_app, this)
                        .show();
            } else if (config.getInt("m", 0) <= now) {//rating dialog
                config.edit()
                        .putInt("m", now + 72)
                        .apply();
                new AlertDialog.Builder(this)
                        .setMessage(R.string.rating_hint)
                        .setNeutralButton(R.string.rate_later, null)
                        .setCancelable(false)
                        .setPositiveButton(R.string.rate_now, this)
                        .show();
            }
        }
    }//end onStart

}//end of MainActivity
