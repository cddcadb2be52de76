/*
 * Drives the consent flow: a first start with no stored choice, a start with a stored choice, and
 * choices made through the layer's buttons or the JavaScript bridge. Each test checks what reaches
 * Firebase Analytics, Mobile Ads, the default preferences and the page. Every test resets process
 * state first and answers the layer through choose(), which clicks a dialog button and drains the
 * main looper so listeners run before the asserts. What the app sends to the page is read from
 * Robolectric's record of the last JavaScript evaluated in the WebView.
 */
package org.evbevex.web;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import net.consentmanager.sdk.CmpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndAnalyticsTest {
    /**
     * Robolectric creates the application named in the manifest, so the cast holds only while
     * ApplicationStart is that class.
     */
    private final ApplicationStart app = (ApplicationStart) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(app);
    }

    /** Clicks Accept all / Reject all in the consent layer that is showing. */
    static void choose(int button) {
        // Takes the latest dialog Robolectric saw; the assert stops a test from clicking a dialog
        // that has already been dismissed.
        AlertDialog layer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(layer.isShowing());
        layer.getButton(button).performClick();
        AppHarness.idle();
    }

    @Test
    public void firstStartOpensLayerAndTheChoiceReachesListenersPreferenceAndPage() {
        // The ad config is published before start, so it is already present when accepting lets
        // ads initialise.
        FirebaseRemoteConfig.publish(Map.of("android_adconfig", AdsConfigUpdatesTest.adConfig("OR", 0, 60_000)));
        WebView webView = AppHarness.webView(AppHarness.start());
        // Before any choice is made, both analytics collection and the ads SDK stay off.
        assertFalse(analytics().isCollectionEnabled());
        assertFalse(MobileAds.isInitialized());

        choose(BUTTON_POSITIVE);
        assertEquals(GRANTED, analytics().getConsent().get(ANALYTICS_STORAGE));
        assertTrue(MobileAds.isInitialized());
        assertEquals(CmpManager.ACCEPTED_ALL, prefs().getString("cmpWebViewSync", null));
        // Before the page has finished loading, the choice goes out wrapped in a check that logs
        // to the console when __appInterface is missing.
        assertEquals("typeof __appInterface !== 'undefined' ? __appInterface('sendAppConsentToWebView', 'cmp1:accept-all')"
                + " : console.log('app interface not available')", shadowOf(webView).getLastEvaluatedJavascript());

        // Finishing the page load sends the choice again, now unguarded, and cmpWebViewSync is
        // emptied once the page has it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, MainActivity.START_URL);
        assertEquals("__appInterface('sendAppConsentToWebView', 'cmp1:accept-all')", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals("", prefs().getString("cmpWebViewSync", null));
    }

    @Test
    public void storedChoiceKeepsLayerShutAndTheBridgeExportsOpensAndResets() {
        // With a stored accept-all choice, the app starts without showing any dialog.
        AppHarness.acceptConsent();
        MainActivity activity = AppHarness.start();
        WebView webView = AppHarness.webView(activity);
        WebAppInterface bridge = AppHarness.bridge(activity);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, MainActivity.START_URL);

        // After getAppConsent("true"), the preference holds the stored choice and still no dialog
        // has appeared.
        bridge.getAppConsent("true");
        assertEquals(CmpManager.ACCEPTED_ALL, prefs().getString("cmpWebViewSync", null));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        bridge.openConsentLayer();
        choose(BUTTON_POSITIVE);
        assertEquals(GRANTED, analytics().getConsent().get(ANALYTICS_STORAGE));
        bridge.resetCMP();
        assertEquals(DENIED, analytics().getConsent().get(ANALYTICS_STORAGE));
        // After the reset, "false" shows no new layer (the count is still the one opened by
        // openConsentLayer), while the following "true" opens it again.
        bridge.getAppConsent("false");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        bridge.getAppConsent("true");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void analyticsAppliesStoredConsentLogsPageEventsAndStopsOnReject() {
        // The flag is stored and onCreate runs again, so the application reads it as it would on a
        // later process start.
        prefs().edit().putBoolean("analyticsEventManagementHadConsent", true).commit();
        app.onCreate(); // a later process start with the stored choice
        AppHarness.acceptConsent();
        WebAppInterface bridge = AppHarness.bridge(AppHarness.start());
        assertTrue(analytics().isCollectionEnabled());
        assertEquals(GRANTED, analytics().getConsent().get(ANALYTICS_STORAGE));

        // The JSON values keep their types: a string, an int and a double are read back from the
        // event's Bundle with the matching getters.
        bridge.trackFbEvent("team_join", "{\"team\":\"A\",\"size\":11,\"ratio\":0.5}");
        bridge.setFbUserProperty("role", "coach");
        // A user property is not an event, so the log still holds only the one event.
        assertEquals(1, analytics().getLoggedEvents().size());
        FirebaseAnalytics.Event event = analytics().getLoggedEvents().get(0);
        Bundle params = event.params();
        assertEquals("team_join", event.name());
        assertEquals("A", params.getString("team"));
        assertEquals(11, params.getInt("size"));
        assertEquals(0.5, params.getDouble("ratio"), 0);
        assertEquals("coach", analytics().getUserProperties().get("role"));

        bridge.openConsentLayer();
        // Rejecting all denies analytics storage, clears the stored flag and drops later events,
        // so the count stays at one.
        choose(BUTTON_NEGATIVE);
        assertEquals(DENIED, analytics().getConsent().get(ANALYTICS_STORAGE));
        assertFalse(prefs().getBoolean("analyticsEventManagementHadConsent", true));
        bridge.trackFbEvent("later", "{}");
        assertEquals(1, analytics().getLoggedEvents().size());
    }
}
