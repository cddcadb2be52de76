// Stand-in for Firebase Crashlytics: one instance per application that keeps the custom keys set for crash reports.
package com.google.firebase.crashlytics;

import android.app.ActivityThread;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private final Application app;
    private final Map<String, String> customKeys = new HashMap<>();

    private FirebaseCrashlytics(Application app) {
        this.app = app;
    }

    /** The instance of the running application; a new application (as in each Robolectric test) gets a fresh one. */
    public static synchronized FirebaseCrashlytics getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) instance = new FirebaseCrashlytics(app);
        return instance;
    }

    public synchronized void setCustomKey(String key, String value) {
        // Keeps every key and full value, while real Crashlytics keeps at most 64 keys and cuts
        // long values.
        customKeys.put(key, value);
    }

    /** Test hook: the custom keys set so far. */
    public synchronized Map<String, String> getCustomKeys() {
        return new HashMap<>(customKeys);
    }

    /** Test hook: the current instance forgets its keys (each new application starts fresh anyway). */
    public static synchronized void reset() {
        if (instance == null) return;
        synchronized (instance) {
            instance.customKeys.clear();
        }
    }
}
