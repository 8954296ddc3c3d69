/*
 * Reads search.txt from the given directory on a worker thread, splits it into lines and posts the
 * list to the main thread in a HistoryLoadedTask. A missing, empty or unreadable file yields an
 * empty list, which is still posted.
 */
package bn.tazkir.tirmizi;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.reading.HistoryLoadedTask;

public class SearchHistoryLoader extends Thread {

    public final HistoryListener listener;
    public final File dir;

    public SearchHistoryLoader(HistoryListener listener, File dir) {
        this.listener = listener;
        this.dir = dir;
    }

    @Override
    public void run() {
        File file = new File(dir, "search.txt");
        ArrayList<String> list = new ArrayList<>();
        if (file.length() != 0) {
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] buff = new byte[fis.available()];
                // The file is read in one call with the default charset; split drops trailing
                // empty strings, so "a\nb\n" gives two entries.
                if (fis.read(buff) > 0) list.addAll(Arrays.asList(new String(buff).split("\n")));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new HistoryLoadedTask(this, list));
    }

    public interface HistoryListener {
    }
}
