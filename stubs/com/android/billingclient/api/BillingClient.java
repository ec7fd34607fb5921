// Stands in for the Play billing service, which is not served here: it answers as for an unpaid
// user. Connecting always succeeds, no purchase is listed and every purchase flow is cancelled.
// Only a test's own call to recordPurchaseForTest makes a subscription count as bought; no app
// class, setting or start does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** The one product type that recordPurchaseForTest records: a subscription. */
    private static final String SUBS = "subs";

    private static final List<Purchase> recordedSubscriptions = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponse() {
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test only: records the subscription sku as bought, for every client from now on. */
    public static synchronized void recordPurchaseForTest(String sku) {
        if (recordedPurchases(SUBS, sku).isEmpty()) {
            recordedSubscriptions.add(new Purchase(sku));
        }
    }

    /** Test only: forgets every purchase that recordPurchaseForTest recorded. */
    public static synchronized void resetForTest() {
        recordedSubscriptions.clear();
    }

    private static synchronized List<Purchase> recordedPurchases(String skuType, String sku) {
        List<Purchase> found = new ArrayList<>();
        if (SUBS.equals(skuType)) {
            for (Purchase p : recordedSubscriptions) {
                if (sku == null || sku.equals(p.getSku())) {
                    found.add(p);
                }
            }
        }
        return found;
    }

    /** Answers OK later, on the main looper, as the real service does once it is bound. */
    public void startConnection(final BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
    }

    /** OK with no purchase, unless a test recorded one of this type. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, recordedPurchases(skuType, null));
    }

    /**
     * Unpaid: tells the listener USER_CANCELED with no purchase and returns USER_CANCELED. After a
     * test recorded this sku: tells it OK with that purchase and returns OK.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = recordedPurchases(params.getType(), params.getSku());
        if (bought.isEmpty()) {
            if (listener != null) {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
            return BillingResponse.USER_CANCELED;
        }
        if (listener != null) {
            listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(bought.get(0)));
        }
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
