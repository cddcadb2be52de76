/*
 * Loads, queues and shows full-screen interstitial ads, gated by remote config, user consent, two
 * app preferences, a route blocklist and impression or time thresholds. The constructor and each
 * public entry point call ensureInitialized, which applies the remote config and checks consent
 * before starting the Mobile Ads SDK; the SDK's init callback starts the first preload. tryLoadAd
 * fills a bounded queue of timestamped ads one load at a time, retrying failures with growing
 * delays. showAdForRoute drops expired ads, shows the oldest queued ad when every gate passes,
 * moves the thresholds forward and asks for another load.
 */
package org.evbevex.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import app.consent.ConsentListener;
import app.consent.ConsentManager;

import org.evbevex.firebaseRemoteConfig.AdConfig;
import org.evbevex.firebaseRemoteConfig.FirebaseRemoteConfigWrapper;
import org.evbevex.web.ApplicationStart;

public class InterstitialAdWrapper implements ConsentListener {

    private List<String> routeBlocklist;
    private String adUnitId;
    private List<Pattern> compiledRoutes;
    private final Activity activity;
    private final ApplicationStart app;
    /**
     * Impression count at which the next ad may show; it is absolute and compared with
     * app.getImpressionCount().
     */
    private int nextAdCount;
    /**
     * Time-since-start value at which the next ad may show, in the same unit as
     * app.getTimeSinceStart().
     */
    private int nextAdTime;
    private HashMap<String, String> customTargeting;
    /**
     * Holds the minimum impressions and minimum time, and the operator that joins them: "OR" or
     * anything else, which means both.
     */
    private AdConfig.FrequencyRules frequencyRules;

    private final ConsentManager consentManager; // gets checked before an ad gets loaded and shown!
    /**
     * True while a load is in flight; it blocks further non-forced loads and stays true after a
     * failure until the retry runs.
     */
    private boolean loading = false;
    /**
     * Set once SDK initialization has been started; onConsentChanged resets it so that the next
     * entry point starts initialization again.
     */
    private boolean initialized = false;
    private int maxQueueSize;
    private long queueMaxAgeMillis;
    private long retryDelayMillis;
    private long maxRetryDelayMillis;
    private double retryBackoffFactor;
    private AdConfig.ConsentSettings consentSettings;
    private final FirebaseRemoteConfigWrapper remoteConfig;

    /**
     * Pairs a loaded ad with its load time in epoch milliseconds so that removeExpiredAds can age
     * it out.
     */
    private static class QueuedAd {
        InterstitialAd ad;
        long timestamp;

        QueuedAd(InterstitialAd ad, long timestamp) {
            this.ad = ad;
            this.timestamp = timestamp;
        }
    }

    /**
     * FIFO of preloaded ads; each ad is appended with the current time, so the head is the oldest.
     */
    private final Queue<QueuedAd> adQueue;

    public InterstitialAdWrapper(Activity activity, FirebaseRemoteConfigWrapper remoteConfig, ConsentManager consentManager) {
        this.activity = activity;
        // The cast requires the activity's Application to be ApplicationStart, which supplies the
        // impression count and the time since start.
        app = (ApplicationStart) activity.getApplication();
        adQueue = new LinkedList<>();

        this.consentManager = consentManager;
        this.remoteConfig = remoteConfig;
        // Initialization fails here when no config or consent exists yet; adUnitId then stays
        // null, and later calls try again.
        ensureInitialized();
        Log.d("InterstitialAdWrapper", "InterstitialAdWrapper created, with adUnitId: " + adUnitId);
    }

    private void updateThresholds() {
        // Thresholds count from now: with 12 impressions and minImpressions 5, the next ad waits
        // until 17 impressions.
        nextAdCount = app.getImpressionCount() + frequencyRules.getMinImpressions();
        nextAdTime = app.getTimeSinceStart() + frequencyRules.getMinTimeSinceStart();
        Log.d("InterstitialAdWrapper", "Next Full:" + nextAdCount + "," + nextAdTime);
    }

