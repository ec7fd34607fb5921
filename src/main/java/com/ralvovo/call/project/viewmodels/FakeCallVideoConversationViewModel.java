/*
 * Publishes the elapsed time of the video conversation as a formatted string that updates every
 * second. The first getElapsedTime call creates the LiveData and a CompositeDisposable, then
 * starts a one-second interval whose tick count is passed through AppUtils.formatDuration.
 * onCleared disposes the subscription.
 */
package com.ralvovo.call.project.viewmodels;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import timber.log.Timber;

import com.ralvovo.call.project.helpers.AppUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the elapsed time of the video conversation
 */

public class FakeCallVideoConversationViewModel extends ViewModel {

    private CompositeDisposable disposables;
    private Observable<String> ticker;
    private MutableLiveData<String> elapsedLiveData;

    /*
     * Emits the formatted elapsed time every second;
     * the subscription is disposed in onCleared()
     * */
    private void startTimer() {

        // interval emits 0, 1, 2 and so on, with the first value one second after subscribing.
        // After three seconds, formatDuration has received 2.
        ticker = Observable.interval(
                1L, TimeUnit.SECONDS).map(AppUtils::formatDuration);

        // postValue is required because interval delivers its values on a background scheduler.
        if (disposables != null && ticker != null)
            disposables.add(ticker.subscribe(
                    time -> elapsedLiveData.postValue(time), Timber::e));
    }

    private void createDisposables() {
        disposables = new CompositeDisposable();
    }

    public MutableLiveData<String> getElapsedTime() {

        if (elapsedLiveData == null) {

            elapsedLiveData = new MutableLiveData<>();

            // The disposables must exist before startTimer; otherwise its guard skips the
            // subscription and no time is ever posted.
            createDisposables();
            startTimer();
        }

        return elapsedLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        if (disposables != null && !disposables.isDisposed())
            disposables.dispose();
    }

}
