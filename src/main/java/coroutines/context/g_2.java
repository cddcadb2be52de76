package coroutines.context;

import ya.p_2;

/**
 * A coroutine context: a set of elements, at most one per key.
 */
public interface g_2 {
    /** The context holding this one's elements and then context's, which replace any of the same key. */
    g_2 M0(g_2 context);

    /** The element with the key, or null. */
    b_2 g(c_2 key);

    /** This context without the element of the key. */
    g_2 i0(c_2 key);

    /** Runs operation(accumulated, element) over the elements from the left, starting with initial. */
    Object y0(Object initial, p_2 operation);

    /** A context element, which is a context holding only itself. */
    interface b_2 extends g_2 {
        c_2 getKey();

        /** The context operations of a single element. */
        final class a_2 {
            private a_2() {
            }

            public static Object a(b_2 element, Object initial, p_2 operation) {
                return operation.invoke(initial, element);
            }

            public static b_2 b(b_2 element, c_2 key) {
                return element.getKey().equals(key) ? element : null;
            }

            public static g_2 c(b_2 element, c_2 key) {
                return element.getKey().equals(key) ? EmptyCoroutineContext.INSTANCE : element;
            }

            public static g_2 d(b_2 element, g_2 context) {
                return CombinedContext.plus(element, context);
            }
        }
    }

    /** The key of a context element. */
    interface c_2 {
    }
}
