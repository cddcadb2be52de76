/*
 * Read-only view of a purchase handed to the activity: order id, first product id and token.
 */
package billing;

public interface PurchaseInfo {
    String getOrderId();
    String getFirstSku();
    String getPurchaseToken();
}
