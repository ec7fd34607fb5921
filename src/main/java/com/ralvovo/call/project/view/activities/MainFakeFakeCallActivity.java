/*
 * Hosts the main screen: two tabs of callers, sheets for creating or editing a caller and for
 * picking a call delay, and a subscription offer. Choosing a caller opens the time picker. Its
 * onScheduled result sets the caller's timing and passes it to scheduleCall, which runs an
 * in-process Timer or sets a system alarm, then closes the activity. Image and video picks return
 * through onActivityResult into the sheet held in userDataFragment. The subscribed flag comes from
 * the intent or saved state, and billing callbacks remove the offer once the expected SKU is
 * reported.
 */
package com.ralvovo.call.project.view.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ralvovo.call.project.helpers.AppUtils;
import com.ralvovo.call.project.helpers.listeners.CallActionListener;
import com.ralvovo.call.project.helpers.listeners.CallerSelectionListener;
import com.ralvovo.call.project.helpers.listeners.FinishListener;
import com.ralvovo.call.project.helpers.listeners.ScheduleListener;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.view.receivers.FakeAlarmReceiver;
import com.ralvovo.call.project.view.sheets.CallTimePickerFragment;
import com.ralvovo.call.project.view.sheets.CallerGridFragment;
import com.ralvovo.call.project.view.sheets.CallerListFragment;
import com.ralvovo.call.project.view.sheets.UserDataBottomSheet;
import com.ralvovo.call.project.view.sheets.VendingFragment;
import com.ralvovo.call.project.viewmodels.FakeCallMainViewModel;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class MainFakeFakeCallActivity extends AppCompatActivity implements PurchasesUpdatedListener, FinishListener, CallActionListener, ScheduleListener, CallerSelectionListener, UserDataBottomSheet.UserDataCallback, VendingFragment.VendingListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    /**
     * The last user data sheet shown. onActivityResult sends picked images and video frames to it,
     * so it must be set before a pick returns.
     */
    private UserDataBottomSheet userDataFragment;
    private CallTimePickerFragment timePickerFragment;
    private CallerListFragment createdCallersFragment;
    private CallerGridFragment defaultCallersFragment;
    private BillingClient billingClient;
    private FakeCallMainViewModel viewModel;
    /**
     * True only between a successful billing setup and a disconnect. Purchase queries are skipped
     * while it is false.
     */
    private boolean billingConnected = false;
    /**
     * Read from the launch intent or saved state. When false, onCreate collapses the app bar and
     * shows the subscription offer.
     */
    private boolean subscribed;
    private AppBarLayout appBarLayout;

    /**
     * Wraps a broadcast to FakeAlarmReceiver that carries only the caller id string. The request
     * code is the id's hashCode and FLAG_CANCEL_CURRENT is set. Scheduling the same caller again
     * therefore cancels its earlier pending intent instead of adding a second one.
     */
    private PendingIntent createAlarmIntent(String callerId) {
        Intent intent = new Intent(this, FakeAlarmReceiver.class);
        intent.putExtra("caller", callerId);
        return PendingIntent.getBroadcast(this, callerId.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * timeInMillis is a delay, not a time of day: it is added to the current wall clock time.
     * RTC_WAKEUP wakes the device at that moment. If the alarm service is unavailable, nothing is
     * scheduled.
     */
    private void scheduleAlarm(String callerId, long timeInMillis) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            long callTime = System.currentTimeMillis() + timeInMillis;
            alarmManager.set(AlarmManager.RTC_WAKEUP, callTime, createAlarmIntent(callerId));
        }
    }

    /**
     * Runs for each purchase with the subscription SKU. If the offer fragment is still in
     * vending_container, it re-expands the app bar collapsed in onCreate and removes the fragment.
     * commitAllowingStateLoss lets this run from billing callbacks even after the activity state
     * has been saved.
     */
    private void removeVendingFragment(List<Purchase> purchases) {
        for (Purchase p : purchases) {
            if (p.getSku().equals("com.alisusasaali")) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vending_container);
                if (fragment != null) {
                    appBarLayout.setExpanded(true, true);
                    getSupportFragmentManager().beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    private void showTimePicker(Caller caller) {
        timePickerFragment = CallTimePickerFragment.newInstance(caller);
        timePickerFragment.show(getSupportFragmentManager(), CallTimePickerFragment.class.getSimpleName());
    }

    private void showUserDataFragment(final Caller caller) {
        Log.d("FakeCallActivity", "userDataFragment");
        // Shows the sheet 500 ms later, on the looper of the calling thread. The add-new-user
        // paths pass null here, and the edit path passes an existing caller.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                userDataFragment = UserDataBottomSheet.newInstance(caller);
                userDataFragment.show(getSupportFragmentManager(), UserDataBottomSheet.class.getSimpleName());
            }
        }, 500);

    }

    /**
     * Delays under 15 * 60 * 1000 = 900000 ms use a java.util.Timer in this process. It fires on
     * the timer's own background thread, opens the call, then zeroes the caller's timing. Longer
     * delays first save the caller, timing included, through the view model, then set a system
     * alarm keyed by the caller id. Either way the activity finishes at once, and finishing does
     * not cancel the Timer.
     */
    private void scheduleCall(final Caller caller) {
        long callTimeInMillis = AppUtils.toDurationMillis(caller.getMinutes(), caller.getSeconds());
        if (callTimeInMillis < 15 * 60 * 1000) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AppUtils.openCall(MainFakeFakeCallActivity.this, caller, caller.getCallType());
                    resetCallerTiming(caller);
                }
            }, callTimeInMillis);
        } else {
            viewModel.updateCaller(caller);
            scheduleAlarm(caller.getCallerId(), callTimeInMillis);
        }
        finish();
    }

    /**
     * Clears the call type and delay so this in-memory caller no longer carries the schedule that
     * just fired.
     */
    private void resetCallerTiming(Caller caller) {
        caller.setCallType(0);
        caller.setMinutes(0);
        caller.setSeconds(0);
    }

    private void setupViewPager() {
        createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Listeners are added in both directions, so a swipe updates the selected tab and a tab
        // tap moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    /**
     * Tab order is fixed, with the default callers grid at position 0 and the created callers list
     * at 1, which getPageTitle relies on. The fields keep direct references so other callbacks can
     * reach each tab's fragment.
     */
    private void createPagerAdapter() {
        List<Fragment> fragments = new ArrayList<>(2);
        defaultCallersFragment = CallerGridFragment.newInstance();
        createdCallersFragment = CallerListFragment.newInstance(CallerListFragment.class.getSimpleName());
        fragments.add(defaultCallersFragment);
        fragments.add(createdCallersFragment);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
    }

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        // Enabling home-as-up makes the toolbar button send android.R.id.home, which
        // onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
    }

    private void showNotCreatedToast() {
        Toast.makeText(this,
                getString(R.string.not_created_caller),
                Toast.LENGTH_SHORT).show();
    }


    /**
     * Request code 125 brings the chosen image back to onActivityResult.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 125);
    }

    /**
     * Request code 126 brings the chosen video back to onActivityResult.
     */
    private void pickVideo() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, 126);
    }

    /**
     * Forwards the grant to the fragment of the selected tab, identified by its class.
     */
    private void onCameraGranted() {
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            if (fragment instanceof CallerListFragment) {
                if (createdCallersFragment != null) {
                    createdCallersFragment.onCameraPermissionGranted();
                }
            } else if (fragment instanceof CallerGridFragment) {
                if (defaultCallersFragment != null) {
                    defaultCallersFragment.onCameraPermissionGranted();
                }
            }
        }
    }

    private void showCameraDeniedMessage() {
        AppUtils.requestCameraPermission(this);
    }

    private void onStoragePermissionDenied() {
        Log.d("FakeCallActivity", "storagePermissionDenied()");
        AppUtils.requestStoragePermission(this);
    }

    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .build();

        // The connection is asynchronous. On OK the flag is set and existing subscriptions are
        // checked at once, and a disconnect clears the flag so later queries are skipped.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    billingConnected = true;
                    checkSubscriptionPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                billingConnected = false;
            }
        });
    }

    private void showVendingFragment() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.vending_container, VendingFragment.newInstance())
                .commitAllowingStateLoss();
    }

    private void readSubscriptionExtra() {
        if (getIntent().getExtras() != null) {
            subscribed = getIntent().getBooleanExtra("subscription", false);
        }
    }

    /**
     * Queries subscription purchases. When the call returns OK with a non-empty list, it hands the
     * list to removeVendingFragment, where removal still depends on the SKU matching.
     */
    private void checkSubscriptionPurchases() {
        if (billingConnected) {
            Purchase.PurchasesResult products = billingClient.queryPurchases("subs");
            if (products != null) {
                if (products.getResponseCode() == BillingClient.BillingResponse.OK &&
                        products.getPurchasesList() != null) {
                    if (products.getPurchasesList().size() > 0) {
                        removeVendingFragment(products.getPurchasesList());
                    }
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (purchases != null) {
            if (responseCode == BillingClient.BillingResponse.OK && purchases.size() > 0) {
                removeVendingFragment(purchases);
            }
        }
    }

    @Override
    public void onSelect(Caller caller) {
        showTimePicker(caller);
    }

    /**
     * Keeps both tab fragments in a fixed list. getCurrentFragment maps the tab layout's selected
     * position straight into that list.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        Fragment getCurrentFragment() {
            return fragments.get(tabLayout.getSelectedTabPosition());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.default_callers);

                case 1:
                    return getString(R.string.created_callers);
                default:
                    return "";
            }
        }
    }

    @Override
    public void onScheduled(Caller caller, int minutes, int seconds, int callType) {
        caller.setSeconds(seconds);
        caller.setMinutes(minutes);
        caller.setCallType(callType);
        scheduleCall(caller);
    }

    @Override
    public void onPickImage() {
        pickImage();
    }

    @Override
    public void onEdit(Caller caller) {
        // Only callers flagged as created open the edit sheet; the others get a toast.
        if (caller.isCreated()) {
            showUserDataFragment(caller);
        } else {
            showNotCreatedToast();
        }
    }

    @Override
    public void onPickVideo() {
        pickVideo();
    }

    /**
     * Saves the new caller and also adds it to the created callers tab, so the list updates
     * without reloading.
     */
    @Override
    public void addCaller(Caller caller) {
        viewModel.insertCaller(caller);
        if (createdCallersFragment != null) {
            createdCallersFragment.addCaller(caller);
        }
    }

    @Override
    public void onAddNewUserClick() {
        Log.d("FakeCallActivity", "onAddNewUserClick");
        // Without storage permission it requests it. A grant reaches onStoragePermissionGranted
        // through onRequestPermissionsResult, and that opens the same empty sheet.
        if (AppUtils.hasStoragePermission(this)) {
            showUserDataFragment(null);
        } else {
            checkStoragePermission();
        }
    }

    @Override
    public void updateCaller(Caller caller) {
        viewModel.updateCaller(caller);
        if (createdCallersFragment != null) {
            createdCallersFragment.editCaller(caller);
        }
    }

    public void checkCameraPermission() {
        // Runtime permissions exist from API 23, so nothing happens here on older versions. If a
        // rationale should be shown, AppUtils handles it. Otherwise the system dialog is requested
        // with code 122, which onRequestPermissionsResult answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                AppUtils.requestCameraPermission(this);
            } else {
                String[] permissions = {Manifest.permission.CAMERA};
                requestPermissions(permissions, 122);
            }
        }
    }

    public void checkStoragePermission() {
        // Same pattern as the camera check, using request code 123 for read access to storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AppUtils.requestStoragePermission(this);
            } else {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, 123);
            }
        }
    }

    public void onStoragePermissionGranted() {
        Log.d("FakeCallActivity", "storagePermissionGranted");
        showUserDataFragment(null);
    }

    @Override
    public void onSubscribeClick() {
        // Starts the purchase flow for the fixed subscription SKU. The outcome arrives through
        // onPurchasesUpdated, and the returned code is only logged.
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                .setSku("com.alisusasaali")
                .setType("subs");

        int responseCode = billingClient.launchBillingFlow(this, flowParams.build());
        Timber.d("response code: %s", responseCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image is decoded at a sampled size and passed with its Uri to the open user
        // data sheet. Nothing happens without a sheet or a Uri, and a missing file is only logged.
        if (requestCode == 125) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (userDataFragment != null && uri != null) {
                    Bitmap bitmap;
                    try {
                        bitmap = AppUtils.decodeSampledBitmap(uri, this);
                        userDataFragment.setImage(bitmap, uri);
                    } catch (FileNotFoundException e) {
                        Timber.e(e);
                    }
                }
            }
        } else if (requestCode == 126 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Bitmap bitmap = AppUtils.extractFrame(uri);
            if (bitmap != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 240, 240, false);
                if (userDataFragment != null) {
                    userDataFragment.setVideo(bitmap, uri);
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The subscription extra is read before billing starts, so a billing
        // callback cannot be overwritten by it. The content view is set before the views are
        // looked up and the pager and toolbar are configured.
        super.onCreate(savedInstanceState);
        readSubscriptionExtra();
        setupBillingClient();
        viewModel = ViewModelProviders.of(this).get(FakeCallMainViewModel.class);
        setContentView(R.layout.fake_call_activity_main);
        viewPager = findViewById(R.id.container);
        tabLayout = findViewById(R.id.tabs);
        appBarLayout = findViewById(R.id.app_bar);
        setupViewPager();
        setupToolbar();
        // Collapsing the app bar makes room for the offer; removeVendingFragment expands it again.
        if (!subscribed) {
            appBarLayout.setExpanded(false);
            showVendingFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        Log.d("FakeCallActivity", "onPause before super");
        super.onPause();
        Log.d("FakeCallActivity", "onPause after super");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 122 and 123 match checkCameraPermission and checkStoragePermission. An empty
        // result array, as after a cancelled request, counts as a denial.
        switch (requestCode) {
            case 122:
                // Check if permission was granted
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCameraGranted();
                } else {
                    showCameraDeniedMessage();
                }
                break;
            case 123:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("FakeCallActivity", "Permission granted");
                    onStoragePermissionGranted();
                } else {
                    Log.d("FakeCallActivity", "Permission denied");
                    onStoragePermissionDenied();
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        Log.d("FakeCallActivity", "onRestart before super");
        super.onRestart();
        Log.d("FakeCallActivity", "onRestart after super");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        subscribed = savedInstanceState.getBoolean("subscription");
    }

    @Override
    protected void onResume() {
        Log.d("FakeCallActivity", "onResume before super");
        super.onResume();
        Log.d("FakeCallActivity", "onResume after super");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key as the intent extra, so both sources are read the same way.
        outState.putBoolean("subscription", subscribed);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        Log.d("FakeCallActivity", "onStop before super");
        super.onStop();
        Log.d("FakeCallActivity", "onStop after super");
    }
}
