/*
 * First step of the purchase query. When b() is 0, it adds the one-time purchases to the shared
 * list and queries subscriptions through a SubsQueryListener, which delivers the combined list. On
 * any other result it delivers the list at once, which is still empty at that point.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import billingclient.PurchasesResponseListener;

import java.util.List;

class PurchaseQueryListener implements PurchasesResponseListener {
    final BillingManager manager;
    final List purchases;
    final PurchasesCallback callback;

    PurchaseQueryListener(BillingManager manager, List purchases, PurchasesCallback callback) {
        this.manager = manager;
        this.purchases = purchases;
        this.callback = callback;
    }

    public void onQueryPurchasesResponse(BillingResult result, List purchases) {
        if (result.b() == 0) {
            this.purchases.addAll(purchases);
            this.manager.billingClient.queryPurchasesAsync( "subs", new SubsQueryListener(this));
        } else {
            this.callback.onPurchasesLoaded(this.purchases);
        }
    }
}
