// Stand-in for Play Billing's SkuDetailsParams (billing service not rebuilt).
package com.android.billingclient.api;

import java.util.List;

/**
 * The stub querySkuDetailsAsync ignores these and lists no products; Play Billing looks these skus
 * up.
 */
public class SkuDetailsParams {
    private List<String> skusList;
    private String type;

    private SkuDetailsParams(List<String> skusList, String type) {
        this.skusList = skusList;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skusList;
        private String type;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList, type);
        }
    }
}
