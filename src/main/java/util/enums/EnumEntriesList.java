package util.enums;

import java.io.Serializable;

import collections.ArrayOps;

import collections.ListBase;

import checks.Preconditions;

/**
 * Read-only list over an enum's entries array. Lookups assume each constant sits at its own
 * ordinal, so membership and index are constant-time.
 */
final class EnumEntriesList<T extends Enum<T>> extends ListBase<T> implements EnumEntries<T>, Serializable {
    private final T[] entries;

    public EnumEntriesList(T[] entries) {
        super();
        Preconditions.checkNotNull(entries, "entries");
        this.entries = entries;
    }

    @Override
    public final boolean contains(Object o) {
        if (!(o instanceof Enum)) {
            return false;
        }
        return containsEntry((T) o);
    }

    @Override
    public int getSize() {
        return this.entries.length;
    }

    public boolean containsEntry(T element) {
        Preconditions.checkNotNull(element, "element");
        // Matches only when the slot at the element's ordinal holds that same instance. An ordinal
        // past the end gives no match.
        return ((Enum) ArrayOps.getOrNull(this.entries, element.ordinal())) == element;
    }

    @Override
    public final int indexOf(Object o) {
        if (!(o instanceof Enum)) {
            return -1;
        }
        return indexOfEntry((T) o);
    }

    @Override
    public T get(int i) {
        ListBase.Companion.checkElementIndex(i, this.entries.length);
        return this.entries[i];
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (!(o instanceof Enum)) {
            return -1;
        }
        return lastIndexOfEntry((T) o);
    }

    public int indexOfEntry(T element) {
        Preconditions.checkNotNull(element, "element");
        int ordinal = element.ordinal();
        return ((Enum) ArrayOps.getOrNull(this.entries, ordinal)) == element ? ordinal : -1;
    }

    public int lastIndexOfEntry(T element) {
        Preconditions.checkNotNull(element, "element");
        // Enum constants are unique in the array, so the last index always equals the first.
        return indexOf(element);
    }
}
