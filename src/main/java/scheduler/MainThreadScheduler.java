package scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

public abstract class MainThreadScheduler {

    /**
     * Scheduler that runs work on the Android main thread.
     */
    public static Scheduler mainThread() {
        return RxAndroidPlugins.onMainThreadScheduler(mainThreadScheduler);
    }

    /**
     * The Handler is created only when MainThreadHolder is first touched, which happens when this
     * callable is called.
     */
    private static final Scheduler mainThreadScheduler =
            RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
                @Override
                public Scheduler call() {
                    return MainThreadHolder.scheduler;
                }
            });

    // Use nested class for creating instance to ensure lazy load.
    private abstract static class MainThreadHolder {
        /**
         * A single shared instance, always bound to the main looper whatever thread triggers
         * creation.
         */
        static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }
}
