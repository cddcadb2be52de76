// Stand-in for Play's AppUpdateInfo: what the store reports about an update (availability, staleness, priority, allowed flow types).
package com.google.android.play.core.appupdate;

import java.util.Arrays;

public class AppUpdateInfo {
    private final int availability;
    private final Integer stalenessDays;
    private final int priority;
    private final int[] allowedTypes;

    /**
     * Public so tests can build one, while the real class has no public constructor and comes only
     * from the library.
     */
    public AppUpdateInfo(int availability, Integer stalenessDays, int priority, int... allowedTypes) {
        this.availability = availability;
        this.stalenessDays = stalenessDays;
        this.priority = priority;
        this.allowedTypes = allowedTypes.clone();
    }

    /** null when unknown */
    public Integer clientVersionStalenessDays() { return stalenessDays; }

    public boolean isUpdateTypeAllowed(int type) {
        return Arrays.stream(allowedTypes).anyMatch(t -> t == type);
    }

    public int updateAvailability() { return availability; }

    public int updatePriority() { return priority; }
}
