package scheduler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import n9.r_2;

import q9.c_2;

/**
 * Uses a {@link Handler} to run scheduled work.
 */
final class HandlerScheduler extends r_2 {
    private final Handler handler;

    HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public r_2.b_2 a() {
        return new HandlerWorker(handler);
    }

    @Override
    public q9.b_2 c(Runnable runnable, long delay, TimeUnit unit) {
        // The arguments are checked before anything is posted, so a bad call leaves the handler
        // untouched.
        if (runnable == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");
        Runnable decoratedRun = ia.a_2.s(runnable);
        ScheduledRunnable scheduled = new ScheduledRunnable(handler, decoratedRun);
        // This is posted without a token, so only the returned handle's j() can remove it.
        handler.postDelayed(scheduled, unit.toMillis(delay));
        return scheduled;
    }

    /**
     * Every message this worker sends carries the worker as its token, so j() can cancel all of
     * them in one call. After disposal, scheduling posts nothing.
     */
    private static final class HandlerWorker extends r_2.b_2 {
        private final Handler handler;

        private volatile boolean disposed;

        HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        @Override
        public q9.b_2 c(Runnable runnable, long delay, TimeUnit unit) {
            if (runnable == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");
            if (disposed) {
                return c_2.a();
            }

            Runnable decoratedRun = ia.a_2.s(runnable);

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, decoratedRun);

            // Message.obtain with a runnable makes the Handler run it on delivery. A Message is
            // used instead of postDelayed so that obj can carry the worker token.
            Message message = Message.obtain(handler, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.

            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to j().
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return c_2.a();
            }

            return scheduled;
        }

        @Override
        public void j() {
            // The flag is set before removal. A concurrent c() then either sees it at its first
            // check, or sees it at the re-check after posting and removes its own runnable.
            disposed = true;
            // Remove any pending posts of callbacks with this worker's token.
            handler.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean l() {
            return disposed;
        }
    }

    /**
     * This is the handle returned for each scheduled task. j() removes pending posts of this
     * runnable only. It does not stop a run that has already started.
     */
    private static final class ScheduledRunnable implements Runnable, q9.b_2 {
        private final Handler handler;
        private final Runnable delegate;

        private volatile boolean disposed; // Tracked solely for l().

        ScheduledRunnable(Handler handler, Runnable delegate) {
            this.handler = handler;
            this.delegate = delegate;
        }

        @Override
        public void j() {
            disposed = true;
            // Removal matches by runnable identity, so it covers both postDelayed and
            // Message-based posts.
            handler.removeCallbacks(this);
        }

        @Override
        public boolean l() {
            return disposed;
        }

        @Override
        public void run() {
            try {
                delegate.run();
            } catch (Throwable t) {
                ia.a_2.q(t);
            }
        }
    }
}
