// Stand-in for the Kotlin runtime's Function2: a function of two arguments.
package ya;

@FunctionalInterface
public interface p_2 {
    Object invoke(Object first, Object second);
}
