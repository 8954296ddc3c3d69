package app.reading;

/**
 * The listener must be a DatabaseSetupDialog. Here progress is rows per percent, and
 * processedCount is read when the task runs.
 */
public final class ProgressNotifier implements Runnable {

    public final DatabaseConverter loader;
    public final float progress;

    public ProgressNotifier(DatabaseConverter context, float progress) {
        this.loader = context;
        this.progress = progress;
    }

    @Override
    public final void run() {
        ((DatabaseSetupDialog) loader.listener).updateProgress(loader.processedCount / progress);
    }
}
