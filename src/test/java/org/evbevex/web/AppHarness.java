/*
 * Resets process-wide state between Robolectric tests and starts MainActivity with the same intent
 * the home screen would send. reset() clears the ads, app update, billing and Google API
 * availability state, and nulls the BillingManager and LocalBroadcastManager singletons by
 * reflection, so each test begins like a new install. Call it in @Before, before start(). start()
 * runs the activity through its whole lifecycle and then drains the main looper, so posted work
 * such as showing the consent layer is done before the test looks. webView() and bridge() then
 * read the WebView, and the object it exposes to JavaScript, from the started activity.
 */
package org.evbevex.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;

import java.util.Map;

import billing.BillingManager;
import net.consentmanager.sdk.CmpManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: puts the process-wide stand-ins and singletons back to a new install's state and
 * starts the app as the launcher does.
 */
public final class AppHarness {
    private AppHarness() {
    }

    public static void reset() {
        MobileAds.reset();
        com.google.android.gms.common.GoogleApiAvailability.setStatus(0);
        com.google.android.play.core.appupdate.AppUpdateManager.reset();
        BillingClient.reset();
        // Nulling the private static fields drops instances left over from an earlier test; the
        // field names must match the classes' own, or ReflectionHelpers throws.
        ReflectionHelpers.setStaticField(BillingManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(BillingManager.class, "productDetailsCache")).clear();
    }

    /**
     * Stores an "accept all" choice, as a user's earlier start would, so that the layer stays shut.
     */
    public static void acceptConsent() {
        // commit() writes synchronously, so the choice is stored before a following start() reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("cmp_standin", Context.MODE_PRIVATE)
                .edit().putString("consentString", CmpManager.ACCEPTED_ALL).commit();
    }

    public static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        // Takes the activity and categories from the manifest's launcher entry; the package
        // manager returns null if the manifest declares none.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public static MainActivity start() {
        return start(launcherIntent());
    }

    public static MainActivity start(Intent intent) {
        // setup() drives create, start, postCreate, resume and visible; idle() afterwards runs
        // whatever those callbacks posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * The object the page reaches as "app".
     */
    public static WebAppInterface bridge(MainActivity activity) {
        // Robolectric's shadow keeps every addJavascriptInterface registration by name, and the
        // cast fails if something other than a WebAppInterface was registered as app.
        return (WebAppInterface) shadowOf(webView(activity)).getJavascriptInterface("app");
    }

    public static void idle() {
        // Runs every task that is due now on the main looper; tests call it after clicks so that
        // handlers' posted work has finished.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
