// Stand-in for RxJava's Scheduler: makes workers (a()) and schedules a task directly (c(...)).
package n9;

import java.util.concurrent.TimeUnit;

public abstract class r_2 {
    /** A new worker; tasks given to one worker run one after another. */
    public abstract b_2 a();

    /** Schedules run after delay; the handle's j() removes it while it is pending. */
    public abstract q9.b_2 c(Runnable run, long delay, TimeUnit unit);

    /** A worker: a handle whose j() removes all its pending tasks and refuses new ones. */
    public abstract static class b_2 implements q9.b_2 {
        public abstract q9.b_2 c(Runnable run, long delay, TimeUnit unit);
    }
}
