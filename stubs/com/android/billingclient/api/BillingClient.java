// Stand-in for Play Billing's BillingClient: an in-memory store that answers unpaid (no products, no purchases, every purchase flow canceled) until a test's own call adds products or purchases or arms a flow's outcome; listeners are answered synchronously.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import billingclient.AcknowledgePurchaseParams;
import billingclient.AcknowledgePurchaseResponseListener;
import billingclient.BillingClientStateListener;
import billingclient.ConsumeParams;
import billingclient.ConsumeResponseListener;
import billingclient.PurchasesResponseListener;
import billingclient.PurchasesUpdatedListener;
import billingclient.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<BillingFlowParams> flows = new ArrayList<>();
    private static final List<String> consumed = new ArrayList<>();
    private static final List<String> acknowledged = new ArrayList<>();
    private static Integer nextPurchaseState;
    private static BillingResult nextFlowError;
    private static boolean failNextConsume;
    private static boolean failNextAcknowledge;
    private static int lastId;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /** enablePendingPurchases */
        public Builder b() {
            // Does nothing, and a() builds without it; Play Billing's build throws unless pending
            // purchases were enabled.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** build */
        public BillingClient a() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    /** isReady */
    public boolean c() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        // Always succeeds, and the listener runs before startConnection returns; Play Billing
        // connects to its service and answers later.
        stateListener.onBillingSetupFinished(new BillingResult(0, ""));
    }

    /**
     * No call here checks ready, so calls made before startConnection still answer 0, where Play
     * Billing answers -1 (service disconnected).
     */
    public void queryPurchasesAsync(String type, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : purchases) if (p.type.equals(type)) found.add(p);
        responseListener.onQueryPurchasesResponse(new BillingResult(0, ""), found);
    }

    /** The known products of the asked type among the asked ids. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails d : products) if (d.type.equals(params.type) && params.skus.contains(d.e())) found.add(d);
        responseListener.onSkuDetailsResponse(new BillingResult(0, ""), found);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        Purchase p = owned(token);
        BillingResult result = check(failNextConsume, p);
        failNextConsume = false;
        if (result.b() == 0) {
            purchases.remove(p);
            consumed.add(token);
        }
        responseListener.onConsumeResponse(result, token);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase p = owned(params.getPurchaseToken());
        BillingResult result = check(failNextAcknowledge, p);
        failNextAcknowledge = false;
        if (result.b() == 0) {
            p.acknowledged = true;
            acknowledged.add(p.e());
        }
        responseListener.onAcknowledgePurchaseResponse(result);
    }

    private static BillingResult check(boolean fail, Purchase p) {
        if (fail) return new BillingResult(6, "Fatal error during the API action.");
        if (p == null) return new BillingResult(8, "Item not owned.");
        return new BillingResult(0, "");
    }

    private static Purchase owned(String token) {
        for (Purchase p : purchases) if (p.e().equals(token)) return p;
        return null;
    }

    /**
     * Starts the flow; the listener then hears how it ended: canceled (1, null list) unless a test
     * armed a completion (0 with the new purchase, which replaces the changed subscription's) or an
     * error.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        flows.add(params);
        BillingResult result = new BillingResult(1, "User canceled.");
        List<Purchase> bought = null;
        if (nextPurchaseState != null) {
            purchases.remove(owned(params.getOldPurchaseToken()));
            SkuDetails d = params.getSkuDetails();
            bought = List.of(addPurchase(d.e(), d.type, nextPurchaseState, System.currentTimeMillis(), false));
            result = new BillingResult(0, "");
        } else if (nextFlowError != null) {
            result = nextFlowError;
        }
        nextPurchaseState = null;
        nextFlowError = null;
        // The listener hears the outcome before launchBillingFlow returns and no purchase screen
        // is shown, whereas Play Billing reports only after the user acts.
        listener.onPurchasesUpdated(result, bought);
        return new BillingResult(0, "");
    }

    /** Test hook: the store sells this product (type "inapp" or "subs", period like "P1M"). */
    public static SkuDetails addProduct(String sku, String type, String price, long priceMicros, String period) {
        SkuDetails d = new SkuDetails(sku, type, price, priceMicros, period);
        products.add(d);
        return d;
    }

    /** Test hook: the user owns this purchase (state 1 purchased, 2 pending); it gets a new order id and token. */
    public static Purchase addPurchase(String sku, String type, int state, long timeMs, boolean acknowledged) {
        lastId++;
        Purchase p = new Purchase(type, "GPA.0000-" + lastId, "token-" + lastId, List.of(sku), state, timeMs, acknowledged);
        purchases.add(p);
        return p;
    }

    /** Test hook: the next flow completes with a new purchase of its product in this state. */
    public static void completeNextFlow(int purchaseState) {
        nextPurchaseState = purchaseState;
        nextFlowError = null;
    }

    /** Test hook: the next flow ends with this response code (e.g. 6 error, 7 already owned) and message. */
    public static void failNextFlow(int code, String message) {
        nextFlowError = new BillingResult(code, message);
        nextPurchaseState = null;
    }

    /** Test hook: the params of every flow launched, in order. */
    public static List<BillingFlowParams> launchedFlows() {
        return new ArrayList<>(flows);
    }

    /** Test hook: the tokens consumed, in order. */
    public static List<String> consumedTokens() {
        return new ArrayList<>(consumed);
    }

    /** Test hook: the tokens acknowledged, in order. */
    public static List<String> acknowledgedTokens() {
        return new ArrayList<>(acknowledged);
    }

    /** Test hook: the next consume answers code 6 (error). */
    public static void failNextConsume() {
        failNextConsume = true;
    }

    /** Test hook: the next acknowledge answers code 6 (error). */
    public static void failNextAcknowledge() {
        failNextAcknowledge = true;
    }

    /** Test hook: back to the unpaid store. */
    public static void reset() {
        products.clear();
        purchases.clear();
        flows.clear();
        consumed.clear();
        acknowledged.clear();
        nextPurchaseState = null;
        nextFlowError = null;
        failNextConsume = false;
        failNextAcknowledge = false;
    }
}
