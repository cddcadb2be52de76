// Stand-in for the Google Mobile Ads SDK entry point: initialises at once (listener on the main looper) and records settings, debug menus and web views for tests.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean initialized;
    private static float appVolume = 1.0f;
    private static boolean appMuted;
    private static final List<String> debugMenuCalls = new ArrayList<>();
    private static final List<WebView> webViews = new ArrayList<>();

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        synchronized (MobileAds.class) {
            initialized = true;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static synchronized void setAppVolume(float volume) {
        if (volume < 0.0f || volume > 1.0f) throw new IllegalArgumentException("The app volume must be a value between 0 and 1 inclusive.");
        appVolume = volume;
    }

    public static synchronized void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    /** Test hook too. */
    public static synchronized RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static synchronized void openDebugMenu(Context context, String adUnitId) {
        // Only records the id; no menu opens, unlike the SDK.
        debugMenuCalls.add(adUnitId);
    }

    public static synchronized void registerWebView(WebView webView) {
        // Only records the view; the SDK's setup of the view is not done.
        webViews.add(webView);
    }

    /** Test hook: whether initialize(...) ran. */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** Test hook: the volume set with setAppVolume (1 until set). */
    public static synchronized float appVolume() {
        return appVolume;
    }

    /** Test hook: whether setAppMuted(true) muted the ads. */
    public static synchronized boolean appMuted() {
        return appMuted;
    }

    /** Test hook: the ad unit ids openDebugMenu was called with, oldest first. */
    public static synchronized List<String> debugMenuCalls() {
        return new ArrayList<>(debugMenuCalls);
    }

    /** Test hook: the web views registered, oldest first. */
    public static synchronized List<WebView> registeredWebViews() {
        return new ArrayList<>(webViews);
    }

    /** Test hook: forgets everything, including the loads and shows of InterstitialAd. */
    public static synchronized void reset() {
        requestConfiguration = new RequestConfiguration.Builder().build();
        initialized = false;
        appVolume = 1.0f;
        appMuted = false;
        debugMenuCalls.clear();
        webViews.clear();
        InterstitialAd.reset();
    }
}
