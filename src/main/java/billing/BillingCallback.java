/*
 * Callback that receives looked-up product prices and the notice that a purchase update carried no
 * purchases.
 */
package billing;

public interface BillingCallback {
    void onProductPrice(String productId, String price);
    void onNoPurchases();
}
