// Stand-in for RxJava's Disposable: j() disposes, l() tells whether it is disposed.
package q9;

public interface b_2 {
    void j();

    boolean l();
}
