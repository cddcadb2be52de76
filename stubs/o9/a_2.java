// Stand-in for RxAndroid's plugins: d() makes the main-thread scheduler from its callable, e() hands it out.
package o9;

import java.util.concurrent.Callable;

import n9.r_2;

public final class a_2 {
    private a_2() {
    }

    public static r_2 d(Callable<r_2> scheduler) {
        if (scheduler == null) throw new NullPointerException("scheduler == null");
        try {
            r_2 made = scheduler.call();
            if (made == null) throw new NullPointerException("Scheduler Callable returned null");
            return made;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static r_2 e(r_2 scheduler) {
        if (scheduler == null) throw new NullPointerException("scheduler == null");
        return scheduler;
    }
}
