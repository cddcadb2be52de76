/*
 * Wraps one shared billing client that looks up product prices, launches one-time and subscription
 * purchases, switches subscriptions, consumes or acknowledges purchase tokens and rechecks owned
 * purchases. Public entry points fetch the client through getBillingClient and hand the real work
 * to runWhenConnected, which runs a private after-setup step once a connection attempt reports
 * back. Results arrive asynchronously in the listener classes of this package, which read this
 * manager's activity, callback, client and price cache. Store purchase updates land in
 * onPurchasesUpdated and go to the host activity, which is cast to MainActivity. All reconnect and
 * retry paths share one delay that doubles up to a fifteen-minute cap.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;

import billingclient.AcknowledgePurchaseParams;
import billingclient.AcknowledgePurchaseResponseListener;
import billingclient.BillingClientStateListener;
import billingclient.ConsumeParams;
import billingclient.ConsumeResponseListener;
import billingclient.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.evbevex.web.MainActivity;
import org.evbevex.web.R;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * The single manager, created by the first getInstance call and kept afterwards.
     */
    private static BillingManager instance;
    Context context;
    /**
     * Cast to MainActivity wherever purchase results are reported, so it must be that class.
     */
    Activity activity;
    BillingCallback callback;
    /**
     * Created lazily by getBillingClient; PurchaseQueryListener reads this field directly, so it
     * must already be set when purchases are queried.
     */
    BillingClient billingClient;

    /**
     * Wait in milliseconds before the next reconnect or retry; reset to 1000 only when
     * getBillingClient's setup finishes with b() equal to 0.
     */
    private long retryDelayMs = 1000;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the manager, so delayed
     * retries run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Product id to the price string last reported by ProductDetailsListener. The map is wrapped
     * so callers and callbacks share it under one lock. Its keys are weak, so an entry can
     * disappear once its key string is no longer strongly referenced, and any lookup can miss.
     */
    static final Map productDetailsCache =
            Collections.synchronizedMap(new WeakHashMap<>());

    private BillingManager(Context context, Activity activity, BillingCallback callback) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Returns the one instance; arguments of later calls are ignored, so the first caller's
     * context, activity and callback stay in use.
     */
    public static synchronized BillingManager getInstance(Context context, Activity activity, BillingCallback callback) {
        if (instance == null) {
            instance = new BillingManager(context, activity, callback);
        }
        return instance;
    }

    /**
     * When c() on the client is true, starts a fresh connection and passes the setup result to
     * listener; otherwise re-posts itself after the current backoff delay and checks again. The
     * listener also receives non-zero results and must check b() itself, and a disconnect during
     * this attempt does nothing here.
     */
    private void runWhenConnected(Consumer<BillingResult> listener) {
        // getBillingClient also starts its own connection attempt, so each call here begins with
        // one before the check below.
        BillingClient billingClient =  getBillingClient();
        if (billingClient.c()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    // A result with b() equal to 5 is dropped, so the pending request never runs.
                    if (result.b() != 5){
                        listener.accept(result);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } else {
            postWithBackoff(new Runnable() {
                public void run() {
                    runWhenConnected(listener);
                }
            });
        }
    }

    /**
     * Calls getBillingClient again after the current delay, which starts another connection
     * attempt, then doubles the delay for the next time.
     */
    private void scheduleReconnect() {
        handler.postDelayed(new Runnable() {
            public void run() {
                getBillingClient();
            }
        }, retryDelayMs);

        // The delay is used before it doubles: the first reconnect waits 1000 ms, the next 2000,
        // then 4000, until the cap of 15 * 60 * 1000 = 900000 ms.
        retryDelayMs = Math.min(retryDelayMs * 2, 15 * 60 * 1000);
    }

    /**
     * Same backoff as scheduleReconnect but for any task; both share retryDelayMs, so waiting on
     * either path lengthens the other's next wait.
     */
    private void postWithBackoff(Runnable r) {
        handler.postDelayed(r, retryDelayMs);

        retryDelayMs = Math.min(retryDelayMs * 2, 15 * 60 * 1000);
    }

    /**
     * Forwards store purchase updates to the activity. With b() 0, each purchase whose c() is 1
     * goes to onPurchaseSuccess with false, any other goes to onPurchasePending, and a null list
     * goes to the callback; b() 1 reports a cancel, b() 7 a failure, and every other code an
     * error.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        result.toString();
        if (result.b() == 0) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    PurchaseInfo p = new PurchaseAdapter(purchase);
                    if (purchase.c() == 1){
                        ((MainActivity) activity).onPurchaseSuccess(p, false);
                    }else{
                        ((MainActivity) activity).onPurchasePending(p);
                    }
                }

            } else {
                callback.onNoPurchases();
            }

        } else if (result.b() == 1) {
            ((MainActivity) activity).onPurchaseCanceled();
        }else if (result.b() == 7){
            // Branch for b() equal to 7: the failure text is a() followed by the localized
            // restart_app string.
            new StringBuilder().append("purchasesUpdated: item allready buyed, should normally not happen:").append(result.a()).append(result.b());
            ((MainActivity) activity).onPurchaseFailed( result.a() + " " + ((Context) context).getString(R.string.restart_app));
        }else {
            new StringBuilder().append("purchasesUpdated: something else happened").append(result.a()).append(result.b());
            // With b() 6 and an empty a() the localized purchases_error_not_completed_transaction
            // text is shown; otherwise the raw values, for example "Message: x Code: 4".
            if (result.b() == 6 && result.a().length() == 0){
                ((MainActivity) activity).onPurchaseError( ((Context) context).getString(R.string.purchases_error_not_completed_transaction));
            } else {
                ((MainActivity) activity).onPurchaseError( "Message: " + result.a() + " Code: " + result.b());
            }
        }
    }

    /**
     * Starts a two-step query: one-time purchases first, then PurchaseQueryListener chains a
     * subscription query into the same list before calling callback. It uses the client field
     * directly, which the only caller reaches after getBillingClient has run.
     */
    private void queryAllPurchases(PurchasesCallback callback) {
        List<Purchase> purchases = new ArrayList<>();

        billingClient.queryPurchasesAsync(
                "inapp",
                new PurchaseQueryListener(this, purchases, callback)
        );
    }

    /**
     * Rechecks owned purchases once connected and hands them to UnacknowledgedPurchaseHandler;
     * nothing is queried unless the setup result's b() is 0.
     */
    public void checkPendingPurchases() {
        runWhenConnected((result) -> queryPendingPurchasesAfterSetup(result));
    }

    /**
     * Opens the store's subscription management page, limited to the store app's package;
     * startActivity throws ActivityNotFoundException if nothing can handle the intent.
     */
    public void openSubscriptionsPage() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        browserIntent.setPackage("com.android.vending");
        activity.startActivity(browserIntent);
    }

    /**
     * Starts the purchase of sku; subscription is the product type and must be "subs" or "inapp",
     * otherwise the call returns silently. The client is fetched before that check, so even a
     * rejected call starts a connection attempt.
     */
    public void launchPurchase(String sku, String subscription){
        BillingClient billingClient = getBillingClient();
        if (!"subs".equals(subscription) && !"inapp".equals(subscription)){
            return;
        }
        runWhenConnected((result) -> launchPurchaseAfterSetup(sku, subscription, billingClient, result));
    }

    /**
     * Requests the details of both products as subscriptions; SubsSkuDetailsListener then launches
     * the flow for the product named by subscription, with oldToken in the update parameters and
     * sku's price as the comparison.
     */
    public void queryProducts(String sku, String oldToken, String subscription) {
        new StringBuilder().append("getProducts started:").append(sku).append(" ").append(oldToken).append(" ").append(subscription);
        BillingClient billingClient = getBillingClient();
        runWhenConnected((result) -> querySubsDetails(subscription, sku, billingClient, oldToken, result));
    }

    /**
     * processPurchase with one retry allowed.
     */
    public void processPurchaseWithRetry(String token, String subscription){
        this.processPurchase(token, subscription, true);
    }

    /**
     * Subscriptions are acknowledged and one-time products consumed; any other type is ignored.
     * With retry true, a failed response repeats the whole step once with retry false, so there
     * are at most two attempts.
     */
    public void processPurchase(String token, String subscription, boolean retry){
        if (!"subs".equals(subscription) && !"inapp".equals(subscription)){
            return;
        }
        if ("subs".equals(subscription)){
            acknowledgePurchase(token, subscription, retry);
        } else {
            consumePurchase(token, subscription, retry);
        }
    }

    /**
     * Builds the client on first use with this manager as the purchase listener, and starts a
     * connection on every call, even when the client already exists. A setup result with b() 0
     * resets the backoff; any other result or a disconnect schedules this method again, so
     * reconnects repeat with growing gaps.
     */
    public BillingClient getBillingClient() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).b().setListener(this).a();
        }
        billingClient.startConnection(new BillingClientStateListener() {
                              @Override
                              public void onBillingSetupFinished(BillingResult result) {
                                  new StringBuilder().append("getBillingClient billing setup finished response: ").append(result.a()).append(result.b());
                                  if (result.b() == 0) {
                                      retryDelayMs = 1000;
                                  } else {
                                      scheduleReconnect();
                                  }
                              }

                              @Override
                              public void onBillingServiceDisconnected() {
                                  scheduleReconnect();
                              }
                          }
        );
        return billingClient;
    }

    /**
     * Reports the price of productId to callback under buttonId. On a cache miss and a type of
     * "subs" or "inapp", a details query runs once connected and ProductDetailsListener caches and
     * reports the price; an unknown type returns without a reply, after the client has been
     * fetched.
     */
    public void getProductDetail( String productId, String buttonId, String productType) {
        new StringBuilder().append("getProductDetail started: ").append(productId).append(" / ").append(buttonId).append(" / ").append(productType);
        // cached prices are answered without a billing client connection
        if (productDetailsCache.containsKey(productId)){
            this.callback.onProductPrice(buttonId, (String) productDetailsCache.get(productId));
            return;
        }

        BillingClient billingClient = getBillingClient();

        if (!"subs".equals(productType) && !"inapp".equals(productType)){
            return;
        }
        runWhenConnected((result) -> queryProductDetailsAfterSetup(productId, productType, billingClient, buttonId, result));
    }

    /**
     * Consumes a one-time purchase token once connected. A response with b() not 0 re-enters
     * processPurchase once if retry is set; success is not reported anywhere.
     */
    private void consumePurchase(String purchaseToken, String subscription, boolean retry) {
        BillingClient billingClient = getBillingClient();

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult,
                          String consumedToken) {
                if (billingResult.b() != 0){
                    if(retry){
                        processPurchase(purchaseToken, subscription, false);
                    }
                }
            }
        };
        runWhenConnected((result) -> consumeAfterSetup(billingClient, consumeParams, listener,result));

    }

    /**
     * Same flow as consumePurchase, but it acknowledges a subscription token.
     */
    private void acknowledgePurchase(String purchaseToken, String subscription, boolean retry) {
        BillingClient billingClient = getBillingClient();

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.b() != 0){
                    if(retry){
                        processPurchase(purchaseToken, subscription, false);
                    }
                }
            }
        };
        runWhenConnected((result) -> acknowledgeAfterSetup(billingClient, acknowledgePurchaseParams, listener,result));
    }

    /**
     * Sends the consume request only if the setup result's b() is 0; any other result drops it
     * without calling listener, so no retry happens on that path.
     */
    private static void consumeAfterSetup(BillingClient billingClient, ConsumeParams consumeParams, ConsumeResponseListener listener, BillingResult result) {
        new StringBuilder().append( "billing setup finished response: " ).append(result.a());
        if (result.b() == 0) {
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Like consumeAfterSetup: the acknowledge request is dropped unless b() is 0.
     */
    private static void acknowledgeAfterSetup(BillingClient billingClient, AcknowledgePurchaseParams acknowledgePurchaseParams, AcknowledgePurchaseResponseListener listener, BillingResult result) {
        new StringBuilder().append("billing setup finished response: ").append(result.a());
        if (result.b() == 0) {
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }
    }

    /**
     * Queries details for the single productId of productType; a non-zero setup result ends the
     * request, so callback never hears back.
     */
    private void queryProductDetailsAfterSetup(String productId, String productType, BillingClient billingClient, String buttonId, BillingResult result) {
        if (result.b() == 0) {
            List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams.Builder params = SkuDetailsParams.c();
            params.setSkusList(skuList).setType(productType);
            new StringBuilder().append("requesting skuDetails for: ").append(productType);
            billingClient.querySkuDetailsAsync(params.a(), new ProductDetailsListener(this, productId, buttonId));
        } else {

            int responseCode = result.b();
            if (responseCode == -2 || responseCode == 3) {
                new StringBuilder().append("unexpected billing setup response: ").append(result.a());
            }
        }
    }

    /**
     * Month count for a billing period: "P1Y" gives 12, "P6M" gives 6 and any other value, such as
     * "P1M", gives 1. A null argument throws NullPointerException from the string switch.
     */
    final int periodToMonths(String billingPeriod) {
        String months;
        switch(billingPeriod) {
            case "P1Y":
                months = "12";
                break;
            case "P6M":
                months = "6";
                break;
            default:
                months = "1";
        }

        return Integer.parseInt(months);
    }

    /**
     * Sends one subscription query for both subscription and sku, and passes subscription,
     * oldToken and the client on to SubsSkuDetailsListener. A non-zero setup result ends the
     * request silently.
     */
    private void querySubsDetails(String subscription, String sku, BillingClient billingClient, String oldToken, BillingResult result) {
        new StringBuilder().append("billing setup finished response: ").append(result.a());
        if (result.b() == 0) {
            List<String> skuList = new ArrayList<>();
            skuList.add(subscription);
            skuList.add(sku);
            SkuDetailsParams.Builder params = SkuDetailsParams.c();
            params.setSkusList(skuList).setType("subs");
            new StringBuilder().append("requesting skuDetails for ").append(subscription);
            billingClient.querySkuDetailsAsync(params.a(), new SubsSkuDetailsListener(
                    this, subscription, oldToken, billingClient));
        } else {
            int responseCode = result.b();
            if (responseCode == -2 || responseCode == 3) {
                new StringBuilder().append("unexpected billing setup response: ").append(result.a());
            }
        }
    }

    /**
     * Looks up sku's details with subscription as the type, then PurchaseSkuListener launches the
     * flow for the matching entry. Setup results of -2 or 3 call onPurchaseFailed with a(); other
     * non-zero results end silently.
     */
    private void launchPurchaseAfterSetup(String sku, String subscription, BillingClient billingClient, BillingResult result) {
        new StringBuilder().append("billing setup finished response: ").append(result.a());
        if (result.b() == 0) {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            SkuDetailsParams.Builder params = SkuDetailsParams.c();
            params.setSkusList(skuList).setType(subscription);

            new StringBuilder().append("requesting skuDetails for: ").append(sku);
            billingClient.querySkuDetailsAsync(params.a(), new PurchaseSkuListener(this, sku, billingClient));
        } else {
            int responseCode = result.b();
            if (responseCode == -2 || responseCode == 3) {
                new StringBuilder().append("unexpected billing setup response: ").append(result.a());
                ((MainActivity) activity).onPurchaseFailed( result.a());
            }

        }
    }

    /**
     * The recheck runs only after a setup result of 0.
     */
    private void queryPendingPurchasesAfterSetup(BillingResult result) {
        if (result.b() == 0) {
            queryAllPurchases(new UnacknowledgedPurchaseHandler(this));
        }
    }
}
