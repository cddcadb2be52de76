/*
 * Runs once per process before any activity. onCreate records the start time, reads the config
 * mode resource and builds the remote config wrapper and analytics tracker. Activities fetch these
 * objects through the getters. The impression counter and start time live as long as the process.
 */
package org.evbevex.web;

import android.app.Application;
import android.os.SystemClock;

import app.consent.AnalyticsTracker;

import org.evbevex.firebaseRemoteConfig.FirebaseRemoteConfigWrapper;

/**
 * The application: creates the remote config and the analytics tracker once per process and counts
 * page impressions for the interstitial thresholds.
 */
public class ApplicationStart extends Application {
    private Config config;
    private FirebaseRemoteConfigWrapper firebaseRemoteConfigWrapper;
    private AnalyticsTracker analyticsTracker;
    /**
     * Taken from the elapsed-realtime clock, which is unaffected by changes to the wall clock.
     */
    private long startTime;
    /**
     * Starts at 0 in each new process and only countImpression raises it.
     */
    private int impressionCount = 0;

    /**
     * Shipped settings; mode 1 turns analytics on.
     */
    public static class Config {
        public int mode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = SystemClock.elapsedRealtime();
        config = new Config();
        // Read from an integer resource, so the mode is fixed by the build.
        config.mode = getResources().getInteger(R.integer.config_mode);
        // The tracker reads the config, so the config exists first.
        firebaseRemoteConfigWrapper = new FirebaseRemoteConfigWrapper();
        analyticsTracker = new AnalyticsTracker(this);
    }

    public Config getConfig() {
        return config;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    public FirebaseRemoteConfigWrapper getFirebaseRemoteConfigWrapper() {
        return firebaseRemoteConfigWrapper;
    }

    public int getImpressionCount() {
        return impressionCount;
    }

    /**
     * Whole seconds since the application started.
     */
    public int getTimeSinceStart() {
        // Integer division drops the fraction, so 61,500 ms elapsed gives 61.
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    /**
     * Counts one page impression.
     */
    public void countImpression() {
        impressionCount++;
    }
}
