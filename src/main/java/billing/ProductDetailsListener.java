/*
 * Handles the details reply for one product. When b() is 0, each returned entry's a() is stored in
 * the manager's cache under the requested product id and sent to the callback under the button
 * key. Any other result is dropped, so the caller gets no reply.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import billingclient.SkuDetailsResponseListener;

import java.util.Iterator;
import java.util.List;

class ProductDetailsListener implements SkuDetailsResponseListener {
    final BillingManager manager;
    /**
     * Requested product id, used as the cache key whatever id an entry in the reply carries.
     */
    final String sku;
    final String productKey;

    ProductDetailsListener(BillingManager manager, String sku, String productKey) {
        this.manager = manager;
        this.sku = sku;
        this.productKey = productKey;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result,
                  List<SkuDetails> skuDetails) {
        // skuDetails must not be null, since toString is called on it before the result is
        // checked.
        new StringBuilder().append("received skuDetailsResponse: ").append(skuDetails.toString());
        new StringBuilder().append("received skuDetailsResponseResult: ").append(result.a()).append(result.b());
        if (result.b() == 0) {
            Iterator iterator = skuDetails.iterator();

            while(iterator.hasNext()) {
                SkuDetails skuDetail = (SkuDetails)iterator.next();

                new StringBuilder().append("received skuDetail for: ").append(skuDetail.e());
                new StringBuilder().append("originalprice: ").append(skuDetail.b());
                new StringBuilder().append("price: ").append(skuDetail.c());
                // Every entry writes the same key, so when several arrive the last one's value
                // stays in the cache, and the callback fires once per entry.
                manager.productDetailsCache.put(sku, skuDetail.a());
                manager.callback.onProductPrice(productKey, skuDetail.a());
            }

        }
    }
}
