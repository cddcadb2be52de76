// Stand-in for the Kotlin runtime's Result: a success is the value itself, a failure is a Failure made by ma.q_2.a.
package ma;

public final class p_2 {
    /** The companion object the callers fetch before building a result. */
    public static final a_2 m = new a_2();

    private p_2() {
    }

    public static final class a_2 {
        private a_2() {
        }
    }

    /** Builds a result from a value or a Failure: both stand for themselves. */
    public static Object a(Object value) {
        return value;
    }

    /** The outcome of a failed call. */
    public static final class Failure {
        public final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public String toString() {
            return "Failure(" + exception + ")";
        }
    }
}
