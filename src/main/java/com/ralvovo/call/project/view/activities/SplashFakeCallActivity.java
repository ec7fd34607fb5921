/*
 * Decides at launch whether the user is subscribed, then opens MainFakeFakeCallActivity with that
 * answer in the subscription extra. The billing client is built in onCreate, connected in onResume
 * and disconnected in onPause, with this activity as the connection listener. Once setup reports
 * OK, the subs query sets the flag: true if some purchase has the expected SKU, false otherwise.
 */
package com.ralvovo.call.project.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import timber.log.Timber;

public class SplashFakeCallActivity extends AppCompatActivity implements BillingClientStateListener, PurchasesUpdatedListener {

    private BillingClient billingClient;
    private boolean billingReady = false;

    /**
     * Returns true as soon as one purchase has the subscription SKU. A null list gives false.
     */
    private boolean hasPremiumPurchase(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase p : purchases) {
                if (p.getSku().equals("com.alisusasaali")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finishes the splash so that going back from the main screen does not return here.
     */
    private void openMainActivity(boolean subscribed) {
        Intent intent = new Intent(this, MainFakeFakeCallActivity.class);
        intent.putExtra("subscription", subscribed);
        startActivity(intent);
        finish();
    }

    private void initBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .build();
    }

    /**
     * Opens the main screen once per call. It uses the SKU check when the query succeeds with
     * purchases, and false in every other case.
     */
    private void checkSubscription() {
        if (billingReady) {
            Purchase.PurchasesResult products = billingClient.queryPurchases("subs");
            if (products != null) {
                if (products.getResponseCode() == BillingClient.BillingResponse.OK &&
                        products.getPurchasesList() != null) {
                    if (products.getPurchasesList().size() > 0) {
                        openMainActivity(hasPremiumPurchase(products.getPurchasesList()));
                        return;
                    }
                }
            }
        }
        openMainActivity(false);
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            billingReady = true;
            checkSubscription();
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {

    }

    @Override
    public void onBillingServiceDisconnected() {
        billingReady = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBillingClient();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Any IllegalArgumentException from endConnection is logged so that pausing still completes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (billingClient != null) {
            try{
                billingClient.endConnection();
            }catch (IllegalArgumentException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Reconnects on every resume, and the outcome comes back through onBillingSetupFinished.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (billingClient != null) {
            billingClient.startConnection(this);
        }
    }
}
