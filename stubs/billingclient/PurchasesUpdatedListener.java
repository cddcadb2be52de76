// Stand-in for Play Billing's PurchasesUpdatedListener: told how a purchase flow ended.
package billingclient;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
