// Stand-in for the coroutines library's thread context: the running coroutine's context is kept per thread.
package ob;

import coroutines.context.g_2;

public final class k0_2 {
    private static final ThreadLocal<g_2> CURRENT = new ThreadLocal<>();

    private k0_2() {
    }

    /** Makes context the thread's current one and returns the one it replaces. */
    public static Object c(g_2 context, Object countOrElement) {
        g_2 old = CURRENT.get();
        CURRENT.set(context);
        return old;
    }

    /** Puts back what c returned. */
    public static void a(g_2 context, Object oldState) {
        CURRENT.set((g_2) oldState);
    }
}
