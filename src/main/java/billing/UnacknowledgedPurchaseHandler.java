/*
 * Reports older completed purchases from the recheck. It stamps the current time on the activity,
 * then, for each purchase whose h() is false, c() is 1 and d() is more than 120000 ms before now,
 * calls onPurchaseSuccess with true. Other purchases are skipped.
 */
package billing;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import org.evbevex.web.MainActivity;

class UnacknowledgedPurchaseHandler implements PurchasesCallback {
    final BillingManager manager;

    UnacknowledgedPurchaseHandler(BillingManager manager) {
        this.manager = manager;
    }

    public void onPurchasesLoaded(List purchases) {
        long now = System.currentTimeMillis();
        ((MainActivity)this.manager.context).lastTimestamp = now;
        if (true ^ purchases.isEmpty()) {
            Iterator iterator = purchases.iterator();

            while(true) {
                Purchase purchase;
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }

                        purchase = (Purchase)iterator.next();
                    } while(purchase.h());
                } while(purchase.c() != 1);

                // Example: with now at 1000000, only d() values below 880000 pass, so newer
                // purchases are left out.
                if (purchase.d() < now - (long)120000) {
                    PurchaseInfo p = new PurchaseAdapter(purchase);
                    ((MainActivity)manager.activity).onPurchaseSuccess(p, true);
                }
            }
        }

    }
}
