package com.ralvovo.call.project.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class SplashFakeCallActivity extends AppCompatActivity implements BillingClientStateListener, PurchasesUpdatedListener {

    private BillingClient billingClient;
    private boolean billingReady = false;

    private boolean hasPremiumPurchase(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase p : purchases) {
                if (p.a().equals("com.alisusasaali")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openMainActivity(boolean subscribed) {
        Intent intent = new Intent(this, MainFakeFakeCallActivity.class);
        intent.putExtra("subscription", subscribed);
        startActivity(intent);
        finish();
    }

    private void initBillingClient() {
        billingClient = BillingClient.a(this)
                .a(this)
                .a();
    }

    private void checkSubscription() {
        if (billingReady) {
            Purchase.PurchasesResult products = billingClient.a("subs");
            if (products != null) {
                if (products.a() == BillingClient.BillingResponse.OK &&
                        products.b() != null) {
                    if (products.b().size() > 0) {
                        openMainActivity(hasPremiumPurchase(products.b()));
                        return;
                    }
                }
            }
        }
        openMainActivity(false);
    }

    @Override
    public void a(int responseCode) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            billingReady = true;
            checkSubscription();
        }
    }

    @Override
    public void a(int responseCode, List<Purchase> purchases) {

    }

    @Override
    public void f_() {
        billingReady = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBillingClient();
        if (f() != null) {
            f().b();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (billingClient != null) {
            try{
                billingClient.a();
            }catch (IllegalArgumentException e) {
                c.a.a_2.a(e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (billingClient != null) {
            billingClient.a((BillingClientStateListener) this);
        }
    }
}
