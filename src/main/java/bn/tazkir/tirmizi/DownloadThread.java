/*
 * Copies an input stream into a file on a worker thread, then reports on the main thread by
 * posting a DownloadResultTask with this thread and a status code. The code is 0 once the whole
 * stream is written, and 1 after an IOException, once the partly written file has been deleted.
 * The try-with-resources block closes both streams on either path.
 */
package bn.tazkir.tirmizi;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.reading.DownloadResultTask;

public class DownloadThread extends Thread {

    public InputStream input;
    public File file;
    public DownloadCallback listener;

    public DownloadThread(InputStream input, File file, DownloadCallback listener) {
        this.input = input;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void run() {
        try (InputStream in = input; OutputStream os = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            do {
                len = input.read(buffer);
                if (len == -1) {
                    break;
                }
                // read may return fewer than 8192 bytes, so only the first len bytes are written;
                // -1 marks end of stream and leaves the loop.
                os.write(buffer, 0, len);
            } while (true);
            os.flush();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new DownloadResultTask(this, 0));

        } catch (IOException e) {
            // Drop the partial file on failure
            file.delete();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new DownloadResultTask(this, 1));
        }
    }

    public interface DownloadCallback {

    }
}
