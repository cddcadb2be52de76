// Stand-in for the coroutines library's Segment: one of a linked list of fixed-size slot arrays that counts its cancelled slots.
package segments;

import java.util.concurrent.atomic.AtomicInteger;

import coroutines.context.g_2;

public abstract class BaseSegment<S extends BaseSegment<S>> {
    public final long id;
    protected final S prev;
    protected final int pointers;
    private final AtomicInteger cancelled = new AtomicInteger();

    public BaseSegment(long id, S prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.pointers = pointers;
    }

    public abstract int getMaxSlots();

    /** Called when the waiter in slot index is cancelled. */
    public abstract void cancelSlot(int index, Throwable cause, g_2 context);

    /** Counts one more cancelled slot. */
    public void markCancelled() {
        cancelled.incrementAndGet();
    }

    /** Test hook: how many slots markCancelled has counted. */
    public final int cancelledSlots() {
        return cancelled.get();
    }
}
