package coroutines.context;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for context elements that return a fixed key from {@link #getKey}.
 */
public abstract class AbstractContextElement implements CoroutineContext.Element {

    private final CoroutineContext.Key key;

    public AbstractContextElement(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");

        // The key is fixed at construction, and getKey always returns this same instance.
        this.key = key;
    }

    /**
     * The context operations all delegate to the shared defaults in ElementDefaults, so subclasses
     * only supply the key.
     */
    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return ElementDefaults.plus(this, context);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key k) {
        return ElementDefaults.get(this, k);
    }

    @Override
    public CoroutineContext.Key getKey() {
        return key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key k) {
        return ElementDefaults.minusKey(this, k);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return ElementDefaults.fold(this, initial, operation);
    }
}
