/*
 * Implements a CoroutineContext holding several elements in a list. plus gathers both sides by
 * folding them into one list, where a later element pushes out any earlier one with an equal key.
 * The result collapses to the empty context or to a lone element when that is all that remains.
 * get, minusKey and fold walk the list in order.
 */
package coroutines.context;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

/**
 * A context of two or more elements with different keys, kept in the order they were added.
 */
final class CombinedContext implements CoroutineContext {
    private final List<Element> elements;

    private CombinedContext(List<Element> elements) {
        this.elements = elements;
    }

    /** The elements of left, then those of right, each replacing one of its key already there. */
    static CoroutineContext plus(CoroutineContext left, CoroutineContext right) {
        List<Element> all = new ArrayList<>();
        // The fold accumulator is ignored. Each element first removes any entry with an equal key
        // and is then appended, so right wins on conflicts and the replaced key moves to the end.
        // For example, left [A(k1), B(k2)] plus right C(k1) gives [B, C].
        Function2 add = (unused, element) -> {
            Element next = (Element) element;
            all.removeIf(e -> e.getKey().equals(next.getKey()));
            return all.add(next);
        };
        left.fold(null, add);
        right.fold(null, add);
        return of(all);
    }

    private static CoroutineContext of(List<Element> elements) {
        // Never builds a CombinedContext of fewer than two elements: none gives the empty context,
        // and one gives that element itself.
        if (elements.isEmpty()) return EmptyCoroutineContext.INSTANCE;
        return elements.size() == 1 ? elements.get(0) : new CombinedContext(elements);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return plus(this, context);
    }

    @Override
    public Element get(Key key) {
        for (Element element : elements) {
            if (element.getKey().equals(key)) return element;
        }
        return null;
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        List<Element> rest = new ArrayList<>(elements);
        // Works on a copy, so this instance is unchanged. When no element matches, this same
        // object is returned. When one element is left, that element is returned alone.
        return rest.removeIf(e -> e.getKey().equals(key)) ? of(rest) : this;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        Object accumulated = initial;
        // The operation sees elements in stored order, each time receiving the previous result.
        for (Element element : elements) {
            accumulated = operation.invoke(accumulated, element);
        }
        return accumulated;
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
