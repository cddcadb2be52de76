// Stand-in for the coroutines library's failed completion state: holds the exception in field a.
package jb;

public class z_2 {
    public final Throwable a;

    /** The default-argument constructor: handled and the mask are not kept. */
    public z_2(Throwable a, boolean handled, int mask, Object unused) {
        this.a = a;
    }
}
