/*
 * Presents a store purchase through PurchaseInfo by delegating each getter to the wrapped object.
 */
package billing;

import com.android.billingclient.api.Purchase;

public class PurchaseAdapter implements PurchaseInfo {

    private Purchase purchase;

    public PurchaseAdapter(Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public String getOrderId() {
        return purchase.a();
    }

    @Override
    public String getFirstSku() {
        // Reads index 0 of g()'s list, which therefore must not be empty.
        return purchase.g().get(0);
    }

    @Override
    public String getPurchaseToken() {
        return purchase.e();
    }
}
