/*
 * Starts coroutines through their dispatcher in a cancellable way. If starting throws, the failure
 * is first delivered to the completion continuation and then rethrown unchecked to the caller.
 */
package coroutines.intrinsics;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CancellableStartKt {
    public static final void startCancellable(Continuation continuation,
            Continuation completion) {
        try {
            Continuation startDirect = IntrinsicsKt.intercepted(continuation);
            // Resuming with Unit begins the body; the null means no cancellation handler is
            // attached.
            DispatchedContinuationKt.resumeCancellableWith(startDirect, Unit.INSTANCE, null);
        } catch (Throwable e) {
            handleFatalException(completion, e);
        }
    }

    /**
     * The caller sees the original exception after completion has received it; if
     * completion.resumeWith throws instead, that throwable is what propagates.
     */
    private static final void handleFatalException(Continuation completion, Throwable exception) {
        try {
            completion.resumeWith(ResultKt.createFailure(exception));

            throw exception;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static void startCancellableWithHandler(Function2 block,
            Object receiver, Continuation completion, Function1 onCancellation, int mask, Object unused) {
        // When the mask has bit 4 set, the handler falls back to null: mask 4 gives null, while
        // mask 0 keeps onCancellation. The last argument is ignored.
        Function1 handler = (mask & 4) != 0 ? null : onCancellation;
        startCancellableWithHandler(block, receiver, completion, handler);
    }

    public static void startCancellableWithHandler(Function2 block,
            Object receiver, Continuation completion,
            Function1 onCancellation) {
        try {
            Continuation startDirect = IntrinsicsKt.intercepted(
                    IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(startDirect, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            handleFatalException(completion, e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so a checked throwable passes through without a throws clause;
        // the declared return type lets callers write throw at the call site.
        throw (T) thrown;
    }
}
