// Stand-in for the Kotlin runtime's createFailure: wraps an exception as a failed result.
package ma;

public final class q_2 {
    private q_2() {
    }

    public static Object a(Throwable exception) {
        return new p_2.Failure(exception);
    }
}
