package scheduler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Uses a {@link Handler} to run scheduled work.
 */
final class HandlerScheduler extends Scheduler {
    private final Handler handler;

    HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new HandlerWorker(handler);
    }

    @Override
    public Disposable scheduleDirect(Runnable runnable, long delay, TimeUnit unit) {
        // The arguments are checked before anything is posted, so a bad call leaves the handler
        // untouched.
        if (runnable == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");
        Runnable decoratedRun = RxJavaPlugins.onSchedule(runnable);
        ScheduledRunnable scheduled = new ScheduledRunnable(handler, decoratedRun);
        // This is posted without a token, so only the returned handle's dispose() can remove it.
        handler.postDelayed(scheduled, unit.toMillis(delay));
        return scheduled;
    }

    /**
     * Every message this worker sends carries the worker as its token, so dispose() can cancel all
     * of them in one call. After disposal, scheduling posts nothing.
     */
    private static final class HandlerWorker extends Scheduler.Worker {
        private final Handler handler;

        private volatile boolean disposed;

        HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        @Override
        public Disposable schedule(Runnable runnable, long delay, TimeUnit unit) {
            if (runnable == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");
            if (disposed) {
                return Disposables.disposed();
            }

            Runnable decoratedRun = RxJavaPlugins.onSchedule(runnable);

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, decoratedRun);

            // Message.obtain with a runnable makes the Handler run it on delivery. A Message is
            // used instead of postDelayed so that obj can carry the worker token.
            Message message = Message.obtain(handler, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.

            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to dispose().
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return Disposables.disposed();
            }

            return scheduled;
        }

        @Override
        public void dispose() {
            // The flag is set before removal. A concurrent schedule() then either sees it at its
            // first check, or sees it at the re-check after posting and removes its own runnable.
            disposed = true;
            // Remove any pending posts of callbacks with this worker's token.
            handler.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    /**
     * This is the handle returned for each scheduled task. dispose() removes pending posts of this
     * runnable only. It does not stop a run that has already started.
     */
    private static final class ScheduledRunnable implements Runnable, Disposable {
        private final Handler handler;
        private final Runnable delegate;

        private volatile boolean disposed; // Tracked solely for isDisposed().

        ScheduledRunnable(Handler handler, Runnable delegate) {
            this.handler = handler;
            this.delegate = delegate;
        }

        @Override
        public void dispose() {
            disposed = true;
            // Removal matches by runnable identity, so it covers both postDelayed and
            // Message-based posts.
            handler.removeCallbacks(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void run() {
            try {
                delegate.run();
            } catch (Throwable t) {
                RxJavaPlugins.onError(t);
            }
        }
    }
}
