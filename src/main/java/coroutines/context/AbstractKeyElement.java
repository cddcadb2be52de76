/*
 * Key for a coroutine context element that stands for a subtype of another key. It keeps the
 * topmost base key and a cast function: isSubKey matches either this key or that base, and tryCast
 * returns whatever the cast function yields for an element.
 */
package coroutines.context;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractKeyElement implements CoroutineContext.Key {
    private final Function1 safeCast;

    private final CoroutineContext.Key topmostKey;

    public AbstractKeyElement(CoroutineContext.Key baseKey, Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");

        this.safeCast = safeCast;
        // Chained keys collapse to one base: a key built on a key that was itself built on a base
        // records that base, not the middle key.
        this.topmostKey = baseKey instanceof AbstractKeyElement ? ((AbstractKeyElement) baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");

        return key == this || topmostKey == key;
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");

        return (CoroutineContext.Element) safeCast.invoke(element);
    }
}
