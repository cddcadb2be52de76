// Stand-in for Firebase Analytics: one instance per application that keeps the events, user properties and consent it was given; events are dropped while collection is off.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    public enum ConsentType { ANALYTICS_STORAGE, AD_STORAGE }

    public enum ConsentStatus { GRANTED, DENIED }

    /** An event that was logged while collection was on. */
    public record Event(String name, Bundle params) {}

    private static FirebaseAnalytics instance;

    private final Context app;
    /**
     * Starts on whatever the manifest says, where the real SDK reads its collection meta-data
     * flag.
     */
    private boolean collectionEnabled = true;
    private final List<Event> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);

    private FirebaseAnalytics(Context app) {
        this.app = app;
    }

    /** The instance of the context's application; a new application (as in each Robolectric test) gets a fresh one. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) instance = new FirebaseAnalytics(app);
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Updates the given consent types; others keep their status. */
    public synchronized void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }

    public synchronized void logEvent(String name, Bundle params) {
        // Any name and any parameters are kept as given, while real Analytics checks names and
        // parameter limits and drops events that break them.
        if (collectionEnabled) events.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) userProperties.remove(name); else userProperties.put(name, value);
    }

    /** Test hook: the events kept, oldest first. */
    public synchronized List<Event> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    /** Test hook: the user properties set. */
    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }

    /** Test hook: the consent status of each type set so far. */
    public synchronized Map<ConsentType, ConsentStatus> getConsent() {
        return new EnumMap<>(consent);
    }

    /** Test hook: whether collection is on (it is until switched off). */
    public synchronized boolean isCollectionEnabled() {
        return collectionEnabled;
    }

    /** Test hook: the current instance forgets what it was given (each new application starts fresh anyway). */
    public static synchronized void reset() {
        if (instance == null) return;
        synchronized (instance) {
            instance.collectionEnabled = true;
            instance.events.clear();
            instance.userProperties.clear();
            instance.consent.clear();
        }
    }
}
