package app.reading;

import android.app.Activity;

import bn.tazkir.tirmizi.DownloadThread;

/**
 * Posted by DownloadThread to the main thread. The listener must be an Activity: code 0 (copied)
 * rebuilds it so onCreate finds the file, code 1 (failed) ends it so a failing copy does not loop.
 */
public final class DownloadResultTask implements Runnable {

    public final DownloadThread owner;
    public final int code;

    public DownloadResultTask(DownloadThread owner, int code) {
        this.owner = owner;
        this.code = code;
    }

    @Override
    public final void run() {
        if (code == 0)
            ((Activity) owner.listener).recreate();
        else
            ((Activity) owner.listener).finish();
    }
}
