/*
 * Receives the purchase list gathered by the chained purchase queries.
 */
package billing;

import java.util.List;

public interface PurchasesCallback {
    void onPurchasesLoaded(List purchases);
}
