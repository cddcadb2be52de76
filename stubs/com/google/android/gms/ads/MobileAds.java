// Stand-in for the Google Mobile Ads SDK entry point: initialises at once (listener on the main looper) and records settings, debug menus and web views for tests.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class MobileAds {
    public interface OnInitializationCompleteListener {
        void a(f4.b_2 status);
    }

    /** The global request configuration. */
    public static final class RequestConfiguration {
        public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
        private final int tagForChildDirectedTreatment;

        private RequestConfiguration(int tagForChildDirectedTreatment) {
            this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        }

        public int getTagForChildDirectedTreatment() {
            return tagForChildDirectedTreatment;
        }

        /** toBuilder */
        public Builder f() {
            return new Builder().d(tagForChildDirectedTreatment);
        }

        public static final class Builder {
            private int tagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;

            /** setTagForChildDirectedTreatment */
            public Builder d(int tag) {
                tagForChildDirectedTreatment = tag;
                return this;
            }

            /** build */
            public RequestConfiguration a() {
                return new RequestConfiguration(tagForChildDirectedTreatment);
            }
        }
    }

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().a();
    private static boolean initialized;
    private static float appVolume = 1.0f;
    private static boolean appMuted;
    private static final List<String> debugMenuCalls = new ArrayList<>();
    private static final List<WebView> webViews = new ArrayList<>();

    private MobileAds() {
    }

    /** initialize */
    public static void b(Context context, OnInitializationCompleteListener listener) {
        synchronized (MobileAds.class) {
            initialized = true;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new f4.b_2()));
    }

    public static synchronized void setAppVolume(float volume) {
        if (volume < 0.0f || volume > 1.0f) throw new IllegalArgumentException("The app volume must be a value between 0 and 1 inclusive.");
        appVolume = volume;
    }

    /** setAppMuted */
    public static synchronized void e(boolean muted) {
        appMuted = muted;
    }

    /** getRequestConfiguration (test hook too) */
    public static synchronized RequestConfiguration a() {
        return requestConfiguration;
    }

    /** setRequestConfiguration */
    public static synchronized void g(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static synchronized void openDebugMenu(Context context, String adUnitId) {
        debugMenuCalls.add(adUnitId);
    }

    public static synchronized void registerWebView(WebView webView) {
        webViews.add(webView);
    }

    /** Test hook: whether b(...) ran. */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** Test hook: the volume set with setAppVolume (1 until set). */
    public static synchronized float appVolume() {
        return appVolume;
    }

    /** Test hook: whether e(true) muted the ads. */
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

    /** Test hook: forgets everything, including the loads and shows of m4.a_2. */
    public static synchronized void reset() {
        requestConfiguration = new RequestConfiguration.Builder().a();
        initialized = false;
        appVolume = 1.0f;
        appMuted = false;
        debugMenuCalls.clear();
        webViews.clear();
        m4.a_2.reset();
    }
}
