/*
 * Robolectric tests of MainActivity's screen. They cover which links stay in the WebView, progress
 * and pull-to-refresh, the offline page and the reload when connectivity returns, the plain
 * WebAppInterface calls, and start-up when the WebView or Play services are missing. Helpers stand
 * in for the platform: network() swaps the active network and broadcasts the change, page() plays
 * a page load, drag() sends a pull gesture and started() reads started intents. Two shadows
 * replace WebView methods to fail as a device without a WebView, or with a broken one, does.
 */
package org.evbevex.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.consent.WebViewErrorHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * Also the URL the app falls back to when the network returns on the offline page with nothing
     * pending.
     */
    static final String PORTAL = "https://www.teamportal.example";

    /** A device without a WebView: creating one fails as WebViewFactory does. */
    @Implements(WebView.class)
    public static class NoWebView extends ShadowWebView {
        @Implementation
        public void ensureProviderCreated() {
            throw new android.util.AndroidRuntimeException("Failed to load WebView provider: No WebView installed");
        }
    }

    /** A WebView that fails in another way. */
    @Implements(WebView.class)
    public static class BrokenWebView extends ShadowWebView {
        /**
         * Fails the first load; otherStartFailureIsNotHidden expects this exception to leave
         * AppHarness.start rather than turn into the missing-WebView message.
         */
        @Implementation
        protected void loadUrl(String url) {
            throw new IllegalStateException("disk full");
        }
    }

    /**
     * Carries no message; webViewErrorRules expects it to count as a missing WebView anyway,
     * unlike a plain RuntimeException with a null message.
     */
    static class MissingWebViewPackageException extends RuntimeException {
    }

    @Before
    public void setUp() {
        AppHarness.reset();
        AppHarness.acceptConsent();
    }

    /**
     * true installs a connected Wi-Fi network and false removes the active one; the
     * CONNECTIVITY_ACTION broadcast and the idle let the app see the change before this returns.
     */
    static void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // as the OS does
        AppHarness.idle();
    }

    static String url(MainActivity a) {
        return AppHarness.webView(a).getUrl();
    }

    /** The web view loads url: its clients' callbacks in the WebView's order. */
    static void page(MainActivity a, String url) {
        WebView web = AppHarness.webView(a);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    static void drag(View v) {
        // A 100 dp pull converted to pixels, from y 10 down to 10 + dy, so the pull covers the
        // same distance on any screen density.
        float dy = 100 * v.getResources().getDisplayMetrics().density;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 50, 10 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 50, 10 + dy, 0));
    }

    /** The next activity the screen started, past the contacts permission request of the start. */
    static Intent started(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Recurses past every REQUEST_PERMISSIONS start and gives null when nothing is left.
        return i != null && i.getAction().endsWith("REQUEST_PERMISSIONS") ? started(a) : i;
    }

    @Test
    public void navigationKeepsPortalLinksInsideAndTracksPages() {
        MainActivity a = AppHarness.start();
        WebView web = AppHarness.webView(a);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Portal links return false and so load in the WebView; the second shows that host
        // matching ignores case and accepts a subdomain.
        assertFalse(client.shouldOverrideUrlLoading(web, PORTAL + "/team/1"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://Chat.TeamPortal.example/x"));
        assertNull(started(a));
        // Lookalike hosts go outside through an ACTION_VIEW intent: one longer name ending in
        // teamportal.example and one merely starting with it.
        for (String outside : new String[]{"https://example.org/a", "https://notteamportal.example/",
                "https://teamportal.example.evil.org/"}) {
            assertTrue(outside, client.shouldOverrideUrlLoading(web, outside));
            Intent view = started(a);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(outside, view.getDataString());
        }

        // One finished page records its URL as the Crashlytics key last_url, counts one impression
        // and hides the progress bar.
        page(a, PORTAL + "/team/1");
        assertEquals(PORTAL + "/team/1", FirebaseCrashlytics.getInstance().getCustomKeys().get("last_url"));
        assertEquals(1, ((ApplicationStart) a.getApplication()).getImpressionCount());
        assertEquals(View.GONE, a.getProgressBar().getVisibility());

        // Resource loads off the portal leave the bar hidden; a portal one shows it at 10 until
        // chrome progress replaces the value.
        client.onLoadResource(web, "https://example.org/tracker.js");
        assertEquals(View.GONE, a.getProgressBar().getVisibility());
        client.onLoadResource(web, PORTAL + "/team/2");
        assertEquals(10, a.getProgressBar().getProgress());
        assertEquals(View.VISIBLE, a.getProgressBar().getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, a.getProgressBar().getProgress());
        assertEquals(View.VISIBLE, a.getProgressBar().getVisibility());
    }

    @Test
    public void offlinePageThenThePendingUrlWhenTheNetworkIsBack() {
        // The launch intent's intentUrl extra gives the page to open.
        MainActivity a = AppHarness.start(AppHarness.launcherIntent().putExtra("intentUrl", PORTAL + "/events"));
        network(false);
        // Loading it while offline keeps the URL as pendingPayload and shows the offline page
        // instead.
        page(a, PORTAL + "/events");
        assertEquals(PORTAL + "/events", a.pendingPayload);
        assertEquals(a.getNoInternetUrl(), url(a));
        // Finishing the offline page itself must not overwrite the pending URL, and a second
        // offline broadcast must not reload anything.
        page(a, a.getNoInternetUrl());
        assertEquals(PORTAL + "/events", a.pendingPayload);
        network(false);
        assertEquals(a.getNoInternetUrl(), url(a));

        // When connectivity returns, the app loads the pending URL and clears it.
        network(true);
        assertEquals(PORTAL + "/events", url(a));
        assertNull(a.pendingPayload);
    }

    @Test
    public void networkBackReloadsOnlyTheOfflinePage() {
        MainActivity a = AppHarness.start();
        // Any page other than the offline one is left as it is when the network comes back.
        AppHarness.webView(a).loadUrl(PORTAL + "/chat");
        network(true);
        assertEquals(PORTAL + "/chat", url(a));

        AppHarness.webView(a).loadUrl(a.getNoInternetUrl());
        network(true);
        // From the offline page with nothing pending, the app goes to the portal root.
        assertEquals(PORTAL, url(a));
    }

    @Test
    public void pullToRefreshReloadsUnlessThePageTurnsItOff() {
        MainActivity a = AppHarness.start();
        WebView web = AppHarness.webView(a);
        // One drag reloads once and keeps the refresh spinner on until the next page finishes.
        drag(a.getSwipeRefreshLayout());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(a.getSwipeRefreshLayout().isRefreshing());
        page(a, PORTAL);
        assertFalse(a.getSwipeRefreshLayout().isRefreshing());

        // The page passes the flag as a string: "false" makes drags do nothing, and "true"
        // restores them.
        AppHarness.bridge(a).refresh("false");
        drag(a.getSwipeRefreshLayout());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        AppHarness.bridge(a).refresh("true");
        drag(a.getSwipeRefreshLayout());
        assertEquals(2, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void bridgePlainCalls() {
        MainActivity a = AppHarness.start();
        WebAppInterface app = AppHarness.bridge(a);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // The bridge takes string flags; an ads call whose second argument is "true" is stored.
        app.ads("true", "true");
        app.adsFullscreen("true");
        assertTrue(prefs.getBoolean("enableAdverts", false));
        assertTrue(prefs.getBoolean("enableAdFullscreen", false));

        app.browser("https://example.org/map");
        assertEquals("https://example.org/map", started(a).getDataString());

        // share wraps an ACTION_SEND text intent in a chooser titled with the first argument.
        app.share("Invite", "Join us at 8");
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Invite", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join us at 8", send.getStringExtra(Intent.EXTRA_TEXT));

        app.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        app.closeApp();
        assertTrue(a.isFinishing());
    }

    @Test
    public void adsStoresOnlyPermanentChoices() {
        MainActivity a = AppHarness.start();
        WebAppInterface app = AppHarness.bridge(a);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // A call whose second argument is "false" leaves the stored value alone. The false stored
        // here survives the later temporary true, and a stored true survives a temporary false.
        app.ads("false", "true");
        app.ads("true", "false");
        assertFalse(prefs.getBoolean("enableAdverts", true));
        app.ads("true", "true");
        app.ads("false", "false");
        assertTrue(prefs.getBoolean("enableAdverts", false));
        // adsFullscreen has no such switch, so its last value is kept.
        app.adsFullscreen("true");
        app.adsFullscreen("false");
        assertFalse(prefs.getBoolean("enableAdFullscreen", true));
    }

    @Test
    public void firebaseInfoShowsInstallationIdAndToken() {
        MainActivity a = AppHarness.start();
        // commit() writes synchronously, so the token is stored before the bridge call reads it.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("gcmToken", "tok-42").commit();
        AppHarness.bridge(a).showFirebaseInfo();
        // Idling lets any posted work finish before the dialog is checked.
        AppHarness.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = String.valueOf(shadowOf(dialog).getMessage());
        assertTrue(message, message.contains(FirebaseInstallations.getInstance().getId().getResult()));
        assertTrue(message, message.contains("tok-42"));
    }

    @Test
    public void appRaterOpensTheStorePageAndLeavesThePurchaseRecheckAlone() {
        MainActivity a = AppHarness.start();
        AppHarness.bridge(a).openAppRater();
        Intent store = started(a);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=org.evbevex.web", store.getDataString());
        // A later page load must not touch the review state or its timestamp, which both stay 0.
        page(a, PORTAL);
        AppHarness.idle();
        assertEquals(0, a.reviewState);
        assertEquals(0, a.lastTimestamp);
    }

    @Test
    @Config(shadows = NoWebView.class)
    public void missingWebViewShowsAMessage() {
        // Two starts in one process check that the message also shows when the failure repeats.
        for (int i = 0; i < 2; i++) { // the second start, as after a rotation, in the same process
            MainActivity a = AppHarness.start();
            // With no WebView, the first child of the content view is the message TextView itself.
            View content = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(a.getString(R.string.webview_missing), ((TextView) content).getText().toString());
        }
    }

    @Test
    @Config(shadows = BrokenWebView.class)
    public void otherStartFailureIsNotHidden() {
        // start may wrap the exception, so the cause chain is walked to the one whose message is
        // disk full.
        Throwable e = assertThrows(RuntimeException.class, AppHarness::start);
        while (e != null && !"disk full".equals(e.getMessage())) {
            e = e.getCause();
        }
        assertTrue(e instanceof IllegalStateException);
    }

    @Test
    public void webViewErrorRules() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            List<String> seen = new ArrayList<>();
            // A task that returns normally gives true and calls neither callback.
            assertTrue(WebViewErrorHandler.instance.runGuarded(() -> null, () -> seen.add("webview"), x -> seen.add("other")));
            for (RuntimeException e : new RuntimeException[]{new RuntimeException("NO WEBVIEW INSTALLED"),
                    new MissingWebViewPackageException(), new RuntimeException((String) null)}) {
                seen.add(String.valueOf(WebViewErrorHandler.instance.runGuarded(() -> {
                    throw e;
                }, () -> seen.add("webview"), x -> seen.add("other"))));
            }
            // Both missing-WebView cases run the webview callback and return false; the other
            // exception, which has no message, runs the other callback and returns true.
            assertEquals(List.of("webview", "false", "webview", "false", "other", "true"), seen);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void playServicesDialogOnlyForAResolvableStatus() {
        // With the default status, the first start shows no dialog.
        AppHarness.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Setting status 2 before the next start makes that start show the Google Play services
        // dialog.
        com.google.android.gms.common.GoogleApiAvailability.setStatus(2);
        AppHarness.start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Google Play services", shadowOf(dialog).getTitle().toString());
    }
}
