// Stand-in for Play's AppUpdateInfo: what the store reports about an update (availability, staleness, priority, allowed flow types).
package b6;

import java.util.Arrays;

public class a_2 {
    private final int availability;
    private final Integer stalenessDays;
    private final int priority;
    private final int[] allowedTypes;

    public a_2(int availability, Integer stalenessDays, int priority, int... allowedTypes) {
        this.availability = availability;
        this.stalenessDays = stalenessDays;
        this.priority = priority;
        this.allowedTypes = allowedTypes.clone();
    }

    /** clientVersionStalenessDays, null when unknown */
    public Integer a() { return stalenessDays; }

    /** isUpdateTypeAllowed */
    public boolean b(int type) {
        return Arrays.stream(allowedTypes).anyMatch(t -> t == type);
    }

    /** updateAvailability */
    public int d() { return availability; }

    /** updatePriority */
    public int e() { return priority; }
}
