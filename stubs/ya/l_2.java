// Stand-in for the Kotlin runtime's Function1: a function of one argument.
package ya;

@FunctionalInterface
public interface l_2 {
    Object e(Object argument);
}
