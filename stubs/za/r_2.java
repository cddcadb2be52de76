// Stand-in for the Kotlin runtime's null checks (Intrinsics): each throws NullPointerException on null.
package za;

public final class r_2 {
    private r_2() {
    }

    /** Checks a parameter declared non-null. */
    public static void e(Object value, String name) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    /** Checks the value of an expression declared non-null, e.g. a platform call's result. */
    public static void d(Object value, String expression) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }

    public static void b(Object value) {
        if (value == null) throw new NullPointerException();
    }
}
