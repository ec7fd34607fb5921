/*
 * Shows a fake incoming call screen that turns the screen on and appears over the lock screen.
 * onCreate reads the call type and the Parcelable Caller from the launching intent. It places the
 * fragment for that type in the container and records the caller as current in CallerRepository.
 */
package com.ralvovo.call.project.view.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.ralvovo.call.project.CallerRepository;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.view.sheets.IncomingCallFragment;
import com.ralvovo.call.project.view.sheets.IncomingAudioCallFragment;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

import timber.log.Timber;

public class FakeCallActivity extends AppCompatActivity implements IncomingAudioCallFragment.CallScreenListener, IncomingCallFragment.IncomingCallListener {
    /**
     * The caller is stored in the shared repository right after the fragment transaction is
     * committed. That commit is carried out asynchronously by the fragment manager.
     */
    private void showCall(int callType, Caller caller) {
        Timber.d("call type: %d", callType);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, createCallFragment(callType, caller))
                .commit();
        CallerRepository.getInstance().setCurrentCaller(caller);
    }

    private Fragment createCallFragment(int callType, Caller caller) {
        // Type 1 gives the audio call screen and type 2 the incoming call screen. Any other value,
        // including the 99 used when the extra is absent, returns null.
        switch (callType) {
            case 1:
                return IncomingAudioCallFragment.newInstance(caller);
            case 2:
                return IncomingCallFragment.newInstance(caller);
            default:
                return null;
        }
    }

    private void loadCallFromIntent() {
        int callType = getIntent().getIntExtra("call_type", 99);
        Caller caller = getIntent().getParcelableExtra("caller");
        showCall(callType, caller);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the call screen turn the display on and show over or dismiss the
        // keyguard. They are added before the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.fake_call_activity_container);

        // Without extras there is no caller to show, so the container stays empty.
        if (getIntent().getExtras() != null) {
            loadCallFromIntent();
        }
    }

}
