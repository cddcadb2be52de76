/*
 * Maps long keys to objects with two parallel arrays kept sorted by key, so lookups are binary
 * searches and iteration by index follows key order. Removing a key only marks its value slot with
 * a shared sentinel and flags pending compaction. gc() squeezes those slots out later: before size
 * or index-based reads, and when put runs out of room. Index-based methods assume compaction has
 * run, while lookups by key skip marked slots without compacting.
 */
package collections;

public class LongSparseArray implements Cloneable {
    // Marks a removed slot until gc() compacts the arrays
    private static final Object DELETED = new Object();
    /**
     * True while marked slots may exist below size.
     */
    private boolean gcPending = false;
    private long[] keys;
    /**
     * Number of used slots, counting marked ones until gc runs.
     */
    private int size;
    private Object[] values;

    public LongSparseArray() {
        this(10);
    }

    public LongSparseArray(int initialCapacity) {
        // Zero capacity shares the empty arrays from ContainerHelpers; the first put replaces them
        // with new arrays.
        if (initialCapacity == 0) {
            this.keys = ContainerHelpers.EMPTY_LONGS;
            this.values = ContainerHelpers.EMPTY_OBJECTS;
            return;
        }
        int idealLongArraySize = ContainerHelpers.idealLongArraySize(initialCapacity);
        this.keys = new long[idealLongArraySize];
        this.values = new Object[idealLongArraySize];
    }

    /**
     * Stable in-place compaction: values [a, DELETED, c] with size 3 become [a, c] with size 2,
     * and keys move with their values. Vacated value slots are nulled so they hold no references;
     * stale keys are left behind.
     */
    private void gc() {
        int count = this.size;
        long[] keyArray = this.keys;
        Object[] valueArray = this.values;
        int target = 0;
        for (int index = 0; index < count; index++) {
            Object value = valueArray[index];
            if (value != DELETED) {
                if (index != target) {
                    keyArray[target] = keyArray[index];
                    valueArray[target] = value;
                    valueArray[index] = null;
                }
                target++;
            }
        }
        this.gcPending = false;
        this.size = target;
    }

    /**
     * Keys are left as they are because size 0 puts them out of range; the arrays keep their
     * capacity.
     */
    public void clear() {
        int count = this.size;
        Object[] valueArray = this.values;
        for (int index = 0; index < count; index++) {
            valueArray[index] = null;
        }
        this.size = 0;
        this.gcPending = false;
    }

    /**
     * Cloning the arrays gives the copy its own key and value storage, but the value objects
     * themselves are shared.
     */
    @Override
    public LongSparseArray clone() {
        try {
            LongSparseArray longSparseArray = (LongSparseArray) super.clone();
            longSparseArray.keys = (long[]) this.keys.clone();
            longSparseArray.values = (Object[]) this.values.clone();
            return longSparseArray;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError(exception);
        }
    }

    /**
     * A null result means either an absent key or a stored null.
     */
    public Object get(long key) {
        return getOrDefault(key, null);
    }

    /**
     * The slot keeps its key so the array stays sorted for binary search; nothing is compacted
     * here.
     */
    public void delete(long key) {
        int index = ContainerHelpers.binarySearch(this.keys, this.size, key);
        if (index < 0) {
            return;
        }
        Object[] valueArray = this.values;
        Object value = valueArray[index];
        Object deleted = DELETED;
        if (value != deleted) {
            valueArray[index] = deleted;
            this.gcPending = true;
        }
    }

    /**
     * Compacts first so the returned index matches keyAt and valueAt; a negative result means the
     * key is absent.
     */
    public int indexOfKey(long key) {
        if (this.gcPending) {
            gc();
        }
        return ContainerHelpers.binarySearch(this.keys, this.size, key);
    }

    public long keyAt(int idx) {
        if (gcPending) {
            gc();
        }
        return keys[idx];
    }

    public void put(long key, Object value) {
        // A non-negative search result means the key exists and its value is replaced; a negative
        // one is the bitwise complement of the insertion point.
        int index = ContainerHelpers.binarySearch(this.keys, this.size, key);
        if (index >= 0) {
            this.values[index] = value;
            return;
        }
        int insertAt = ~index;
        int count = this.size;
        // A marked slot at the insertion point is reused without shifting: with keys [1, 5, 9] and
        // 5 removed, put(4) gets insertion point 1, that slot holds DELETED, and 4 fits there
        // since 1 < 4 < 9.
        if (insertAt < count) {
            Object[] valueArray = this.values;
            if (valueArray[insertAt] == DELETED) {
                this.keys[insertAt] = key;
                valueArray[insertAt] = value;
                return;
            }
        }
        // When the arrays are full and marks are pending, compaction may free room without
        // growing; indices have moved, so the insertion point is searched again.
        if (this.gcPending && count >= this.keys.length) {
            gc();
            insertAt = ~ContainerHelpers.binarySearch(this.keys, this.size, key);
        }
        // Grows to the ideal size for one more entry, copying everything.
        if (this.size >= this.keys.length) {
            int idealLongArraySize = ContainerHelpers.idealLongArraySize(this.size + 1);
            long[] newKeys = new long[idealLongArraySize];
            Object[] newValues = new Object[idealLongArraySize];
            long[] oldKeys = this.keys;
            System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
            Object[] oldValues = this.values;
            System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
            this.keys = newKeys;
            this.values = newValues;
        }
        // Shifts the tail one slot right to open the insertion point.
        int moveCount = this.size - insertAt;
        if (moveCount != 0) {
            long[] keyArray = this.keys;
            int shiftedIndex = insertAt + 1;
            System.arraycopy(keyArray, insertAt, keyArray, shiftedIndex, moveCount);
            Object[] valueArray = this.values;
            System.arraycopy(valueArray, insertAt, valueArray, shiftedIndex, this.size - insertAt);
        }
        this.keys[insertAt] = key;
        this.values[insertAt] = value;
        this.size++;
    }

    /**
     * Marks without compacting, so indices read before a series of removeAt calls stay valid until
     * the next compacting call.
     */
    public void removeAt(int idx) {
        Object[] valueArray = this.values;
        Object value = valueArray[idx];
        Object deleted = DELETED;
        if (value != deleted) {
            valueArray[idx] = deleted;
            this.gcPending = true;
        }
    }

    /**
     * Compacts so the count excludes removed entries.
     */
    public int size() {
        if (this.gcPending) {
            gc();
        }
        return this.size;
    }

    public Object valueAt(int idx) {
        if (gcPending) {
            gc();
        }
        return values[idx];
    }

    @Override
    public String toString() {
        // size() compacts up front, so keyAt and valueAt read the arrays directly; 28 characters
        // per entry is only an initial capacity guess.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder builder = new StringBuilder(this.size * 28);
        builder.append('{');
        for (int index = 0; index < this.size; index++) {
            if (index > 0) {
                builder.append(", ");
            }
            builder.append(keyAt(index));
            builder.append('=');
            Object value = valueAt(index);
            // A map that contains itself prints a placeholder instead of recursing.
            if (value != this) {
                builder.append(value);
            } else {
                builder.append("(this Map)");
            }
        }
        builder.append('}');
        return builder.toString();
    }

    /**
     * Searches without compacting; a marked slot still holds its key, so it is found and answered
     * with the default.
     */
    public Object getOrDefault(long key, Object defaultValue) {
        int index = ContainerHelpers.binarySearch(this.keys, this.size, key);
        if (index < 0) {
            return defaultValue;
        }
        Object value = this.values[index];
        return value == DELETED ? defaultValue : value;
    }
}
