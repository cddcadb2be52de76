// Stand-in for Firebase Remote Config and its server: values a test publishes are fetched, then activated; a publish reaches the update listeners.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import remoteconfig.ConfigUpdate;
import remoteconfig.ConfigUpdateListener;
import remoteconfig.FirebaseRemoteConfigSettings;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Application app;
    private final Map<String, String> published = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private final List<ConfigUpdateListener> listeners = new ArrayList<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig(Application app) {
        this.app = app;
    }

    /** The instance of the running application; a new application (as in each Robolectric test) gets a fresh one with nothing published. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) instance = new FirebaseRemoteConfig(app);
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        // Kept but never read: fetch ignores the minimum fetch interval that the real SDK enforces
        // from these settings.
        settings = Objects.requireNonNull(configSettings);
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with the map of an XML resource: <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>. */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        Map<String, String> map = new HashMap<>();
        try (XmlResourceParser parser = app.getResources().getXml(xmlResId)) {
            String key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("key")) key = parser.nextText();
                else if (event == XmlPullParser.START_TAG && parser.getName().equals("value")) value = parser.nextText();
                else if (event == XmlPullParser.END_TAG && parser.getName().equals("entry")) {
                    if (key != null && value != null) map.put(key, value);
                    key = value = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(new FirebaseRemoteConfigException("Could not read the defaults resource", e));
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(map);
        }
        return Tasks.forResult(null);
    }

    /** The fetched values become active; the task's result says whether anything changed. */
    public synchronized Task<Boolean> activate() {
        // Compares values, not fetches: a new fetch with the same values gives false here, while
        // the real activate reports true for any fetch not yet activated.
        boolean changed = !active.equals(fetched);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    /** Copies what is published into the fetched values. */
    public synchronized Task<Void> fetch() {
        // Never throttled or failing, unlike a real fetch, which may serve cached values or fail.
        fetched.clear();
        fetched.putAll(published);
        return Tasks.forResult(null);
    }

    /**
     * Returns nothing, while the real method returns a registration that can remove the listener.
     */
    public synchronized void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        listeners.add(Objects.requireNonNull(listener));
    }

    /** The active value, else the default, else "". */
    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) value = defaults.get(key);
        return value == null ? "" : value;
    }

    /** The value as a number, 0 when it is not one. */
    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Test hook: publishes values (merged into what was published before) for the running application.
     * When keys changed and listeners are registered, they are fetched and each listener gets onUpdate with the changed keys.
     */
    public static void publish(Map<String, String> values) {
        FirebaseRemoteConfig config = getInstance();
        Set<String> changed = new HashSet<>();
        List<ConfigUpdateListener> targets;
        synchronized (config) {
            config.published.putAll(values);
            Set<String> keys = new HashSet<>(config.published.keySet());
            keys.addAll(config.fetched.keySet());
            for (String key : keys) {
                if (!Objects.equals(config.published.get(key), config.fetched.get(key))) changed.add(key);
            }
            if (changed.isEmpty() || config.listeners.isEmpty()) return;
            config.fetch();
            targets = new ArrayList<>(config.listeners);
        }
        for (ConfigUpdateListener listener : targets) listener.onUpdate(ConfigUpdate.create(changed));
    }

    /** Test hook: the running application's stand-in forgets what was published, fetched and activated (defaults and listeners stay). */
    public static void reset() {
        FirebaseRemoteConfig config = getInstance();
        synchronized (config) {
            config.published.clear();
            config.fetched.clear();
            config.active.clear();
        }
    }
}
