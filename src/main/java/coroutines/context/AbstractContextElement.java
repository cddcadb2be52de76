package coroutines.context;

import coroutines.context.g_2;

import ya.p_2;

import za.r_2;

/**
 * Base class for context elements that return a fixed key from {@link #getKey}.
 */
public abstract class AbstractContextElement implements g_2.b_2 {

    private final g_2.c_2 key;

    public AbstractContextElement(g_2.c_2 key) {
        r_2.e(key, "key");

        // The key is fixed at construction, and getKey always returns this same instance.
        this.key = key;
    }

    /**
     * The context operations all delegate to the shared defaults in g_2.b_2.a_2, so subclasses
     * only supply the key.
     */
    @Override
    public g_2 M0(g_2 context) {
        return g_2.b_2.a_2.d(this, context);
    }

    @Override
    public g_2.b_2 g(g_2.c_2 k) {
        return g_2.b_2.a_2.b(this, k);
    }

    @Override
    public g_2.c_2 getKey() {
        return key;
    }

    @Override
    public g_2 i0(g_2.c_2 k) {
        return g_2.b_2.a_2.c(this, k);
    }

    @Override
    public Object y0(Object initial, p_2 operation) {
        return g_2.b_2.a_2.a(this, initial, operation);
    }
}
