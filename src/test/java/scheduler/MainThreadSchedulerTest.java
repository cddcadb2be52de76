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

import n9.r_2;

@RunWith(RobolectricTestRunner.class)
public class MainThreadSchedulerTest {
    private final List<String> ran = new ArrayList<>();
    private final r_2 scheduler = MainThreadScheduler.mainThread();

    private Runnable task(String name) {
        return () -> ran.add(Looper.myLooper() == getMainLooper() ? name : "off main");
    }

    private static void advance(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tasksRunAfterTheirDelayOnTheMainThread() {
        assertSame(scheduler, MainThreadScheduler.mainThread());
        scheduler.c(task("direct"), 100, MILLISECONDS);
        scheduler.a().c(task("worker"), 200, MILLISECONDS);
        advance(99);
        assertEquals(List.of(), ran);
        advance(1);
        assertEquals(List.of("direct"), ran);
        advance(100);
        assertEquals(List.of("direct", "worker"), ran);
    }

    @Test
    public void disposingRemovesWhatIsPending() {
        scheduler.c(task("direct"), 10, MILLISECONDS).j();
        r_2.b_2 kept = scheduler.a();
        kept.c(task("disposed"), 10, MILLISECONDS).j();
        kept.c(task("kept"), 10, MILLISECONDS);
        r_2.b_2 worker = scheduler.a();
        worker.c(task("pending"), 10, MILLISECONDS);
        worker.j();
        assertTrue(worker.c(task("late"), 0, MILLISECONDS).l());
        advance(10);
        assertEquals(List.of("kept"), ran);
    }

    @Test
    public void aNullTaskOrUnitThrows() {
        assertThrows(NullPointerException.class, () -> scheduler.c(null, 0, MILLISECONDS));
        assertThrows(NullPointerException.class, () -> scheduler.a().c(task("x"), 0, null));
    }
}
