/*
 * Runs one block through each coroutine start helper and records how the shared completion is
 * resumed. VALUE returns its receiver with "!", THROWS throws BOOM and SUSPENDS returns the
 * suspension marker, so each start must resume with the value, with the failure, or not at all.
 * The remaining tests check two things. A failure thrown by the completion itself is reported back
 * and then rethrown. The undispatched result form returns the value or the marker directly instead
 * of resuming.
 */
package coroutines.intrinsics;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import coroutines.context.CoroutineStartKt;
import coroutines.context.EmptyCoroutineContext;
import kotlin.Result.Failure;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.ScopeCoroutine;

public class CoroutineStartTest {
    /**
     * One shared instance, so assertSame can show that the original exception arrives unwrapped.
     */
    static final IllegalStateException BOOM = new IllegalStateException("boom");
    static final Function2 VALUE = (receiver, cont) -> receiver + "!";
    static final Function2 THROWS = (receiver, cont) -> { throw BOOM; };
    static final Function2 SUSPENDS = (receiver, cont) -> IntrinsicsKt.getCOROUTINE_SUSPENDED();

    static class Completion implements Continuation {
        final List<Object> results = new ArrayList<>();

        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        public void resumeWith(Object result) {
            // Failures arrive wrapped in kotlin's Result.Failure; storing the bare exception lets
            // the lists compare directly against BOOM.
            results.add(result instanceof Failure ? ((Failure) result).exception : result);
        }
    }

    /**
     * The receivers "a" to "d" tag which start produced each result. The list follows the call
     * order because every start here runs the block at once on this thread.
     */
    static List<Object> startEachWay(Function2 block) {
        Completion completion = new Completion();
        CoroutineStartKt.startCoroutine(block, "a", completion);
        // startCancellable takes an already created coroutine, while the other three take the
        // block and the receiver.
        CancellableStartKt.startCancellable(
                IntrinsicsKt.createCoroutineUnintercepted(block, "b", completion), completion);
        CancellableStartKt.startCancellableWithHandler(block, "c", completion, null);
        UndispatchedKt.startUndispatched(block, "d", completion);
        return completion.results;
    }

    @Test
    public void eachStartResumesWithTheValueOrFailureUnlessSuspended() {
        assertEquals(List.of("a!", "b!", "c!", "d!"), startEachWay(VALUE));
        assertEquals(List.of(BOOM, BOOM, BOOM, BOOM), startEachWay(THROWS));
        assertEquals(List.of(), startEachWay(SUSPENDS));
    }

    @Test
    public void aFailureWhileStartingIsReportedThenRethrown() {
        Completion completion = new Completion() {
            public void resumeWith(Object result) {
                super.resumeWith(result);
                // Throws only on the first resume. The value is delivered first, the thrown BOOM
                // is then passed back to the completion as a second result, and the same exception
                // is rethrown to the caller.
                if (results.size() == 1) throw BOOM;
            }
        };
        assertSame(BOOM, assertThrows(IllegalStateException.class,
                () -> CancellableStartKt.startCancellable(
                        IntrinsicsKt.createCoroutineUnintercepted(VALUE, "x", completion), completion)));
        assertEquals(List.of("x!", BOOM), completion.results);
    }

    @Test
    public void undispatchedResultGivesValueMarkerOrThrows() {
        Completion caller = new Completion();
        // Unlike the starts above, the result is returned rather than passed to a continuation. A
        // fresh ScopeCoroutine for each call keeps the calls independent.
        assertEquals("a!", UndispatchedKt.startUndispatchedResult(scope(caller), "a", VALUE));
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(),
                UndispatchedKt.startUndispatchedResult(scope(caller), "b", SUSPENDS));
        assertSame(BOOM, assertThrows(IllegalStateException.class,
                () -> UndispatchedKt.startUndispatchedResult(scope(caller), "c", THROWS)));
    }

    /**
     * The scope takes over the caller's context and uses the caller as its continuation.
     */
    static ScopeCoroutine scope(Continuation caller) {
        return new ScopeCoroutine(caller.getContext(), caller);
    }
}
