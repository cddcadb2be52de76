// Stand-in for Play Billing's SkuDetails: a product the store sells, with its price and billing period.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    final String type;
    private final String price;
    private final long priceMicros;
    private final String period;

    /**
     * Built from fields, whereas Play Billing's SkuDetails is parsed from the store's JSON.
     */
    public SkuDetails(String sku, String type, String price, long priceMicros, String period) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceMicros = priceMicros;
        this.period = period;
    }

    /** the price as shown */
    public String a() { return price; }

    /** getOriginalPrice (no introductory prices here) */
    public String b() { return price; }

    /** getPrice */
    public String c() { return price; }

    /** getPriceAmountMicros */
    public long d() { return priceMicros; }

    /** getSku */
    public String e() { return sku; }

    /** getSubscriptionPeriod, e.g. "P1M" */
    public String f() { return period; }
}
