package app.reading;

import android.content.Context;
import android.widget.CompoundButton;

import bn.tazkir.tirmizi.FtsMigrationThread;
import bn.tazkir.tirmizi.R;
import bn.tazkir.tirmizi.SettingActivity;

/**
 * Posted by FtsMigrationThread once content is an FTS3 table. The listener must be a
 * SettingActivity: its loading dialog is dismissed, the fast search switch is checked and
 * preference "q" is stored as true.
 */
public final class MigrationDoneTask implements Runnable {

    public final FtsMigrationThread.MigrationListener listener;

    public MigrationDoneTask(FtsMigrationThread.MigrationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        SettingActivity activity = (SettingActivity) listener;
        activity.dialog.dismiss();
        CompoundButton fastSearch = activity.findViewById(R.id.fast_src);
        fastSearch.setChecked(true);
        activity.getSharedPreferences("g", Context.MODE_PRIVATE).edit().putBoolean("q", true).apply();
    }
}
