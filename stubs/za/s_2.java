// Stand-in for the Kotlin runtime's lambda base class: a function object that knows its arity.
package za;

public abstract class s_2 {
    public final int arity;

    public s_2(int arity) {
        this.arity = arity;
    }
}
