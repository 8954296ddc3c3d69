/*
 * Posted by DatabaseConverter at the end of a run, it reports code 0 as updateProgress(-1), a
 * cancel, and any other code as -2, a finished conversion.
 */
package app.reading;

public final class ResultNotifier implements Runnable {

    public final int code;
    public final DatabaseConverter owner;

    public ResultNotifier(DatabaseConverter converter, int code) {
        this.code = code;
        this.owner = converter;
    }

    @Override
    public final void run() {
        if (code == 0) {
            ((DatabaseSetupDialog) owner.listener).updateProgress(-1f);
        } else {
            ((DatabaseSetupDialog) owner.listener).updateProgress(-2f);
        }
    }
}
