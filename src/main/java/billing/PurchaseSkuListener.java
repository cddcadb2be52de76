/*
 * Launches a purchase after a details query: when b() is 0, it walks the returned entries and, for
 * each whose e() equals the requested sku, builds flow parameters from that entry and launches
 * them on the manager's activity.
 */
package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import billingclient.SkuDetailsResponseListener;

import java.util.Iterator;
import java.util.List;

class PurchaseSkuListener implements SkuDetailsResponseListener {
    final BillingManager manager;
    final String sku;
    final BillingClient billingClient;

    PurchaseSkuListener(BillingManager manager, String sku, BillingClient billingClient) {
        this.manager = manager;
        this.sku = sku;
        this.billingClient = billingClient;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result,
                  List<SkuDetails> skuDetails) {
        // skuDetails must not be null, because toString is called on it before the result is
        // checked.
        new StringBuilder().append("received skuDetailsResponse: ").append(skuDetails.toString());
        new StringBuilder().append("received skuDetailsResponseResult: ").append(result.a()).append(result.b());
        if (result.b() == 0) {
            Iterator iterator = skuDetails.iterator();

            while (iterator.hasNext()) {
                SkuDetails skuDetail = (SkuDetails) iterator.next();
                new StringBuilder().append("received skuDetail for: ").append(skuDetail.e());
                // Entries with another e() are skipped; if none matches, or the result is not 0,
                // no flow starts and nobody is told.
                if (sku.equals( skuDetail.e())) {
                    new StringBuilder().append("start purchase of: ").append(skuDetail.e());
                    BillingFlowParams params = BillingFlowParams.a().setSkuDetails(skuDetail).a();
                    // Uses the client captured when launchPurchase began rather than fetching it
                    // again.
                    this.billingClient.launchBillingFlow(manager.activity, params);
                }
            }

        }
    }
}
