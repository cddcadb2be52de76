/*
 * Holds two constants for semaphore segments and exposes them through package-private accessors:
 * the slot count of one segment and the shared Symbol stored in cancelled slots.
 */
package concurrent.semaphore;

import kotlinx.coroutines.internal.Symbol;

/**
 * Sizes and markers shared by the semaphore's segments.
 */
final class SemaphoreConfig {
    /**
     * Each segment holds this many slots.
     */
    private static final int SLOTS_PER_SEGMENT = 16;
    private static final Symbol CLOSED = new Symbol("CANCELLED");

    private SemaphoreConfig() {
    }

    static int slotsPerSegment() {
        return SLOTS_PER_SEGMENT;
    }

    /**
     * The one marker every cancelled slot holds, so a slot can be tested by identity.
     */
    static Symbol closedMarker() {
        return CLOSED;
    }
}
