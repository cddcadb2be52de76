// Stand-in for RxJava's plugins: s() passes a scheduled task through, q() reports an error to the thread's uncaught-exception handler.
package ia;

public final class a_2 {
    private a_2() {
    }

    public static Runnable s(Runnable run) {
        if (run == null) throw new NullPointerException("run is null");
        return run;
    }

    public static void q(Throwable error) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }
}
