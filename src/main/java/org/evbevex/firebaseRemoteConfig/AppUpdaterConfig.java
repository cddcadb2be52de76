/*
 * Holds the app update settings that FirebaseRemoteConfigWrapper.getAppUpdaterConfig parses with
 * Gson from JSON. The field names are the JSON keys, so immediateUpdatePriorityTreshold must match
 * the key exactly as spelled, and missing keys leave false or 0.
 */
package org.evbevex.firebaseRemoteConfig;

public class AppUpdaterConfig {
    private boolean featureEnabled;
    private int askEveryXDays;
    private int daysUntilFlexibleUpdate;
    private int daysUntilImmediateUpdate;
    private int immediateUpdatePriorityTreshold;

    public int getAskEveryXDays() {
        return askEveryXDays;
    }

    public int getDaysUntilFlexibleUpdate() {
        return daysUntilFlexibleUpdate;
    }

    public int getDaysUntilImmediateUpdate() {
        return daysUntilImmediateUpdate;
    }

    public int getImmediateUpdatePriorityTreshold() {
        return immediateUpdatePriorityTreshold;
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }
}
