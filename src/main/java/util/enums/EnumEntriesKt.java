package util.enums;

import checks.Preconditions;

public abstract class EnumEntriesKt {
    /**
     * The array is wrapped as is, not copied. A null array fails the check.
     */
    public static final <T extends Enum<T>> EnumEntries<T> enumEntries(T[] entries) {
        Preconditions.checkNotNull(entries, "entries");
        return new EnumEntriesList(entries);
    }
}
