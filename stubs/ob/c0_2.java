// Stand-in for the coroutines library's scope coroutine: completes once and hands its outcome to the caller's continuation.
package ob;

import coroutines.context.d_2;
import coroutines.context.g_2;
import jb.z_2;
import ma.p_2;

public class c0_2 implements d_2 {
    private final d_2 caller;
    private boolean completed;

    public c0_2(d_2 caller) {
        this.caller = caller;
    }

    @Override
    public g_2 getContext() {
        return caller.getContext();
    }

    /** Resumed after the block suspended: completes and passes the outcome on to the caller. */
    @Override
    public void resumeWith(Object result) {
        Y(result instanceof p_2.Failure ? new z_2(((p_2.Failure) result).exception, false, 2, null) : result);
        caller.resumeWith(result);
    }

    /** Completes with the proposed state (a value or a jb.z_2 failure) and returns it; it has no children to wait for. */
    public final Object Y(Object proposedUpdate) {
        if (completed) throw new IllegalStateException("Coroutine is already complete");
        completed = true;
        return proposedUpdate;
    }
}
