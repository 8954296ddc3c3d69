package app.reading;

/**
 * The listener must be a DatabaseSetupDialog. processedCount is read when the task runs.
 */
public final class ProgressNotifier implements Runnable {

    public final DatabaseConverter converter;
    public final float rowsPerPercent;

    public ProgressNotifier(DatabaseConverter converter, float rowsPerPercent) {
        this.converter = converter;
        this.rowsPerPercent = rowsPerPercent;
    }

    @Override
    public final void run() {
        ((DatabaseSetupDialog) converter.listener).updateProgress(converter.processedCount / rowsPerPercent);
    }
}
