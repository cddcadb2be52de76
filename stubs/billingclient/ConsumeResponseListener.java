// Stand-in for Play Billing's ConsumeResponseListener.
package billingclient;

import com.android.billingclient.api.BillingResult;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
