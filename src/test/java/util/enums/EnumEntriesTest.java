/*
 * Tests the read-only list that EnumEntriesKt.enumEntries builds from an enum values array. It
 * covers order and index lookups, contains for other types and for null, rejection of add and
 * out-of-range get, and a null array.
 */
package util.enums;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class EnumEntriesTest {
    enum Color { RED, GREEN, BLUE }

    @Test
    public void entriesAreAReadOnlyList() {
        EnumEntries<Color> entries = EnumEntriesKt.enumEntries(Color.values());
        assertEquals(List.of(Color.RED, Color.GREEN, Color.BLUE), entries);
        assertEquals(Color.GREEN, entries.get(1));
        assertTrue(entries.contains(Color.BLUE));
        // A String with a matching name is not a member; only Color values are.
        assertFalse(entries.contains("BLUE"));
        assertEquals(2, entries.indexOf(Color.BLUE));
        assertEquals(2, entries.lastIndexOf(Color.BLUE));
        assertEquals(-1, entries.indexOf(null));
        assertThrows(UnsupportedOperationException.class, () -> entries.add(Color.RED));
        assertThrows(IndexOutOfBoundsException.class, () -> entries.get(3));
    }

    @Test
    public void anOrdinalPastTheEndIsNoMember() {
        // A list of the first two constants: BLUE's ordinal 2 is past its end, so BLUE is reported
        // absent.
        EnumEntries<Color> some = EnumEntriesKt.enumEntries(new Color[] {Color.RED, Color.GREEN});
        assertFalse(some.contains(Color.BLUE));
        assertEquals(-1, some.lastIndexOf(Color.BLUE));
    }

    @Test
    public void aNullArrayFails() {
        assertThrows(NullPointerException.class, () -> EnumEntriesKt.enumEntries((Color[]) null));
    }
}
