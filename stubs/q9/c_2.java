// Stand-in for RxJava's Disposables: a() gives a handle that is already disposed.
package q9;

public final class c_2 implements b_2 {
    private static final c_2 DISPOSED = new c_2();

    private c_2() {
    }

    public static b_2 a() {
        return DISPOSED;
    }

    @Override
    public void j() {
    }

    @Override
    public boolean l() {
        return true;
    }
}
