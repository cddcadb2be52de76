package concurrent.semaphore;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import coroutines.context.EmptyCoroutineContext;
import coroutines.context.d_2;

public class SemaphoreSegmentTest {
    @Test
    public void cancelSlotClosesTheSlotAndCountsIt() {
        SemaphoreSegment segment = new SemaphoreSegment(0, null, 0);
        assertEquals(segment.getMaxSlots(), segment.getSemaphores().length());
        segment.getSemaphores().set(3, "waiter");
        segment.cancelSlot(3, new IllegalStateException(), EmptyCoroutineContext.INSTANCE);
        assertSame(SemaphoreConfig.closedMarker(), segment.getSemaphores().get(3));
        assertEquals(1, segment.cancelledSlots());
    }

    @Test
    public void completeDefaultsPassNullForBitZeroAndRefuseAHandler() {
        List<Object> completed = new ArrayList<>();
        Resumable resumable = new Resumable() {
            public void complete(Object v) {
                completed.add(v);
            }

            public Object await(Object segmentAndIndex, d_2 parent) {
                return null;
            }

            public boolean isCancelled() {
                return false;
            }
        };
        Resumable.Defaults.complete(resumable, "t", 0, null);
        Resumable.Defaults.complete(resumable, "t", 1, null);
        assertThrows(UnsupportedOperationException.class,
                () -> Resumable.Defaults.complete(resumable, "t", 0, new Object()));
        assertEquals(Arrays.asList("t", null), completed);
    }
}
