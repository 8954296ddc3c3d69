/*
 * Runs the text conversion behind a progress dialog that cannot be cancelled by tapping outside
 * it. A positive click creates a DatabaseConverter on data.db in the external files dir, shows the
 * progress dialog with this object as its cancel handler, then starts the thread. updateProgress
 * then receives the percentages and final codes that the converter posts to the main looper.
 */
package app.reading;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import bn.tazkir.tirmizi.R;

import java.util.Locale;

// Starts the DatabaseConverter and shows its progress
public class DatabaseSetupDialog implements DialogInterface.OnClickListener, DatabaseConverter.ProgressListener {

    public Activity activity;
    public AlertDialog dialog;
    public DatabaseConverter converter;

    public DatabaseSetupDialog(Activity activity) {
        this.activity = activity;
    }

    // -1: cancelled, -2: finished, otherwise the percentage done
    public void updateProgress(float progress) {
        // Code -1 arrives on cancel and also when a pass makes no progress; it only dismisses
        // whichever dialog is current.
        if (progress == -1.0f) {
            dialog.dismiss();
        } else if (progress == -2.0f) {
            dialog.dismiss();
            CompoundButton srcSelector = activity.findViewById(R.id.arabic_src);
            srcSelector.setChecked(true);
            // Only a finished run checks arabic_src and sets "p" in preferences "g".
            activity.getSharedPreferences("g", Context.MODE_PRIVATE).edit().putBoolean("p", true).apply();
        } else {
            // With 5000 rows and 1234 done, 1234 / 50 = 24.68, shown as Progress: 24.68%.
            dialog.setTitle(String.format(Locale.US, "Progress: %.2f%%", progress));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            converter = new DatabaseConverter(activity.getExternalFilesDir(null).getPath() + "/data.db", this);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, this);
            builder.setTitle("Loading...");
            builder.setMessage(R.string.loading_msg);

            this.dialog = builder.show();
            // The dialog is stored before the thread starts, so posted progress finds it set.
            converter.start();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Needs the converter from an earlier positive click. The flag stops the loop after
            // the current row, and the rows done so far are still committed. The spinner dialog
            // replaces the progress dialog and is dismissed by the -1 result.
            converter.cancelled = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setView(R.layout.loading);

            this.dialog = builder.show();
        }
    }
}
