// Stand-in for the Kotlin runtime's CharSequence.contains(other, ignoreCase) with its default-argument mask.
package hb;

import java.util.Locale;

public final class h_2 {
    private h_2() {
    }

    /** Bit 1 of mask leaves ignoreCase out, so it is false. */
    public static boolean v(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object unused) {
        if ((mask & 2) != 0) ignoreCase = false;
        String s = text.toString();
        String o = other.toString();
        return ignoreCase ? s.toLowerCase(Locale.ROOT).contains(o.toLowerCase(Locale.ROOT)) : s.contains(o);
    }
}
