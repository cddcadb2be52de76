// Stand-in for the Kotlin runtime's check before a cast to a function type: hands the object back.
package za;

public final class g0_2 {
    private g0_2() {
    }

    public static Object b(Object function, int arity) {
        return function;
    }
}
