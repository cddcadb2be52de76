/*
 * Checks the coroutine context algebra of the element classes. The empty context is the identity
 * for plus, a single element acts as a one-entry context, and a combined context keeps insertion
 * order and replaces an element that has the same key. Key elements resolve sub-keys and casts.
 * Named tags each element with a string so names() can show the fold order.
 */
package coroutines.context;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import kotlin.coroutines.CoroutineContext;

public class CoroutineContextTest {
    static final CoroutineContext.Key A = new CoroutineContext.Key() { };
    static final CoroutineContext.Key B = new CoroutineContext.Key() { };
    static final CoroutineContext EMPTY = EmptyCoroutineContext.INSTANCE;

    static class Named extends AbstractContextElement {
        final String name;

        Named(CoroutineContext.Key key, String name) {
            super(key);
            this.name = name;
        }
    }

    /**
     * Folds left to right, concatenating names. Every element must be a Named, or the cast fails.
     */
    static String names(CoroutineContext context) {
        return (String) context.fold("", (acc, e) -> acc + ((Named) e).name);
    }

    @Test
    public void emptyContextAndSingleElement() {
        Named a = new Named(A, "a");
        assertSame(a, EMPTY.plus(a));
        assertNull(EMPTY.get(A));
        assertEquals("initial", EMPTY.fold("initial", (acc, e) -> { throw new AssertionError(); }));
        assertSame(a, a.get(A));
        assertNull(a.get(B));
        assertSame(EMPTY, a.minusKey(A));
        // On a single element, fold calls the operation once, with the initial value and the
        // element itself.
        assertEquals(List.of("start", a), a.fold("start", (acc, e) -> List.of(acc, e)));
    }

    @Test
    public void plusHoldsBothOrReplacesTheSameKey() {
        Named a = new Named(A, "a");
        Named b = new Named(B, "b");
        Named a2 = new Named(A, "a2");
        CoroutineContext both = a.plus(b);
        assertSame(b, both.get(B));
        assertEquals("ab", names(both));
        // Removing one key from a two-element context returns the remaining element itself, not a
        // wrapper.
        assertSame(b, both.minusKey(A));
        assertSame(a2, a.plus(a2));
        // Adding a2 drops a and appends a2 after b, so the order becomes b then a2.
        assertEquals("ba2", names(both.plus(a2)));
    }

    @Test
    public void keyElementMatchesItselfAndItsRoot() {
        // sub has A as its base key and casts only Named elements; subSub is built on sub and
        // casts everything.
        AbstractKeyElement sub = new AbstractKeyElement(A, e -> e instanceof Named ? e : null) { };
        AbstractKeyElement subSub = new AbstractKeyElement(sub, e -> e) { };
        // isSubKey accepts the root key and the key itself, but not the intermediate key.
        assertTrue(subSub.isSubKey(A));
        assertTrue(subSub.isSubKey(subSub));
        assertFalse(subSub.isSubKey(sub));
        Named a = new Named(A, "a");
        assertSame(a, sub.tryCast(a));
        assertNull(sub.tryCast(new AbstractContextElement(B) { }));
    }
}
