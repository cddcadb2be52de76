package scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import n9.r_2;

public abstract class MainThreadScheduler {

    /**
     * Scheduler that runs work on the Android main thread.
     */
    public static r_2 mainThread() {
        return o9.a_2.e(mainThreadScheduler);
    }

    /**
     * The Handler is created only when MainThreadHolder is first touched, which happens when this
     * callable is called.
     */
    private static final r_2 mainThreadScheduler =
            o9.a_2.d(new Callable<r_2>() {
                @Override
                public r_2 call() {
                    return MainThreadHolder.scheduler;
                }
            });

    // Use nested class for creating instance to ensure lazy load.
    private abstract static class MainThreadHolder {
        /**
         * A single shared instance, always bound to the main looper whatever thread triggers
         * creation.
         */
        static final r_2 scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }
}
