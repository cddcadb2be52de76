// Stand-in for the coroutines library's job states: the waiting-for-children marker and the state unboxing.
package jb;

public final class v1_2 {
    /** A completion that still waits for children; the caller reports it as suspended. */
    public static final Object b = new Object() {
        @Override
        public String toString() {
            return "COMPLETING_WAITING_CHILDREN";
        }
    };

    private v1_2() {
    }

    /** States are stored unboxed here, so the value is the state itself. */
    public static Object h(Object state) {
        return state;
    }
}
