package coroutines.intrinsics;

import ma.a0_2;
import ma.p_2;
import ma.q_2;

import ob.j_2;

import coroutines.context.d_2;

import ya.l_2;

public abstract class CancellableStartKt {
    public static final void startCancellable(d_2 continuation,
            d_2 completion) {
        try {
            d_2 startDirect = qa.b_2.c(continuation);
            p_2.a_2 companion = p_2.m;
            j_2.c(startDirect, p_2.a(a0_2.a), null, 2, null);
        } catch (Throwable e) {
            // Anything thrown while starting is first reported to completion and then rethrown.
            handleFatalException(completion, e);
        }
    }

    private static final void handleFatalException(d_2 completion, Throwable exception) {
        try {
            p_2.a_2 companion = p_2.m;
            // Completion receives the failure before it propagates. If resumeWith itself throws,
            // that exception propagates instead.
            completion.resumeWith(p_2.a(q_2.a(exception)));

            // The exception is thrown into the local catch so that rethrowUnchecked can rethrow
            // the original type without declaring it.
            throw exception;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static void startCancellableWithHandler(ya.p_2 block,
            Object receiver, d_2 completion, l_2 onCancellation, int mask, Object unused) {
        // Bit 4 of mask replaces onCancellation with null. Other bits and the last argument are
        // ignored.
        l_2 handler = (mask & 4) != 0 ? null : onCancellation;
        startCancellableWithHandler(block, receiver, completion, handler);
    }

    public static void startCancellableWithHandler(ya.p_2 block,
            Object receiver, d_2 completion,
            l_2 onCancellation) {
        try {
            d_2 startDirect = qa.b_2.c(qa.b_2.a(block, receiver, completion));
            p_2.a_2 companion = p_2.m;
            j_2.b(startDirect, p_2.a(a0_2.a), onCancellation);
        } catch (Throwable e) {
            handleFatalException(completion, e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged. The return type lets
        // callers write "throw".
        throw (T) thrown;
    }
}
