// Stand-in for the Google Mobile Ads SDK's InterstitialAd: loads arrive on the main looper as from a network; records loads and shows for tests.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd {
    /** A load the app asked for: the ad unit and the request it sent. */
    public record Load(String adUnitId, AdRequest request) {}

    private static final List<Load> loads = new ArrayList<>();
    private static int shown;
    private static int failuresLeft;

    private InterstitialAd() {
    }

    /** Delivers a new ad, or a failure while a test asked for them, on the main looper. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        boolean fail;
        synchronized (InterstitialAd.class) {
            loads.add(new Load(adUnitId, request));
            fail = failuresLeft > 0;
            if (fail) failuresLeft--;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) callback.onAdFailedToLoad(new LoadAdError("No fill."));
            else callback.onAdLoaded(new InterstitialAd());
        });
    }

    /**
     * Only counts the call; no ad appears and no full-screen content callback runs, unlike the
     * real ad.
     */
    public void show(Activity activity) {
        synchronized (InterstitialAd.class) {
            shown++;
        }
    }

    /** Test hook: every load requested so far, oldest first. */
    public static synchronized List<Load> loads() {
        return new ArrayList<>(loads);
    }

    /** Test hook: how many ads were shown. */
    public static synchronized int shownCount() {
        return shown;
    }

    /** Test hook: the next n loads fail. */
    public static synchronized void failNextLoads(int n) {
        failuresLeft = n;
    }

    /** Test hook: forgets loads, shows and pending failures. */
    public static synchronized void reset() {
        loads.clear();
        shown = 0;
        failuresLeft = 0;
    }
}
