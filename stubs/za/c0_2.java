// Stand-in for the Kotlin runtime's class reflection: b(Class) gives a class object whose a() is the simple name.
package za;

public final class c0_2 {
    private final Class<?> type;

    private c0_2(Class<?> type) {
        this.type = type;
    }

    public static c0_2 b(Class<?> type) {
        return new c0_2(type);
    }

    /** The simple name, or null for an anonymous class. */
    public String a() {
        String name = type.getSimpleName();
        return name.isEmpty() ? null : name;
    }
}
