/*
 * Supplies the context operations of a single element as static methods taking that element as the
 * first argument. fold applies the operation once. get and minusKey compare only the element's own
 * key, and plus hands over to CombinedContext so merging rules live in one place.
 */
package coroutines.context;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * The context operations of a single element (CoroutineContext.Element.DefaultImpls), over this
 * package's EmptyCoroutineContext and CombinedContext.
 */
public final class ElementDefaults {
    private ElementDefaults() {
    }

    public static Object fold(CoroutineContext.Element element, Object initial, Function2 operation) {
        return operation.invoke(initial, element);
    }

    public static CoroutineContext.Element get(CoroutineContext.Element element, CoroutineContext.Key key) {
        return element.getKey().equals(key) ? element : null;
    }

    public static CoroutineContext minusKey(CoroutineContext.Element element, CoroutineContext.Key key) {
        // Removing the element's own key leaves nothing; any other key leaves the element as it
        // was.
        return element.getKey().equals(key) ? EmptyCoroutineContext.INSTANCE : element;
    }

    public static CoroutineContext plus(CoroutineContext.Element element, CoroutineContext context) {
        // The element is folded first and context second, so an element in context with the same
        // key replaces this one.
        return CombinedContext.plus(element, context);
    }
}
