/*
 * Second step of the purchase query: it adds subscription purchases to the owner's list when b()
 * is 0 and calls the owner's callback either way, so a failure here still delivers the one-time
 * purchases.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import billingclient.PurchasesResponseListener;

import java.util.List;

class SubsQueryListener implements PurchasesResponseListener {
    final PurchaseQueryListener owner;

    SubsQueryListener(PurchaseQueryListener owner) {
        this.owner = owner;
    }

    public void onQueryPurchasesResponse(BillingResult result, List purchases) {
        if (result.b() == 0) {
            this.owner.purchases.addAll(purchases);
        }

        this.owner.callback.onPurchasesLoaded(this.owner.purchases);
    }
}
