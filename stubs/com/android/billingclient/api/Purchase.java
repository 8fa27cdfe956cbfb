// Stand-in for Play Billing's Purchase (billing service not rebuilt): none exists unless test code
// makes one.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private String sku;
    private int purchaseState;
    private boolean acknowledged;
    private String purchaseToken;

    /**
     * The host's part: only test code makes a purchase.
     */
    public Purchase(String sku, int purchaseState, boolean acknowledged, String purchaseToken) {
        // Play Billing builds a Purchase from its JSON and signature; this stub takes the fields
        // directly.
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    void setAcknowledged() {
        this.acknowledged = true;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {
        private BillingResult billingResult;
        private List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
