// Stand-in for the Kotlin runtime's Function0: a block without arguments.
package ya;

@FunctionalInterface
public interface a_2 {
    Object b();
}
