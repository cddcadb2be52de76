/*
 * Wraps the Firebase Remote Config singleton. The constructor sets the fetch interval and XML
 * defaults, activates stored values, starts a fetch, and activates again whenever an update is
 * pushed. The getters then read the active values, turning the two JSON strings into AdConfig and
 * AppUpdaterConfig with one shared Gson instance.
 */
package org.evbevex.firebaseRemoteConfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.gson.Gson;

import org.evbevex.web.R;

import remoteconfig.ConfigUpdate;
import remoteconfig.ConfigUpdateListener;
import remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseRemoteConfigWrapper {
    private static final String TAG = "FirebaseRemoteCfgWrapper";
    private final FirebaseRemoteConfig firebaseRemoteConfig;
    private static final long FETCH_INTERVAL = 43200;
    private final Gson gson;

    private static final String AD_CONFIG_KEY = "android_adconfig";
    private static final String NOTIFICATION_BADGE_VARIANT_KEY = "notification_badge_variant";
    private static final String APP_UPDATER_CONFIG_KEY = "android_app_updater";

    public FirebaseRemoteConfigWrapper() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.SettingsBuilder()
                .setMinimumFetchInterval(FETCH_INTERVAL)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // activate() runs before fetch() and neither call is awaited, so values fetched here
        // become active only on a later activate(), such as the update listener's or the next
        // construction.
        firebaseRemoteConfig.activate();
        firebaseRemoteConfig.fetch();
        // On every pushed update, the same activate() call as in setup runs again.
        firebaseRemoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onError(FirebaseRemoteConfigException error) {
            }

            @Override
            public void onUpdate(ConfigUpdate configUpdate) {
                firebaseRemoteConfig.activate();
            }
        });
        gson = new Gson();
    }

    public AdConfig getAdConfig() {
        String adConfigJson = firebaseRemoteConfig.getString(AD_CONFIG_KEY);
        // Gson returns null for empty input, so callers get null when the key has neither a
        // fetched nor a default value.
        return gson.fromJson(adConfigJson, AdConfig.class);
    }

    public AppUpdaterConfig getAppUpdaterConfig() {
        String appUpdaterConfigJson = firebaseRemoteConfig.getString(APP_UPDATER_CONFIG_KEY);
        return gson.fromJson(appUpdaterConfigJson, AppUpdaterConfig.class);
    }

    public double getNotificationBadgeVariant() {
        // Remote Config returns 0 for a missing key; the messaging service acts only on the values
        // 1 and 2.
        return firebaseRemoteConfig.getDouble(NOTIFICATION_BADGE_VARIANT_KEY);
    }

}
