/*
 * Singleton context that holds no elements. plus returns the other context unchanged, get finds
 * nothing, minusKey returns this same instance, and fold returns the initial value without calling
 * the operation.
 */
package coroutines.context;

import java.io.Serializable;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

/**
 * An empty coroutine context.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");

        return context;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");

        return null;
    }

    @Override
    public int hashCode() {
        // Equality is by identity and only one instance exists, so a constant hash is consistent.
        return 0;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");

        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");

        return initial;
    }

    /**
     * Private, so INSTANCE is the only instance apart from deserialization, which readResolve maps
     * back to it.
     */
    private EmptyCoroutineContext() {
    }

    /**
     * Keeps the single instance when a context is deserialized.
     */
    private Object readResolve() {
        // Replaces a deserialized copy with INSTANCE, so identity checks against it still hold.
        return INSTANCE;
    }
}
