// Stand-in for Play Billing's BillingResult: a response code and its debug message.
package com.android.billingclient.api;

public class BillingResult {
    private final int code;
    private final String message;

    public BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** getDebugMessage */
    public String a() { return message; }

    /** getResponseCode */
    public int b() { return code; }

    @Override
    public String toString() {
        return "Response Code: " + code + ", Debug Message: " + message;
    }
}
