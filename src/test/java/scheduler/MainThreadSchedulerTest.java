/*
 * Tests a scheduler that runs RxJava tasks on the Android main looper after their delay. Each task
 * records its name only when it runs on the main looper. advance() moves the Robolectric main
 * looper's clock, so delays can be checked to the millisecond. Disposing a task or a whole worker
 * must drop what is still pending.
 */
package scheduler;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Scheduler;

@RunWith(RobolectricTestRunner.class)
public class MainThreadSchedulerTest {
    private final List<String> ran = new ArrayList<>();
    /**
     * mainThread() hands back one shared instance, as the first test asserts.
     */
    private final Scheduler scheduler = MainThreadScheduler.mainThread();

    private Runnable task(String name) {
        return () -> ran.add(Looper.myLooper() == getMainLooper() ? name : "off main");
    }

    private static void advance(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tasksRunAfterTheirDelayOnTheMainThread() {
        assertSame(scheduler, MainThreadScheduler.mainThread());
        scheduler.scheduleDirect(task("direct"), 100, MILLISECONDS);
        scheduler.createWorker().schedule(task("worker"), 200, MILLISECONDS);
        // At 99 ms nothing has run; the 100 ms task runs at exactly 100, and the 200 ms worker
        // task runs 100 ms later.
        advance(99);
        assertEquals(List.of(), ran);
        advance(1);
        assertEquals(List.of("direct"), ran);
        advance(100);
        assertEquals(List.of("direct", "worker"), ran);
    }

    @Test
    public void disposingRemovesWhatIsPending() {
        scheduler.scheduleDirect(task("direct"), 10, MILLISECONDS).dispose();
        Scheduler.Worker kept = scheduler.createWorker();
        // Disposing one task leaves its worker usable, so kept still runs.
        kept.schedule(task("disposed"), 10, MILLISECONDS).dispose();
        kept.schedule(task("kept"), 10, MILLISECONDS);
        Scheduler.Worker worker = scheduler.createWorker();
        worker.schedule(task("pending"), 10, MILLISECONDS);
        // Disposing the worker drops its pending task and makes any later schedule come back
        // already disposed.
        worker.dispose();
        assertTrue(worker.schedule(task("late"), 0, MILLISECONDS).isDisposed());
        advance(10);
        assertEquals(List.of("kept"), ran);
    }

    @Test
    public void aNullTaskOrUnitThrows() {
        // Null arguments are rejected with NullPointerException on both entry points.
        assertThrows(NullPointerException.class, () -> scheduler.scheduleDirect(null, 0, MILLISECONDS));
        assertThrows(NullPointerException.class, () -> scheduler.createWorker().schedule(task("x"), 0, null));
    }
}
