// Stand-in for the coroutines library's resumeCancellableWith: resumes the continuation on the calling thread.
package ob;

import coroutines.context.d_2;
import ya.l_2;

public final class j_2 {
    private j_2() {
    }

    /** Nothing here is cancelled, so onCancellation is never called. */
    public static void b(d_2 continuation, Object result, l_2 onCancellation) {
        continuation.resumeWith(result);
    }

    /** Bit 1 of mask leaves onCancellation out. */
    public static void c(d_2 continuation, Object result, l_2 onCancellation, int mask, Object unused) {
        b(continuation, result, (mask & 2) != 0 ? null : onCancellation);
    }
}
