// Stand-in for Play Billing's Purchase: one purchase the store holds (state 1 purchased, 2 pending).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final String type;
    private final String orderId;
    private final String token;
    private final List<String> skus;
    private final int state;
    private final long time;
    boolean acknowledged;

    /**
     * Built from fields, whereas Play Billing's Purchase is parsed from the store's JSON and
     * signature.
     */
    public Purchase(String type, String orderId, String token, List<String> skus, int state, long time, boolean acknowledged) {
        this.type = type;
        this.orderId = orderId;
        this.token = token;
        this.skus = List.copyOf(skus);
        this.state = state;
        this.time = time;
        this.acknowledged = acknowledged;
    }

    /** getOrderId */
    public String a() { return orderId; }

    /** getPurchaseState */
    public int c() { return state; }

    /** getPurchaseTime, ms */
    public long d() { return time; }

    /** getPurchaseToken */
    public String e() { return token; }

    /** getSkus */
    public List<String> g() { return skus; }

    /** isAcknowledged */
    public boolean h() { return acknowledged; }
}
