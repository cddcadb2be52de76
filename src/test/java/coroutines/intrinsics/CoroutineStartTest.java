package coroutines.intrinsics;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import coroutines.context.CoroutineStartKt;
import coroutines.context.EmptyCoroutineContext;
import coroutines.context.d_2;
import coroutines.context.g_2;
import ma.p_2.Failure;
import ob.c0_2;
import ya.p_2;

public class CoroutineStartTest {
    static final IllegalStateException BOOM = new IllegalStateException("boom");
    static final p_2 VALUE = (receiver, cont) -> receiver + "!";
    static final p_2 THROWS = (receiver, cont) -> { throw BOOM; };
    static final p_2 SUSPENDS = (receiver, cont) -> qa.b_2.e();

    static class Completion implements d_2 {
        final List<Object> results = new ArrayList<>();

        public g_2 getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        public void resumeWith(Object result) {
            results.add(result instanceof Failure ? ((Failure) result).exception : result);
        }
    }

    static List<Object> startEachWay(p_2 block) {
        Completion completion = new Completion();
        CoroutineStartKt.startCoroutine(block, "a", completion);
        CancellableStartKt.startCancellable(qa.b_2.a(block, "b", completion), completion);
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
                if (results.size() == 1) throw BOOM;
            }
        };
        assertSame(BOOM, assertThrows(IllegalStateException.class,
                () -> CancellableStartKt.startCancellable(qa.b_2.a(VALUE, "x", completion), completion)));
        assertEquals(List.of("x!", BOOM), completion.results);
    }

    @Test
    public void undispatchedResultGivesValueMarkerOrThrows() {
        Completion caller = new Completion();
        assertEquals("a!", UndispatchedKt.startUndispatchedResult(new c0_2(caller), "a", VALUE));
        assertSame(qa.b_2.e(), UndispatchedKt.startUndispatchedResult(new c0_2(caller), "b", SUSPENDS));
        assertSame(BOOM, assertThrows(IllegalStateException.class,
                () -> UndispatchedKt.startUndispatchedResult(new c0_2(caller), "c", THROWS)));
    }
}
