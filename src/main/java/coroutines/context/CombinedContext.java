package coroutines.context;

import java.util.ArrayList;
import java.util.List;

import ya.p_2;

/**
 * A context of two or more elements with different keys, kept in the order they were added.
 */
final class CombinedContext implements g_2 {
    private final List<b_2> elements;

    private CombinedContext(List<b_2> elements) {
        this.elements = elements;
    }

    /** The elements of left, then those of right, each replacing one of its key already there. */
    static g_2 plus(g_2 left, g_2 right) {
        List<b_2> all = new ArrayList<>();
        p_2 add = (unused, element) -> {
            b_2 next = (b_2) element;
            all.removeIf(e -> e.getKey().equals(next.getKey()));
            return all.add(next);
        };
        left.y0(null, add);
        right.y0(null, add);
        return of(all);
    }

    private static g_2 of(List<b_2> elements) {
        if (elements.isEmpty()) return EmptyCoroutineContext.INSTANCE;
        return elements.size() == 1 ? elements.get(0) : new CombinedContext(elements);
    }

    @Override
    public g_2 M0(g_2 context) {
        return plus(this, context);
    }

    @Override
    public b_2 g(c_2 key) {
        for (b_2 element : elements) {
            if (element.getKey().equals(key)) return element;
        }
        return null;
    }

    @Override
    public g_2 i0(c_2 key) {
        List<b_2> rest = new ArrayList<>(elements);
        return rest.removeIf(e -> e.getKey().equals(key)) ? of(rest) : this;
    }

    @Override
    public Object y0(Object initial, p_2 operation) {
        Object accumulated = initial;
        for (b_2 element : elements) {
            accumulated = operation.invoke(accumulated, element);
        }
        return accumulated;
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
