package com.ralvovo.call.project.view.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvovo.call.project.CallerRepository;
import com.ralvovo.call.project.helpers.AppUtils;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

import timber.log.Timber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * When the alarm triggers, the broadcast receiver reads the
 * caller id, loads that caller and opens the call using
 * {@link AppUtils#openCall}
 */

public class FakeAlarmReceiver extends BroadcastReceiver {

    /**
     * Fetched again on every broadcast.
     */
    private CallerRepository repository;

    /**
     * The subscription is not kept. The caller is loaded on the io thread and the call is opened
     * on the main thread.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onReceive(Context context, Intent intent) {

        // Stays null when the intent has no extras, and an empty id loads nothing.
        String callerId = null;

        /* get the caller id which was saved as extra */
        if (intent.getExtras() != null)
            callerId = intent.getStringExtra("caller");

        /* get repository instance */
        repository = CallerRepository.getInstance();

        /* load the caller and show the call, errors are logged */
        if (!TextUtils.isEmpty(callerId))
            repository.getCaller(callerId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            caller -> showCall(caller, context), Timber::e);
    }

    /**
     * Opens the call with the call type stored on the caller.
     */
    private void showCall(Caller caller, Context context) {
        AppUtils.openCall(context, caller, caller.getCallType());
    }
}