    private boolean areAdsEnabled() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Both preferences default to false, so full-screen ads stay off until both are set to
        // true.
        return sp.getBoolean("enableAdverts", false) && sp.getBoolean("enableAdFullscreen", false);
    }

    // Returns true if the given ad counter and time satisfy the thresholds.
    private boolean checkThresholds(int adCounter, long adTime) {
        // With OR, either limit is enough; otherwise both must be reached. Example: with
        // nextAdCount 17 and nextAdTime 300, a counter of 16 and a time of 400 give true for OR
        // and false otherwise.
        if (frequencyRules.getOperator().equals("OR")) {
            return !(adCounter < nextAdCount && adTime < nextAdTime);
        } else {
            return !(adCounter < nextAdCount || adTime < nextAdTime);
        }
    }

    // Returns true if the current ad counter and time satisfy the thresholds.
    private boolean isThresholdReached() {
        return checkThresholds(app.getImpressionCount(), app.getTimeSinceStart());
    }

    private AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Without parsed targeting, the request carries no custom keys.
        if (this.customTargeting != null) {
            Log.d("InterstitialAdWrapper", "Setting custom targeting for ad request." + customTargeting.toString());
            for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }

            // adjust the global request configuration for minors
            if (customTargeting.containsKey("userIsMinor") && customTargeting.get("userIsMinor").equals("1"))
                MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .build());
        }
        // The child-directed tag above is set on the global MobileAds configuration, so it also
        // applies to all later requests; nothing here turns it off.
        return builder.build();
    }

    private void compileRoutePatterns(List<String> values) {
        // Compiles the patterns; a missing list blocks no route, and an invalid pattern is skipped.
        if (values == null) values = new ArrayList<>();
        compiledRoutes = values.stream().map(value -> {
            try {
                return Pattern.compile(value);
            } catch (PatternSyntaxException e) {
                Log.e("InterstitialAdWrapper", e.toString());
                return null;
            }
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    private boolean ensureInitialized() {
        // Once the flag is true, later calls do not recheck config or consent; only
        // onConsentChanged clears it.
        if (!initialized)
            return initializeSdk();
        return true;
    }


    // Initialize the SDK if a valid config exists and consent is granted.
    private boolean initializeSdk() {
        // The config is applied first because hasConsent reads the consentSettings it sets, so a
        // rejected config also means no consent.
        if (applyRemoteConfig() && hasConsent()) {
            // Initialization is asynchronous; onSdkInitialized triggers the first load when it
            // finishes, while initialized is already set true below.
            MobileAds.initialize(activity, this::onSdkInitialized);

            // Ads play with the app volume at zero and the app muted.
            MobileAds.setAppVolume(0.0f);

            MobileAds.setAppMuted(true);

            initialized = true;
            return true;
        }

        return false;
    }



    private boolean hasConsent() {
        // Without an applied config, there is no consent.
        if (consentSettings == null)
            return false;

        // Every configured vendor needs vendor consent, and each of its purposes needs purpose
        // consent; an empty vendor list passes.
        for (AdConfig.Vendor vendor : this.consentSettings.getVendors()) {
            Log.d("InterstitialAdWrapper", "Checking consent for vendor: " + vendor.getName() + " (" + vendor.getVendorId() + ") with purposes: " + String.join(", ", vendor.getPurposes()));
            // Check vendor consent
            if (!consentManager.hasVendorConsent(vendor.getVendorId())) {
                Log.d("InterstitialAdWrapper", "Vendor consent not given for " + vendor.getName());
                return false;
            }

            // check purposes for vendor:
            for (String purpose : vendor.getPurposes()) {
                if (!consentManager.hasPurposeConsent(purpose)) {
                    Log.d("InterstitialAdWrapper", "Purpose consent not given for " + purpose);
                    return false;
                }
            }
        }

        return true;
    }


    private boolean isRouteAllowed(String route) {
        try{
            // Patterns compile once per applied config and are cached for later calls.
            if (compiledRoutes == null)
                compileRoutePatterns(this.routeBlocklist);

            for (Pattern pattern : compiledRoutes) {
                // matches() needs the whole route to match the pattern, not just a part of it.
                if (pattern.matcher(route).matches()) {
                    Log.d("InterstitialAdWrapper", "Route disallowed: " + route + " (matches pattern: " + pattern.pattern() + ")");
                    return false;
                }
            }
        } catch (Exception e) {
            // Any failure while compiling or matching counts as a disallowed route.
            Log.e("InterstitialAdWrapper", e.toString());
            return false;
        }

        Log.d("InterstitialAdWrapper", "Route allowed: " + route);
        return true;
    }

    private void onSdkInitialized(InitializationStatus initializationStatus) {
        // The init status is not inspected; a load is attempted either way.
        loadAd();
    }

    private void forceLoadAd() { // reloads ad, even if loading was true before
        // Used by the retry so that the load runs even though loading is still true from the
        // failed attempt.
        tryLoadAd(true);
    }

    private void loadAd() {
        tryLoadAd(false);
    }

    // Load a new ad if conditions allow.
    private void tryLoadAd(boolean force) {
        // Losing either preference or consent discards the preloaded ads and clears the in-flight
        // flag.
        if(!areAdsEnabled() || !hasConsent()) {
            Log.d("InterstitialAdWrapper", "Skipping ad load. Ads enabled: " + areAdsEnabled() + " Consent given: " + hasConsent());
            this.adQueue.clear();
            this.loading = false;
            return;
        }

        removeExpiredAds();
        // With nextAdCount 17, preloading starts at 16, or earlier once the thresholds are reached
        // (with OR, by time alone).
        if (app.getImpressionCount()+1 < nextAdCount && !isThresholdReached()) return; // only preload once the next threshold is about to be reached
        // Stops at the queue limit, or while a load is running unless the load is forced.
        if (adQueue.size() >= maxQueueSize || (loading && !force)) return;

        loading = true;
        Log.d("InterstitialAdWrapper", "Loading a new ad. Queue size before load: " + adQueue.size());

        // The callback runs later; loading stays true until a load succeeds or a retry forces a
        // new one.
        InterstitialAd.load(activity, adUnitId, buildAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("InterstitialAdWrapper", "Ad failed to load: " + loadAdError.getMessage());
                // Retry logic
                scheduleRetry();
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                long timestamp = System.currentTimeMillis();
                adQueue.offer(new QueuedAd(interstitialAd, timestamp));
                Log.d("InterstitialAdWrapper", "Ad loaded and added to queue. Queue size now: " + adQueue.size());
                loading = false;
            }
        });
    }

    // Check if remote config gives a new Config and apply it.
    private boolean applyRemoteConfig() {
        // Reads the config on every call, so the latest remote values replace the applied ones
        // each time.
        AdConfig ads = remoteConfig.getAdConfig();
        if(applyConfig(ads)) {
            return true;
        }

        // nothing to do if no config available
        return false;
    }

    // Remove ads that have exceeded their 'queueMaxAgeMillis'
    private void removeExpiredAds() {
        long now = System.currentTimeMillis();
        // The queue is in load order, so stopping at the first fresh ad is enough. Example: with a
        // max age of 3600000 ms, an ad loaded 3700000 ms ago is removed.
        while (!adQueue.isEmpty() && now - adQueue.peek().timestamp > queueMaxAgeMillis) {
            adQueue.poll();
        }
    }

    private void scheduleRetry() {
        // Logic to retry loading the ad after a delay
        Log.d("InterstitialAdWrapper", "Scheduling next ad load in " + retryDelayMillis + " milliseconds.");
        // The retry runs on the main thread after the current delay.
        new Handler(Looper.getMainLooper()).postDelayed(this::forceLoadAd, retryDelayMillis);
        // The delay then grows: with a 1000 ms start, factor 2 and a 8000 ms maximum, retries wait
        // 1000, 2000, 4000, 8000 and 8000 ms. Only applyConfig sets it back to the minimum.
        retryDelayMillis = Math.min((long) (retryDelayMillis * retryBackoffFactor), maxRetryDelayMillis);
    }

    private boolean applyConfig(AdConfig ads) {
        if(ads == null) return false;
        AdConfig.FullscreenAdConfig fsAds = ads.getFullscreen(); // stop here if no fs-Settings
        if(fsAds == null) return false;

        AdConfig.AdSettings settings = fsAds.getAdSettings();
        AdConfig.ConsentSettings consent = fsAds.getConsentSettings();
        AdConfig.FrequencyRules frequency = fsAds.getFrequencyRules();
        AdConfig.RetryStrategy retryStrategy = settings != null ? settings.getRetryStrategy() : null;
        // A missing section rejects the whole config and leaves the values applied earlier
        // unchanged.
        if (settings == null || consent == null || frequency == null || retryStrategy == null)
            return false;

        // Mandatory settings:
        this.adUnitId = settings.getAdUnitId();
        this.maxQueueSize = settings.getMaxPreloadedAds();
        this.queueMaxAgeMillis = settings.getMaxAdLifetimeMs();
        this.retryDelayMillis = retryStrategy.getMinBackoffMs(); // starting retry delay in milliseconds
        this.maxRetryDelayMillis = retryStrategy.getMaxBackoffMs(); // max retry delay in milliseconds
        this.retryBackoffFactor = retryStrategy.getBackoffMultiplier(); // backoff factor for increasing delay
        this.consentSettings = consent;

        // Optional settings:
        this.routeBlocklist = fsAds.getDisallowedRoutes(); // available from config if defined
        // Clearing the cache makes isRouteAllowed compile the new list on its next call.
        this.compiledRoutes = null; // compiled again from the new list
        this.frequencyRules = fsAds.getFrequencyRules();

        // Set the frequency rules:
        this.nextAdCount = frequencyRules.getMinImpressions();
        this.nextAdTime = frequencyRules.getMinTimeSinceStart();
        return true ; // successful applied config
    }

    public void showAdForRoute(String route) {
        if(!ensureInitialized())
            return; // not initialized (normally means, not yet consent)

        // Expired ads are dropped before the check so that a stale ad is never shown.
        removeExpiredAds();
        // The gates run left to right, so a blocked route stops before the threshold, preference
        // and consent checks.
        if (isRouteAllowed(route) && isThresholdReached() && areAdsEnabled() && hasConsent()
                && !adQueue.isEmpty()) {
            QueuedAd queuedAd = adQueue.poll();
            Objects.requireNonNull(queuedAd);
            InterstitialAd ad = queuedAd.ad;
            if(ad != null) {
                ad.show(activity);
                // The thresholds move only after an ad has actually been shown.
                updateThresholds();
            }
        }

        // A load is requested even when nothing was shown, to keep the queue filled.
        loadAd();

    }

    @Override
    public void onConsentChanged(ConsentManager manager) {
        // Applying the config again picks up consent settings that may have changed remotely.
        if(applyRemoteConfig() && hasConsent()) {
            ensureInitialized(); // nothing happens here if already initialized:
        } else {
            // clear ad-queue; 'loadAd' will not refill it until consent is given.
            this.adQueue.clear();
            this.loading = false;
            // Clearing initialized makes the next public call run initializeSdk again.
            this.initialized = false;
        }
    }

    public void showAd() {
        if(!ensureInitialized()) return;
        // Opens the Mobile Ads debug menu for the configured ad unit instead of showing a queued
        // ad.
        MobileAds.openDebugMenu(activity, adUnitId);
    }

    public void registerWebView(WebView wv) {
        // Registration needs the same gates as loading: a started SDK, both preferences enabled,
        // and consent.
        if(!ensureInitialized() || !areAdsEnabled() || !hasConsent())
            return;
        MobileAds.registerWebView(wv);
    }

    public void parseCustomTargeting(String customTargeting) {
        try {
            // Expects a flat JSON object of string keys and values, such as {"userIsMinor":"1"},
            // which buildAdRequest turns into targeting.
            TypeReference<HashMap<String, String>> typeRef = new TypeReference<HashMap<String,String>>() {};
            this.customTargeting = new ObjectMapper().readValue(customTargeting, typeRef);
        } catch (JsonParseException jpe) {
            Log.e("InterstitialAdWrapper", "Json parsing error: " + jpe.getMessage());
        } catch (JsonMappingException jme) {
            Log.e("InterstitialAdWrapper", "Mapping error in JSON: " + jme.getMessage());
        } catch (IOException ioe) {
            Log.e("InterstitialAdWrapper", "IO error when parsing JSON: " + ioe.getMessage());
        } catch (Throwable t) {
            Log.e("InterstitialAdWrapper", "Could not parse malformed JSON: \"" + customTargeting + "\"");
        }
    }
}
