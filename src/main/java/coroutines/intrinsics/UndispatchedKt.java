/*
 * Runs a coroutine block directly on the calling thread instead of dispatching it.
 * startUndispatched runs the block with the coroutine's thread context installed and hands a
 * direct result, or a thrown exception, to the completion. startUndispatchedResult runs a block
 * against a ScopeCoroutine, turns its outcome into that coroutine's completion state, and returns
 * the value, returns the suspension marker, or throws the failure.
 */
package coroutines.intrinsics;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;

import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

public abstract class UndispatchedKt {

    public static final void startUndispatched(Function2 block,
            Object receiver, Continuation completion) {
        // The block receives this probed continuation, and results are delivered to it rather than
        // to completion directly.
        Continuation startDirect = DebugProbesKt.probeCoroutineCreated(completion);
        Object result;

        try {
            CoroutineContext context = completion.getContext();
            // The value from updateThreadContext is handed back to restoreThreadContext in finally,
            // so the restore runs even when the block throws.
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);

            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2))
                        .invoke(receiver, startDirect);
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }

        } catch (Throwable e) {
            // A throw from the block or from the context switch reaches completion as a failure
            // result and is not thrown to the caller.
            startDirect.resumeWith(ResultKt.createFailure(e));
            return;
        }

        // A suspended block resumes its continuation later by itself, so resuming here as well
        // would complete it twice.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            startDirect.resumeWith(result);
        }
    }

    public static final Object startUndispatchedResult(ScopeCoroutine coroutine,
            Object receiver, Function2 block) {
        try {
            Object result;
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2))
                        .invoke(receiver, coroutine);
            } catch (Throwable e) {
                // Wrapping the exception in CompletedExceptionally lets it pass through
                // makeCompletingOnce like any other result.
                result = new CompletedExceptionally(e, false);
            }

            Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            Object value;

            if (result == suspended) {
                value = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            } else {
                // Hands the outcome to the coroutine once; the returned state tells whether
                // children are still running, whether it failed or what the final value is.
                Object state = coroutine.makeCompletingOnce$kotlinx_coroutines_core(result);
                // State COMPLETING_WAITING_CHILDREN is reported to the caller as suspended.
                if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                    value = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                } else if (state instanceof CompletedExceptionally) {
                    // A failed completion is thrown to the caller rather than returned.
                    throw ((CompletedExceptionally) state).cause;
                } else {
                    // Unwraps the completed state into the plain result value.
                    value = JobSupportKt.unboxState(state);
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
