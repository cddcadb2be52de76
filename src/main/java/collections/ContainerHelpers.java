/*
 * Static helpers for containers that keep sorted long keys in an array of which only the first
 * size slots are used. binarySearch finds a key or its insertion point in that prefix.
 * idealLongArraySize picks a grown capacity, and the empty arrays serve as zero-length starting
 * values.
 */
package collections;

/**
 * Shared pieces of the sparse containers: empty arrays and a binary search over the used part of
 * a sorted key array.
 */
public final class ContainerHelpers {
    public static final long[] EMPTY_LONGS = new long[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    private ContainerHelpers() {
    }

    /**
     * Rounds a capacity up so that the array's bytes plus its header fill a power of two.
     */
    public static int idealLongArraySize(int need) {
        // Tries 16, 32, 64 and so on up to 2^31 bytes, minus a 12-byte header, and takes the first
        // that holds need longs. For example, need 5 is 40 bytes: 4 and 20 fail, 52 fits, so the
        // result is 52 / 8 = 6. need 0 returns 0.
        int bytes = need * 8;
        for (int shift = 4; shift < 32; shift++) {
            if (bytes <= (1 << shift) - 12) {
                return ((1 << shift) - 12) / 8;
            }
        }
        // Returned unchanged when no power of two up to 2^31 fits.
        return need;
    }

    /**
     * Searches the first size keys, which are sorted. Returns the key's index, or the bitwise
     * complement of the index where it would be inserted.
     */
    public static int binarySearch(long[] array, int size, long value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift halves lo + hi even when the sum overflows int.
            int mid = (lo + hi) >>> 1;
            long midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // Given keys {2, 5, 9}, size 3 and value 7, lo ends at 2, so the result is ~2 = -3. A
        // caller gets the insertion index back with ~result. With size 0 the result is -1. Among
        // duplicate keys, any one matching index may be returned.
        return ~lo;
    }
}
