package coroutines.context;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class CoroutineContextTest {
    static final g_2.c_2 A = new g_2.c_2() { };
    static final g_2.c_2 B = new g_2.c_2() { };
    static final g_2 EMPTY = EmptyCoroutineContext.INSTANCE;

    static class Named extends AbstractContextElement {
        final String name;

        Named(g_2.c_2 key, String name) {
            super(key);
            this.name = name;
        }
    }

    static String names(g_2 context) {
        return (String) context.y0("", (acc, e) -> acc + ((Named) e).name);
    }

    @Test
    public void emptyContextAndSingleElement() {
        Named a = new Named(A, "a");
        assertSame(a, EMPTY.M0(a));
        assertNull(EMPTY.g(A));
        assertEquals("initial", EMPTY.y0("initial", (acc, e) -> { throw new AssertionError(); }));
        assertSame(a, a.g(A));
        assertNull(a.g(B));
        assertSame(EMPTY, a.i0(A));
        assertEquals(List.of("start", a), a.y0("start", (acc, e) -> List.of(acc, e)));
    }

    @Test
    public void plusHoldsBothOrReplacesTheSameKey() {
        Named a = new Named(A, "a");
        Named b = new Named(B, "b");
        Named a2 = new Named(A, "a2");
        g_2 both = a.M0(b);
        assertSame(b, both.g(B));
        assertEquals("ab", names(both));
        assertSame(b, both.i0(A));
        assertSame(a2, a.M0(a2));
        assertEquals("ba2", names(both.M0(a2)));
    }

    @Test
    public void keyElementMatchesItselfAndItsRoot() {
        AbstractKeyElement sub = new AbstractKeyElement(A, e -> e instanceof Named ? e : null) { };
        AbstractKeyElement subSub = new AbstractKeyElement(sub, e -> e) { };
        assertTrue(subSub.isSubKey(A));
        assertTrue(subSub.isSubKey(subSub));
        assertFalse(subSub.isSubKey(sub));
        Named a = new Named(A, "a");
        assertSame(a, sub.tryCast(a));
        assertNull(sub.tryCast(new AbstractContextElement(B) { }));
    }
}
