// Stand-in for Play Billing's BillingResult (billing service not rebuilt).
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
