/*
 * Exercises a map from long keys to values that keeps its keys sorted by index and answers a
 * missing key with the bitwise complement of its insertion point. Deleted entries are dropped
 * lazily, on the next indexed access or on an insert into a full array. Small initial capacities
 * force both the growth path and the compaction path.
 */
package collections;

import static org.junit.Assert.*;

import org.junit.Test;

public class LongSparseArrayTest {
    @Test
    public void putKeepsKeysSortedAndGrows() {
        LongSparseArray array = new LongSparseArray(2);
        for (long key : new long[] {30, 10, 50, 20, 40}) {
            array.put(key, "v" + key);
        }
        // Putting an existing key replaces its value without adding an entry, so size stays 5.
        array.put(10, "ten");
        assertEquals(5, array.size());
        assertEquals("ten", array.get(10));
        assertEquals("none", array.getOrDefault(99, "none"));
        assertEquals(2, array.indexOfKey(30));
        // 25 falls between 20 at index 1 and 30 at index 2, so the insertion point is 2 and ~2 (=
        // -3) is returned.
        assertEquals(~2, array.indexOfKey(25));
        assertEquals(50, array.keyAt(4));
        assertEquals("v50", array.valueAt(4));
    }

    @Test
    public void deletedSlotsAreCompactedOnTheNextIndexedRead() {
        LongSparseArray array = new LongSparseArray(2);
        array.put(1, "a");
        array.put(2, "b");
        array.delete(1);
        // Deleting an absent key changes nothing.
        array.delete(99);
        assertEquals("none", array.getOrDefault(1, "none"));
        array.put(3, "c"); // full: compacts instead of growing
        assertEquals("{2=b, 3=c}", array.toString());
        array.removeAt(0);
        assertEquals(3, array.keyAt(0));
    }

    @Test
    public void clearCloneAndSelfReference() {
        LongSparseArray array = new LongSparseArray();
        assertEquals("{}", array.toString());
        array.put(2, "b");
        // Storing the map in itself must not recurse in toString; it prints (this Map) instead.
        array.put(1, array);
        // The clone is independent: adding to it leaves the original at two entries, and clearing
        // the original leaves the clone with three.
        LongSparseArray copy = array.clone();
        copy.put(3, "c");
        assertEquals("{1=(this Map), 2=b}", array.toString());
        array.clear();
        assertEquals("{}", array.toString());
        assertEquals(3, copy.size());
    }
}
