package com.ralvovo.call.project.view.sheets;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralvovo.call.project.helpers.AppUtils;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.viewmodels.FakeCallVideoConversationViewModel;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

/**
 * The incoming audio call: the incoming call screen without the pulsing circles. Accepting shows
 * the elapsed time in place of the calling text; ending closes the screen. Its host implements
 * {@link CallScreenListener} as well.
 * Use the {@link IncomingAudioCallFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IncomingAudioCallFragment extends IncomingCallFragment {

    public static IncomingAudioCallFragment newInstance(Caller caller) {
        IncomingAudioCallFragment fragment = new IncomingAudioCallFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, caller);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void startAvatarAnimations() {
    }

    @Override
    protected void acceptCall() {
        stopRingtone();
        hangUpButton.setVisibility(View.GONE);
        ViewModelProviders.of(this).get(FakeCallVideoConversationViewModel.class)
                .getElapsedTime()
                .observe(this, time -> callingText.setText(time));
    }

    @Override
    protected void rejectCall() {
        stopRingtone();
        hangUpButton.setVisibility(View.GONE);
        callingText.setText(getString(R.string.call_rejected));
        AppUtils.finishAfterDelay((AppCompatActivity) getActivity());
    }

    /**
     * An empty marker interface that the host of this fragment implements.
     */
    public interface CallScreenListener {
    }
}
