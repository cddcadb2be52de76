package coroutines.intrinsics;

import jb.v1_2;
import jb.z_2;

import ma.q_2;

import ob.c0_2;
import ob.k0_2;

import coroutines.context.d_2;
import coroutines.context.g_2;

import ra.h_2;

import ya.p_2;

import za.g0_2;

public abstract class UndispatchedKt {

    /**
     * Invokes block directly on the calling thread and resumes the continuation only if the block
     * finished without suspending.
     */
    public static final void startUndispatched(p_2 block,
            Object receiver, d_2 completion) {
        d_2 startDirect = h_2.a(completion);
        Object result;

        try {
            g_2 context = completion.getContext();
            // The value from k0_2.c is handed back to k0_2.a in finally, so the restore runs even
            // when the block throws.
            Object oldValue = k0_2.c(context, (Object) null);

            try {
                result = ((p_2) g0_2.b(block, 2)).invoke(receiver, startDirect);
            } finally {
                k0_2.a(context, oldValue);
            }

        } catch (Throwable e) {
            ma.p_2.a_2 companion = ma.p_2.m;
            // A thrown exception becomes the continuation's failure result. Returning here keeps
            // it from being resumed twice.
            startDirect.resumeWith(ma.p_2.a(q_2.a(e)));
            return;
        }

        // When the block suspended, something else resumes the continuation later. Only a direct
        // result is delivered here.
        if (result != qa.b_2.e()) {
            startDirect.resumeWith(ma.p_2.a(result));
        }
    }

    /**
     * Returns the block's value, or the suspension marker when the block or coroutine has not
     * finished. A failed completion state is thrown.
     */
    public static final Object startUndispatchedResult(c0_2 coroutine,
            Object receiver, p_2 block) {
        try {
            Object result;
            try {
                result = ((p_2) g0_2.b(block, 2)).invoke(receiver, coroutine);
            } catch (Throwable e) {
                // Wrapping the exception in z_2 lets it pass through coroutine.Y like any other
                // result.
                result = new z_2(e, false, 2, null);
            }

            Object suspended = qa.b_2.e();
            Object value;

            if (result == suspended) {
                value = qa.b_2.e();
            } else {
                Object state = coroutine.Y(result);
                // State v1_2.b is reported to the caller as suspended.
                if (state == v1_2.b) {
                    value = qa.b_2.e();
                } else if (state instanceof z_2) {
                    throw ((z_2) state).a;
                } else {
                    value = v1_2.h(state);
                }
            }

            return value;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
