// Stand-in for Play Billing's AcknowledgePurchaseResponseListener.
package billingclient;

import com.android.billingclient.api.BillingResult;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
