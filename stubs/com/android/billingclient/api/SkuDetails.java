// Stand-in for Play Billing's SkuDetails (billing service not rebuilt): no product is offered, so
// none is made.
package com.android.billingclient.api;

public class SkuDetails {
    private String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
