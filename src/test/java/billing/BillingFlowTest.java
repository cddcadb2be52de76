/*
 * Drives the billing bridge end to end under Robolectric. Each test calls the WebAppInterface
 * methods a page would call, lets the main looper run, and compares the last JavaScript the
 * WebView evaluated with the exact callback string built by page(). BillingClient here is a
 * scripted double: its static calls register products, set how the next flow, consume or
 * acknowledge ends, and record launched flows and consumed and acknowledged tokens. setUp resets
 * the shared harness state and accepts consent before starting the activity, so every test begins
 * with no products, purchases or flows. Only the last evaluated script is visible, so each
 * assertion comes straight after the call whose report it checks.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.List;

import org.evbevex.web.AppHarness;
import org.evbevex.web.MainActivity;
import org.evbevex.web.WebAppInterface;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingFlowTest {
    private MainActivity activity;
    private WebAppInterface app;

    @Before
    public void setUp() {
        AppHarness.reset();
        AppHarness.acceptConsent();
        activity = AppHarness.start();
        app = AppHarness.bridge(activity);
    }

    /**
     * Returns null until the WebView has evaluated any script, which the page-finish test allows
     * for.
     */
    private String js() {
        return shadowOf(AppHarness.webView(activity)).getLastEvaluatedJavascript();
    }

    /**
     * Builds the bridge's guarded call. Each argument is wrapped in single quotes with no
     * escaping, so expected values must already be escaped the way the bridge emits them, e.g.
     * "Can\\'t pay". With no args the call is just __appInterface('onPurchaseCanceled').
     */
    private static String page(String event, String... args) {
        StringBuilder s = new StringBuilder("typeof __appInterface !== 'undefined' ? __appInterface('" + event + "'");
        for (String a : args) s.append(", '").append(a).append("'");
        return s.append(") : console.log('app interface not available')").toString();
    }

    /**
     * Fires onPageFinished on the WebViewClient the activity installed, as if the shop page had
     * loaded, then drains the looper so any report it posts reaches js().
     */
    private void finishPage() {
        WebView view = AppHarness.webView(activity);
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://www.teamportal.example/shop");
        AppHarness.idle();
    }

    /** Buys sku with a flow that completes in this state; checks the page's report, returns the token. */
    private String buy(String sku, String type, int state) {
        // The outcome is queued before the purchase call. State 1 must yield onPurchaseSuccess;
        // any other state yields onPurchasePending, which drops the trailing "false".
        BillingClient.completeNextFlow(state);
        app.buyInAppPurchasement(sku, type);
        AppHarness.idle();
        // The order id and the token share one number, so it is cut from the order id in the
        // evaluated script and used to rebuild the whole expected call; e.g. 'GPA.0000-7' gives n
        // = 7 and token-7.
        String n = js().replaceAll("(?s).*'GPA\\.0000-(\\d+)'.*", "$1");
        String[] args = {"GPA.0000-" + n, sku, "token-" + n, "false"};
        assertEquals(state == 1 ? page("onPurchaseSuccess", args)
                : page("onPurchasePending", Arrays.copyOf(args, 3)), js());
        return "token-" + n;
    }

    @Test
    public void pricesReachThePageAndAreCached() {
        // The fourth argument is the price times one million (0,99 € is 990000). Only the last
        // report is visible: gold, passed second, comes back under skuSubs.
        BillingClient.addProduct("coins", "inapp", "0,99 €", 990000, null);
        BillingClient.addProduct("gold", "subs", "4,99 €", 4990000, "P1M");
        app.getProductDetails("coins", "gold", "adfree");
        AppHarness.idle();
        assertEquals(page("onProductPrice", "skuSubs", "4,99 €"), js());

        // Clearing the client's products proves the price is cached: coins, now passed third,
        // still reports 0,99 € under skuAdsFree although no product can be queried.
        BillingClient.reset();
        app.getProductDetails("nothing", "none", "coins");
        AppHarness.idle();
        assertEquals(page("onProductPrice", "skuAdsFree", "0,99 €"), js());
    }

    @Test
    public void unknownIdsAndOtherTypesGetNoPrice() {
        BillingClient.addProduct("coins", "inapp", "0,99 €", 990000, null);
        BillingClient.addProduct("life", "lifetime", "9 €", 9000000, null);
        // Snapshot of the last script. Equality afterwards proves that no following call reported
        // a price: not the unknown ids, not coins passed second, and not the lifetime product
        // asked for directly.
        String before = js();
        app.getProductDetails("other", "coins", "unknown");
        BillingManager.getInstance(activity, activity, activity).getProductDetail("life", "skuInapp", "lifetime");
        AppHarness.idle();
        assertEquals(before, js());
    }

    @Test
    public void buyingIsCanceledByDefaultAndACompletedPurchaseIsConsumed() {
        BillingClient.addProduct("coins", "inapp", "0,99 €", 990000, null);
        // With no scripted outcome the flow ends canceled, and its token never reaches the
        // consumed list checked below.
        app.buyInAppPurchasement("coins");
        AppHarness.idle();
        assertEquals("coins", BillingClient.launchedFlows().get(0).getSku());
        assertEquals(page("onPurchaseCanceled"), js());

        // Even with the next consume set to fail, the completed inapp purchase's token ends up in
        // the consumed list exactly once.
        BillingClient.failNextConsume();
        String token = buy("coins", "inapp", 1);
        assertEquals(List.of(token), BillingClient.consumedTokens());
    }

    @Test
    public void subscriptionsAreAcknowledgedPendingAndFailedFlowsAreReported() {
        BillingClient.addProduct("gold", "subs", "4,99 €", 4990000, "P1M");
        // A successful subscription is acknowledged, never consumed.
        String token = buy("gold", "subs", 1);
        assertEquals(List.of(token), BillingClient.acknowledgedTokens());

        // A pending subscription is neither acknowledged nor consumed, so the counts stay at one
        // and zero.
        buy("gold", "subs", 2);
        assertEquals(1, BillingClient.acknowledgedTokens().size());
        assertTrue(BillingClient.consumedTokens().isEmpty());

        // Each row holds the response code, the debug message, the expected callback and the
        // expected text. Code 6 with an empty message gives a fixed text; with a message, the text
        // embeds both, with the quote escaped. Code 7 gets its own callback plus a restart hint.
        String[][] cases = {{"6", "", "onPurchaseError", "The purchase could not be completed."},
                {"6", "Can't pay", "onPurchaseError", "Message: Can\\'t pay Code: 6"},
                {"7", "Item already owned.", "onPurchaseFailed", "Item already owned. Please restart the app."}};
        for (String[] c : cases) {
            BillingClient.failNextFlow(Integer.parseInt(c[0]), c[1]);
            app.buyInAppPurchasement("gold", "subs");
            AppHarness.idle();
            assertEquals(page(c[2], c[3]), js());
        }

        // A type other than inapp or subs launches nothing. The five flows are the two bought
        // above plus the three failed ones.
        app.buyInAppPurchasement("gold", "lifetime");
        AppHarness.idle();
        assertEquals(5, BillingClient.launchedFlows().size());
    }

    @Test
    public void consumeProductUsesTheTokenKeptFromThePurchase() {
        BillingClient.addProduct("coins", "inapp", "0,99 €", 990000, null);
        BillingClient.addProduct("gold", "subs", "4,99 €", 4990000, "P1M");
        // Both purchases stay pending, so neither is consumed or acknowledged when bought;
        // consumeProduct later finds their tokens by sku.
        String coins = buy("coins", "inapp", 2);
        String gold = buy("gold", "subs", 2);
        app.consumeProduct("coins");
        // An sku with no kept purchase is ignored.
        app.consumeProduct("unknown");
        // Despite the failing acknowledge, the gold token ends up acknowledged exactly once. The
        // coins token is consumed and never acknowledged.
        BillingClient.failNextAcknowledge();
        app.consumeProduct("gold", "subs");
        AppHarness.idle();
        assertEquals(List.of(coins), BillingClient.consumedTokens());
        assertEquals(List.of(gold), BillingClient.acknowledgedTokens());
    }

    @Test
    public void changingASubscriptionReplacesTheOldPurchase() {
        BillingClient.addProduct("basic", "subs", "4,99 €", 4990000, "P1M");
        BillingClient.addProduct("gold", "subs", "9,99 €", 9990000, "P1M");
        String old = buy("basic", "subs", 1);
        BillingClient.completeNextFlow(1);
        app.changeInAppSubscription("gold", "basic", "1");
        AppHarness.idle();
        // Flow 0 was the purchase of basic, so flow 1 is the change. It carries the old token, and
        // because gold costs more both per month and in total (9,99 against 4,99, both P1M) its
        // mode is 2.
        BillingFlowParams flow = BillingClient.launchedFlows().get(1);
        assertEquals("gold", flow.getSku());
        assertEquals(old, flow.getOldPurchaseToken());
        assertEquals(2, flow.getProrationMode());
        assertTrue(js().contains("onPurchaseSuccess', 'GPA"));
        // Both the original basic purchase and the new gold purchase are acknowledged.
        assertEquals(2, BillingClient.acknowledgedTokens().size());
        assertTrue(BillingClient.consumedTokens().isEmpty());
    }

    @Test
    public void prorationModeComparesTotalAndMonthlyPrices() {
        BillingClient.addProduct("basic", "subs", "4,99 €", 4990000, "P1M");
        BillingClient.addProduct("plus", "subs", "4,50 €", 4500000, "P1M");
        BillingClient.addProduct("year", "subs", "49,99 €", 49990000, "P1Y");
        BillingClient.addProduct("half", "subs", "35,00 €", 35000000, "P6M");
        // new sku, replaced sku, mode: 2 only when both the total and the monthly price rise
        String[][] changes = {{"year", "basic", "3"}, {"half", "basic", "2"}, {"plus", "year", "3"}};
        for (int i = 0; i < changes.length; i++) {
            app.changeInAppSubscription(changes[i][0], changes[i][1], "1");
            AppHarness.idle();
            // No flow is scripted to complete, so each change adds exactly one launched flow, and
            // index i is the change just made.
            BillingFlowParams flow = BillingClient.launchedFlows().get(i);
            assertEquals(changes[i][0], flow.getSku());
            assertEquals(Integer.parseInt(changes[i][2]), flow.getProrationMode());
        }
    }

    @Test
    public void manageOpensTheStoresSubscriptionsPage() {
        // The intent is read as the next started activity with no idle in between, so the call
        // must start it directly.
        app.openManageInAppSubscription();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void pageFinishReportsOldUnacknowledgedPurchasesAtMostOnceAMinute() {
        // Purchase times are set against the real clock; 180000 ms places a purchase three minutes
        // in the past.
        long now = System.currentTimeMillis();
        // After the type come the purchase state, the purchase time and an acknowledged flag.
        Purchase a = BillingClient.addPurchase("coins", "inapp", 1, now - 180000, false);
        finishPage();
        String before = js();
        // No purchase is reported before buyInAppPurchasement has been called, even though a
        // qualifying purchase exists.
        assertTrue(before == null || !before.contains("onPurchaseSuccess"));

        // After the purchase call only a is reported. The gold purchases are skipped: one is
        // acknowledged, one is in state 2 and one is too recent. The trailing argument is "true"
        // here, where a live flow sends "false", and the inapp purchase is not consumed.
        app.buyInAppPurchasement("coins");
        BillingClient.addPurchase("gold", "subs", 1, now - 180000, true);
        BillingClient.addPurchase("gold", "subs", 2, now - 180000, false);
        BillingClient.addPurchase("gold", "subs", 1, now, false);
        finishPage();
        assertEquals(page("onPurchaseSuccess", a.a(), "coins", a.e(), "true"), js());
        assertTrue(BillingClient.consumedTokens().isEmpty());

        Purchase b = BillingClient.addPurchase("gold", "subs", 1, now - 180000, false);
        // Within the same minute, the new qualifying purchase b brings no report, so the script is
        // still a's.
        finishPage();
        assertEquals(page("onPurchaseSuccess", a.a(), "coins", a.e(), "true"), js());
        activity.lastTimestamp -= 61000; // the wall clock is real here: a minute passes
        finishPage();
        assertEquals(page("onPurchaseSuccess", b.a(), "gold", b.e(), "true"), js());
    }
}
