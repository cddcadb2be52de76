// Stand-in for the Kotlin runtime's Unit: the one value of a call that returns nothing.
package ma;

public final class a0_2 {
    public static final a0_2 a = new a0_2();

    private a0_2() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
