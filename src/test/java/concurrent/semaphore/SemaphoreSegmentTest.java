/*
 * Checks two parts of the semaphore's waiter queue. A segment cleans its slots on cancellation
 * until the whole segment counts as removed, and Resumable.Defaults.complete forwards a value to
 * complete. The segment test first links a successor, then cancels every slot once and watches
 * isRemoved flip only at the end.
 */
package concurrent.semaphore;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import coroutines.context.EmptyCoroutineContext;
import kotlin.coroutines.Continuation;

public class SemaphoreSegmentTest {
    @Test
    public void onCancellationClosesTheSlotAndCountsIt() {
        SemaphoreSegment segment = new SemaphoreSegment(0, null, 0);
        // trySetNext succeeds on a segment that has no successor yet.
        assertTrue(segment.trySetNext(new SemaphoreSegment(1, segment, 0)));
        assertEquals(segment.getNumberOfSlots(), segment.getSemaphores().length());
        // Slot 3 holds a waiter. Cancelling it replaces the waiter with the shared closed marker,
        // which is compared by identity.
        segment.getSemaphores().set(3, "waiter");
        segment.onCancellation(3, new IllegalStateException(), EmptyCoroutineContext.INSTANCE);
        assertSame(SemaphoreConfig.closedMarker(), segment.getSemaphores().get(3));
        // A segment that is not the tail counts as removed once all its slots are cleaned.
        for (int i = 1; i < segment.getNumberOfSlots(); i++) {
            assertFalse(segment.isRemoved());
            // Slot 3 is already cancelled, so the loop passes 0 in its place. Together with the
            // first call, the n-1 calls touch every slot exactly once, and removal shows only
            // after the last one.
            segment.onCancellation(i == 3 ? 0 : i, null, EmptyCoroutineContext.INSTANCE);
        }
        assertTrue(segment.isRemoved());
    }

    @Test
    public void completeDefaultsPassNullForBitZeroAndRefuseAHandler() {
        List<Object> completed = new ArrayList<>();
        Resumable resumable = new Resumable() {
            public void complete(Object v) {
                completed.add(v);
            }

            public Object await(Object segmentAndIndex, Continuation parent) {
                return null;
            }

            public boolean isCancelled() {
                return false;
            }
        };
        // Index 0 hands the value to complete and index 1 hands null. A non-null handler is
        // rejected with an exception before complete runs, because the list ends with only two
        // entries.
        Resumable.Defaults.complete(resumable, "t", 0, null);
        Resumable.Defaults.complete(resumable, "t", 1, null);
        assertThrows(UnsupportedOperationException.class,
                () -> Resumable.Defaults.complete(resumable, "t", 0, new Object()));
        assertEquals(Arrays.asList("t", null), completed);
    }
}
