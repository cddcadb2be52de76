package coroutines.context;

import java.io.Serializable;

import coroutines.context.g_2;

import ya.p_2;

import za.r_2;

/**
 * An empty coroutine context.
 */
public final class EmptyCoroutineContext implements g_2, Serializable {
    /**
     * This is the only instance, since the constructor is private.
     */
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public g_2 M0(g_2 context) {
        r_2.e(context, "context");

        // Combining with the empty context returns the other context unchanged.
        return context;
    }

    @Override
    public g_2.b_2 g(g_2.c_2 key) {
        r_2.e(key, "key");

        // No key ever has an element here.
        return null;
    }

    @Override
    public int hashCode() {
        // A constant hash, because every empty context compares equal by identity to this single
        // instance.
        return 0;
    }

    @Override
    public g_2 i0(g_2.c_2 key) {
        r_2.e(key, "key");

        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public Object y0(Object initial, p_2 operation) {
        r_2.e(operation, "operation");

        // Folding over no elements returns initial and never invokes operation.
        return initial;
    }

    private EmptyCoroutineContext() {
    }

    /**
     * Keeps the single instance when a context is deserialized.
     */
    private Object readResolve() {
        return INSTANCE;
    }
}
