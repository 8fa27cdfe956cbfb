// Stand-in for Play Billing's BillingClient (billing service not rebuilt): it answers unpaid. Nothing
// is owned and there is no product to buy; only test code may add an owned purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /**
     * The host's part: the purchases the user owns. Empty; only test code adds to it.
     */
    public static final List<Purchase> ownedPurchases = Collections.synchronizedList(new ArrayList<Purchase>());

    private boolean ready;
    private boolean ended;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ended) {
                    ready = true;
                    listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        ended = true;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = SkuType.INAPP.equals(skuType) ? new ArrayList<>(ownedPurchases) : new ArrayList<Purchase>();
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<SkuDetails>());
            }
        });
    }

    /**
     * There is no product to buy, so no purchase flow opens.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.setAcknowledged();
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Nothing is ever bought here, so the purchases listener is never called and is not kept.
     */
    public static class Builder {
        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;

        private BillingResponseCode() {
        }
    }
}
