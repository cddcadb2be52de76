package coroutines.context;

import coroutines.context.g_2;

import ya.l_2;

import za.r_2;

public abstract class AbstractKeyElement implements g_2.c_2 {
    private final l_2 safeCast;

    private final g_2.c_2 topmostKey;

    public AbstractKeyElement(g_2.c_2 baseKey, l_2 safeCast) {
        r_2.e(baseKey, "baseKey");
        r_2.e(safeCast, "safeCast");

        this.safeCast = safeCast;
        // Chains collapse to one root. A key built on another AbstractKeyElement stores that key's
        // topmostKey, so every level shares the same root.
        this.topmostKey = baseKey instanceof AbstractKeyElement ? ((AbstractKeyElement) baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKey(g_2.c_2 key) {
        r_2.e(key, "key");

        // This matches only this key itself or the root. An intermediate key in the chain does not
        // match.
        return key == this || topmostKey == key;
    }

    public final g_2.b_2 tryCast(g_2.b_2 element) {
        r_2.e(element, "element");

        return (g_2.b_2) safeCast.e(element);
    }
}
