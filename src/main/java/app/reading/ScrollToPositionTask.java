package app.reading;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Wraps scrollToPositionWithOffset(position, 0) so the call can be posted and run later.
 */
public final class ScrollToPositionTask implements Runnable {

    public final LinearLayoutManager layoutManager;
    public final int position;

    public ScrollToPositionTask(LinearLayoutManager layoutManager, int position) {
        this.layoutManager = layoutManager;
        this.position = position;
    }

    @Override
    public final void run() {
        layoutManager.scrollToPositionWithOffset(position, 0);
    }
}
