// Stands in for the Play billing service, which is not served here: it answers as for an unpaid
// user. See BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
