package com.ralvovo.call.project.view.sheets;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ralvovo.call.project.helpers.AppUtils;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.viewmodels.FakeCallVideoConversationViewModel;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

/**
 * The incoming audio call. Activities that contain this fragment must implement the
 * {@link CallScreenListener} interface.
 * Use the {@link IncomingCallFragment2#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IncomingCallFragment2 extends Fragment {

    private Caller caller;
    private TextView callingText, userNameText;
    private ImageButton hangUpButton, endCallButton;
    private CallScreenListener listener;
    private MediaPlayer ringtonePlayer;
    private ImageView avatarView;

    public IncomingCallFragment2() {
        // Required empty public constructor
    }

    public static IncomingCallFragment2 newInstance(Caller caller) {
        IncomingCallFragment2 fragment = new IncomingCallFragment2();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, caller);
        fragment.setArguments(args);
        return fragment;
    }

    private void playRingtone() {
        if (getActivity() != null) {
            ringtonePlayer = MediaPlayer.create(getActivity(), R.raw.incoming_call);
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
        }
    }

    private void setupButtons() {
        // The hang_up button accepts the call; end_call ends it.
        hangUpButton.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fake_call_image_click_medium));
            acceptCall();
        });
        endCallButton.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fake_call_image_click_medium));
            endCall();
        });
    }

    private void bindViews(View view) {
        avatarView = view.findViewById(R.id.avatar);
        userNameText = view.findViewById(R.id.user_name);
        hangUpButton = view.findViewById(R.id.hang_up);
        endCallButton = view.findViewById(R.id.end_call);
        callingText = view.findViewById(R.id.calling);
    }

    /**
     * The elapsed time of the call replaces the calling text.
     */
    private void acceptCall() {
        stopRingtone();
        hangUpButton.setVisibility(View.GONE);
        ViewModelProviders.of(this).get(FakeCallVideoConversationViewModel.class)
                .getElapsedTime()
                .observe(this, time -> callingText.setText(time));
    }

    private void endCall() {
        stopRingtone();
        hangUpButton.setVisibility(View.GONE);
        callingText.setText(getString(R.string.call_rejected));
        AppUtils.finishAfterDelay((AppCompatActivity) getActivity());
    }

    private void stopRingtone() {
        ringtonePlayer.stop();
    }

    private void releasePlayer() {
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CallScreenListener) {
            listener = (CallScreenListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CallScreenListener");
        }
    }

    private static final String ARG_PARAM1 = "param1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            caller = getArguments().getParcelable(ARG_PARAM1);
            playRingtone();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fake_call_fragment_video_call, container, false);
        bindViews(view);
        if (getActivity() != null) {
            Glide.with(this)
                    .load(caller.getPreviewImage())
                    .apply(new RequestOptions().placeholder(R.drawable.fake_call_user_holder_big).circleCrop())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(avatarView);
        }
        userNameText.setText(caller.getUserName());
        setupButtons();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        releasePlayer();
    }

    /**
     * An empty marker interface that the host must implement to attach this fragment.
     */
    public interface CallScreenListener {
    }
}
