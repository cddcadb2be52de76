package coroutines.context;

/**
 * A continuation: what runs next, resumed once with a value or a failure.
 */
public interface d_2 {
    g_2 getContext();

    void resumeWith(Object result);
}
