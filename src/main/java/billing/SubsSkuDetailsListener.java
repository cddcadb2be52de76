/*
 * Starts a subscription change from a details reply that covers two products. The entry whose e()
 * equals sku becomes the product to launch, and any other entry supplies the comparison; for each,
 * the price d() is divided by the month count of its period f() to get a monthly value. These four
 * numbers select the mode passed with offerToken, and the flow launches only if the sku entry
 * arrived.
 */
package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import billingclient.SkuDetailsResponseListener;

import java.util.Iterator;
import java.util.List;

class SubsSkuDetailsListener implements SkuDetailsResponseListener{
    final BillingManager manager;
    final String sku;
    /**
     * Comes from queryProducts' oldToken and goes into the subscription update parameters.
     */
    final String offerToken;
    final BillingClient billingClient;

    SubsSkuDetailsListener(BillingManager manager, String sku, String offerToken, BillingClient billingClient) {
        this.manager = manager;
        this.sku = sku;
        this.offerToken = offerToken;
        this.billingClient = billingClient;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result,
                  List<SkuDetails> skuDetails) {
        new StringBuilder().append("received skuDetailsResponse: ").append(skuDetails.toString());
        new StringBuilder().append("received skuDetailsResponseResult: ").append(result.a()).append(result.b());
        if (result.b() == 0) {
            // A product missing from the reply keeps these zeros and counts as price 0 in the
            // comparison below.
            long oldPriceNew = 0L;
            long oldMonthlyPrice = 0L;
            long newPrice = 0L;
            long newMonthlyPrice = 0L;
            SkuDetails newDetails = null;
            Iterator iterator = skuDetails.iterator();

            while(iterator.hasNext()) {
                SkuDetails skuDetail = (SkuDetails)iterator.next();

                new StringBuilder().append("received skuDetail for: ").append(skuDetail.e());
                new StringBuilder().append("originalprice: ").append(skuDetail.b());
                new StringBuilder().append("price: ").append(skuDetail.c());

                if (skuDetail.e().equals(sku)) {
                    oldPriceNew = skuDetail.d();
                    // Integer division truncates: 12000 over "P1Y" gives 1000, and 10000 over 12
                    // gives 833.
                    oldMonthlyPrice = oldPriceNew / manager.periodToMonths(skuDetail.f());
                    newDetails = skuDetail;
                } else {
                    newPrice = skuDetail.d();
                    // If more than one other entry arrives, the last one's values win.
                    newMonthlyPrice = newPrice / manager.periodToMonths(skuDetail.f());

                }
            }

            // proration mode chosen by comparing the total and the monthly prices
            int prorationMode = oldPriceNew>=newPrice && oldMonthlyPrice>newMonthlyPrice ? 2: 3;

            // Mode 2 needs sku's total to be at least the other's and its monthly value strictly
            // higher. Example: sku at 12000 per "P1Y" (1000 monthly) against 1200 per "P1M" (1200
            // monthly): 12000 >= 1200 holds but 1000 > 1200 fails, so 3.
            if (newDetails != null) {

                BillingFlowParams params = BillingFlowParams.a().setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.a().b(offerToken).d(prorationMode).a()).setSkuDetails(newDetails).a();
                billingClient.launchBillingFlow(manager.activity, params);
            }
        }
    }
}
