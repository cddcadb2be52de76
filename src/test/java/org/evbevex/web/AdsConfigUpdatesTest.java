/*
 * Tests the ad, remote config and in-app update behaviour that MainActivity drives from remote
 * config. Ad tests publish an ad config, accept consent, start the activity and switch ads on
 * through the bridge. Each onPageStarted then counts as an impression, and the ad doubles record
 * loads and shows, so preloading, frequency thresholds, disallowed routes, backoff and expiry can
 * be read off their counts. Update tests publish UPDATER, script AppUpdateManager, and then read
 * which flow types were started on start or resume. Impression timing and retries follow the
 * looper clock through idleFor, while ad lifetime and the stored prompt time follow the real
 * clock.
 */
package org.evbevex.web;

import static com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE;
import static com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;
import static com.google.android.play.core.install.model.UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
import static com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.evbevex.firebaseRemoteConfig.FirebaseRemoteConfigWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsConfigUpdatesTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    /**
     * Written with single quotes and converted to double quotes at the end, so values must not
     * contain quotes. Backoff starts at 1000 ms, doubles, and stops at 4000 ms. At most 2 ads are
     * preloaded, and an ad needs 2 impressions, combined with minTimeSinceStart through the
     * operator.
     */
    static String adConfig(String operator, int minSeconds, int lifetimeMs) {
        return ("{'fullscreen':{'adSettings':{'adUnitId':'unit-1','maxAdLifetimeMs':" + lifetimeMs + ",'maxPreloadedAds':2,"
                + "'retryStrategy':{'backoffMultiplier':2,'maxBackoffMs':4000,'minBackoffMs':1000}},"
                + "'consentSettings':{'vendors':[{'name':'G','vendorId':'s1','purposes':['1','2']}]},"
                + "'disallowedRoutes':['.*/settings.*'],'frequencyRules':{'minImpressions':2,"
                + "'minTimeSinceStart':" + minSeconds + ",'operator':'" + operator + "'}}}").replace('\'', '"');
    }

    /**
     * The day thresholds 14 and 90 and the priority threshold 3 decide which update type starts;
     * askEveryXDays 7 spaces out the prompts.
     */
    private static final String UPDATER = "{\"featureEnabled\":true,\"askEveryXDays\":7,\"daysUntilFlexibleUpdate\":14,"
            + "\"daysUntilImmediateUpdate\":90,\"immediateUpdatePriorityTreshold\":3}";

    private WebAppInterface startWithAds(String config) {
        FirebaseRemoteConfig.publish(Map.of("android_adconfig", config));
        AppHarness.acceptConsent();
        activity = AppHarness.start();
        WebAppInterface bridge = AppHarness.bridge(activity);
        // Ads are enabled through the same bridge calls the page makes.
        bridge.ads("true", "true");
        bridge.adsFullscreen("true");
        return bridge;
    }

    private void open(String path) {
        WebView webView = AppHarness.webView(activity);
        // Only onPageStarted is fired, and the disallowedRoutes patterns are matched against this
        // URL built on START_URL.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, MainActivity.START_URL + path, null);
        AppHarness.idle();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock, which runs posted retries and makes time thresholds
        // pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void remoteConfigStartsWithDefaultsAndPublishedValuesBecomeActive() {
        // The application holds the wrapper, so values published later change what this same
        // instance returns.
        FirebaseRemoteConfigWrapper config = ((ApplicationStart) RuntimeEnvironment.getApplication()).getFirebaseRemoteConfigWrapper();
        assertNull(config.getAdConfig().getFullscreen());
        assertFalse(config.getAppUpdaterConfig().isFeatureEnabled());
        assertEquals(90, config.getAppUpdaterConfig().getDaysUntilImmediateUpdate());
        // The badge variant is compared as a floating-point value with delta 0.
        assertEquals(0, config.getNotificationBadgeVariant(), 0);

        FirebaseRemoteConfig.publish(Map.of("notification_badge_variant", "2", "android_app_updater", UPDATER,
                "android_adconfig", adConfig("OR", 0, 60_000)));
        assertEquals(2, config.getNotificationBadgeVariant(), 0);
        assertTrue(config.getAppUpdaterConfig().isFeatureEnabled());
        assertEquals("unit-1", config.getAdConfig().getFullscreen().getAdSettings().getAdUnitId());
    }

    @Test
    public void interstitialsPreloadAndShowOnAllowedRoutesOnceThresholdsAreMet() {
        // With OR, the 3600 s since start is never reached in this test, so only the impression
        // count triggers a show.
        startWithAds(adConfig("OR", 3600, 60_000));
        assertTrue(MobileAds.isInitialized());
        open("/");           // 1 impression: below 2, one ad preloaded
        assertEquals(1, InterstitialAd.loads().size());
        assertEquals(0, InterstitialAd.shownCount());
        open("/team");       // 2: shown, next threshold 4
        assertEquals(1, InterstitialAd.shownCount());
        open("/settings/a"); // 3: preloads
        open("/settings/b"); // 4: reached, but the route is disallowed; preloads a second
        open("/settings/c"); // 5: the queue holds maxPreloadedAds
        assertEquals(1, InterstitialAd.shownCount());
        // The ad loaded at / was used at /team, and the later loads at /settings/a and /settings/b
        // make 3.
        assertEquals(3, InterstitialAd.loads().size());
        open("/news");
        // /news is allowed and past the threshold, so a queued ad is shown.
        assertEquals(2, InterstitialAd.shownCount());
    }

    @Test
    public void noRouteIsBlockedWithoutARouteListOrByAnInvalidPattern() {
        // The first run removes the route list; the second replaces it with the unbalanced pattern
        // "(". In both runs, the second impression, on /settings/a, shows an ad.
        for (String routes : new String[] {"", "\"disallowedRoutes\":[\"(\"],"}) {
            startWithAds(adConfig("OR", 3600, 60_000).replace("\"disallowedRoutes\":[\".*/settings.*\"],", routes));
            open("/");
            open("/settings/a");
        }
        // The show count carries over between the two starts, which gives 2.
        assertEquals(2, InterstitialAd.shownCount());
    }

    @Test
    public void andNeedsBothThresholdsAndExpiredAdsAreDropped() throws InterruptedException {
        // AND with 60 s needs both 2 impressions and a minute since start.
        startWithAds(adConfig("AND", 60, 60_000));
        open("/");
        open("/");           // 2 impressions, but not yet 60 s
        assertEquals(0, InterstitialAd.shownCount());
        idleFor(60_000);
        open("/");
        assertEquals(1, InterstitialAd.shownCount());

        // The new config has a 1 ms lifetime, OR and 0 s, so the next open would show an ad if any
        // were still valid.
        FirebaseRemoteConfig.publish(Map.of("android_adconfig", adConfig("OR", 0, 1)));
        AppHarness.bridge(activity).openConsentLayer();
        ConsentAndAnalyticsTest.choose(DialogInterface.BUTTON_POSITIVE); // re-reads the config
        Thread.sleep(5);     // the queued ads outlive maxAdLifetimeMs
        open("/");
        // The count stays at 1, because queued ads older than 1 ms are discarded rather than
        // shown.
        assertEquals(1, InterstitialAd.shownCount());
    }

    @Test
    public void failedLoadsRetryWithBackoffAndWithdrawnConsentClearsTheQueue() {
        WebAppInterface bridge = startWithAds(adConfig("OR", 3600, 60_000));
        // The first two loads fail. Worked timing: the load at / fails, the retry after 1000 ms
        // fails, and the next retry waits 2000 ms, so the third load comes at 3000 ms.
        // idleFor(999) and idleFor(1999) stop just short of each retry.
        InterstitialAd.failNextLoads(2);
        open("/");
        idleFor(999);
        assertEquals(1, InterstitialAd.loads().size());
        idleFor(1);
        assertEquals(2, InterstitialAd.loads().size());
        idleFor(1999);
        assertEquals(2, InterstitialAd.loads().size());
        idleFor(1);
        assertEquals(3, InterstitialAd.loads().size()); // this one loads

        // resetCMP withdraws consent. Accepting again triggers a fresh load, which is set to fail,
        // while the ad loaded earlier is dropped.
        bridge.resetCMP();
        InterstitialAd.failNextLoads(1);
        bridge.openConsentLayer();
        ConsentAndAnalyticsTest.choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, InterstitialAd.loads().size());
        // This is the second impression, which meets minImpressions.
        open("/");           // threshold met, but the ad loaded before the withdrawal is gone
        assertEquals(0, InterstitialAd.shownCount());
    }

    @Test
    public void keywordTargetingReachesRequestsMinorsAreChildDirectedAndDebugMenuOpens() {
        WebAppInterface bridge = startWithAds(adConfig("OR", 0, 60_000));
        // The JSON object's pairs become custom targeting on the ad request. The malformed second
        // call is ignored, and the first values stay.
        bridge.setKeywordTargeting("{\"team\":\"u12\",\"userIsMinor\":\"1\"}");
        bridge.setKeywordTargeting("not json");
        open("/");
        assertEquals(Map.of("team", "u12", "userIsMinor", "1"), InterstitialAd.loads().get(0).request().getCustomTargeting());
        // userIsMinor "1" turns on child-directed treatment in the global request configuration.
        assertEquals(1, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        bridge.adsOpenDebugMenu();
        // The debug menu is opened for the configured ad unit id.
        assertEquals(List.of("unit-1"), MobileAds.debugMenuCalls());
    }

    /**
     * setup() runs create, start and resume, so one update check has already run when the caller
     * looks at startedFlows.
     */
    private static ActivityController<MainActivity> startWithUpdate(AppUpdateInfo info) {
        FirebaseRemoteConfig.publish(Map.of("android_app_updater", UPDATER));
        AppHarness.acceptConsent();
        AppUpdateManager.setUpdateInfo(info);
        return Robolectric.buildActivity(MainActivity.class, AppHarness.launcherIntent()).setup();
    }

    @Test
    public void staleUpdateStartsFlexibleOncePerIntervalAndDownloadedCompletes() {
        // 14 days meets daysUntilFlexibleUpdate while priority 2 stays below 3, so a flexible flow
        // starts. A later DOWNLOADED state completes the update.
        ActivityController<MainActivity> controller = startWithUpdate(new AppUpdateInfo(UPDATE_AVAILABLE, 14, 2, FLEXIBLE, IMMEDIATE));
        assertEquals(List.of(FLEXIBLE), AppUpdateManager.startedFlows());
        AppUpdateManager.pushInstallState(InstallStatus.DOWNLOADED);
        assertTrue(AppUpdateManager.completeCalled());

        // A resume inside the 7-day interval starts no new flow.
        controller.pause().resume();
        assertEquals(List.of(FLEXIBLE), AppUpdateManager.startedFlows());
        // An update that is already in progress is resumed as an immediate flow, even inside the
        // interval.
        AppUpdateManager.setUpdateInfo(new AppUpdateInfo(DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, 14, 2, FLEXIBLE, IMMEDIATE));
        controller.pause().resume();
        assertEquals(List.of(FLEXIBLE, IMMEDIATE), AppUpdateManager.startedFlows());
    }

    private static List<Integer> flowsOnResume(ActivityController<MainActivity> controller, AppUpdateInfo info) {
        AppUpdateManager.reset();
        // Clears the recorded flows, then backdates the last prompt so the 7-day interval has
        // passed and each resume checks again.
        controller.get().getSharedPreferences("InAppUpdatePreferences", 0).edit() // last asked 7 days ago
                .putLong("lastUpdatePromptTime", System.currentTimeMillis() - 7 * 86_400_000L).commit();
        AppUpdateManager.setUpdateInfo(info);
        controller.pause().resume();
        return AppUpdateManager.startedFlows();
    }

    @Test
    public void updateTypeFollowsPriorityAndStaleness() {
        // 13 days is one short of the flexible threshold, so the first start asks nothing.
        ActivityController<MainActivity> c = startWithUpdate(new AppUpdateInfo(UPDATE_AVAILABLE, 13, 2, FLEXIBLE, IMMEDIATE));
        assertEquals(List.of(), AppUpdateManager.startedFlows());
        // Priority 3 reaches the threshold and forces an immediate flow even without a day count.
        // 90 days reaches the immediate threshold, while 89 gets a flexible flow. When only
        // FLEXIBLE is allowed, 90 days still gets a flexible flow.
        assertEquals(List.of(IMMEDIATE), flowsOnResume(c, new AppUpdateInfo(UPDATE_AVAILABLE, null, 3, FLEXIBLE, IMMEDIATE)));
        assertEquals(List.of(IMMEDIATE), flowsOnResume(c, new AppUpdateInfo(UPDATE_AVAILABLE, 90, 2, FLEXIBLE, IMMEDIATE)));
        assertEquals(List.of(FLEXIBLE), flowsOnResume(c, new AppUpdateInfo(UPDATE_AVAILABLE, 89, 2, FLEXIBLE, IMMEDIATE)));
        assertEquals(List.of(FLEXIBLE), flowsOnResume(c, new AppUpdateInfo(UPDATE_AVAILABLE, 90, 2, FLEXIBLE)));
    }
}
