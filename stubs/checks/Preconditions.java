// Stand-in for a preconditions library: checkNotNull throws NullPointerException naming the null argument.
package checks;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, String name) {
        if (reference == null) throw new NullPointerException(name + " must not be null");
        return reference;
    }
}
