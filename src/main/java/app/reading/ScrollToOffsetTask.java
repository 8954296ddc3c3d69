package app.reading;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Wraps scrollToPositionWithOffset(position, offset) so the call can be posted and run later with the given offset.
 */
public final class ScrollToOffsetTask implements Runnable {

    public final LinearLayoutManager layoutManager;
    public final int position;
    public final int offset;

    public ScrollToOffsetTask(LinearLayoutManager layoutManager, int position, int offset) {
        this.layoutManager = layoutManager;
        this.position = position;
        this.offset = offset;
    }

    @Override
    public final void run() {
        layoutManager.scrollToPositionWithOffset(position, offset);
    }
}
