/*
 * Shows an incoming call for a caller passed through newInstance. It loops a ringtone from
 * onCreate, loads the caller's round preview image, shows the name and runs the avatar and circle
 * animations. Accepting stops the ringtone, opens the conversation screen and closes the host
 * along with the activities below it in the task. Rejecting stops the ringtone, shows a rejected
 * message and has the host finish after a delay. The ringtone player is created in onCreate and
 * released in onDetach, and the host must implement IncomingCallListener, which declares no
 * methods.
 */
package com.ralvovo.call.project.view.sheets;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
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
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link IncomingCallListener} interface
 * to handle interaction events.
 * Use the {@link IncomingCallFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IncomingCallFragment extends Fragment {

    private Caller caller;
    protected TextView callingText, userNameText;
    protected ImageButton hangUpButton, endCallButton;
    private IncomingCallListener listener;
    /**
     * Created in playRingtone, stopped by either button, and released in onDetach.
     */
    private MediaPlayer ringtonePlayer;
    private ImageView avatarView;
    private View innerCircleView;
    private View outerCircleView;


    public IncomingCallFragment() {
        // Required empty public constructor
    }

    public static IncomingCallFragment newInstance(Caller caller) {
        IncomingCallFragment fragment = new IncomingCallFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, caller);
        fragment.setArguments(args);
        return fragment;
    }

    private void playRingtone() {
        if (getActivity() != null) {
            // MediaPlayer.create returns an already prepared player, so start can follow directly,
            // and looping keeps it ringing until a button stops it.
            ringtonePlayer = MediaPlayer.create(getActivity(), R.raw.incoming_call);
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
        }
    }

    private void showUserName() {
        userNameText.setText(caller.getUserName());
    }

    private void setupButtons() {
        // The hang_up button accepts the call and the end_call button rejects it, and each first
        // plays the click animation.
        hangUpButton.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fake_call_image_click_medium));
            acceptCall();
        });
        endCallButton.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fake_call_image_click_medium));
            rejectCall();
        });
    }

    private void bindViews(View view) {
        innerCircleView = view.findViewById(R.id.inner_circle);
        outerCircleView = view.findViewById(R.id.outer_circle);
        avatarView = view.findViewById(R.id.avatar);
        userNameText = view.findViewById(R.id.user_name);
        hangUpButton = view.findViewById(R.id.hang_up);
        endCallButton = view.findViewById(R.id.end_call);
        callingText = view.findViewById(R.id.calling);
    }

    protected void rejectCall() {
        // Hides the accept button and the calling label but leaves the end call button visible,
        // and the host has to be an AppCompatActivity for the cast passed to finishAfterDelay.
        stopRingtone();
        hangUpButton.setVisibility(View.GONE);
        callingText.setVisibility(View.GONE);
        userNameText.setText(getString(R.string.call_rejected));
        AppUtils.finishAfterDelay((AppCompatActivity) getActivity());
    }

    protected void acceptCall() {
        stopRingtone();
        if (getActivity() != null) {
            AppUtils.openConversation(getActivity(), caller);
            // finishAffinity needs API 16, so older devices only finish the host activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().finishAffinity();
            } else {
                getActivity().finish();
            }
        }
    }

    protected void stopRingtone() {
        ringtonePlayer.stop();
    }

    protected void startAvatarAnimations() {
        avatarView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fake_call_avatar_incoming_call));
        innerCircleView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fake_call_inner_circle_call));
        outerCircleView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fake_call_outer_circle_call));
    }

    private void releasePlayer() {
        // Guarded because the player exists only when onCreate found arguments and an activity.
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // IncomingCallListener has no methods, so this check only enforces what the host
        // implements.
        if (context instanceof IncomingCallListener) {
            listener = (IncomingCallListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Key shared by newInstance when writing and onCreate when reading.
     */
    protected static final String ARG_PARAM1 = "param1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            caller = getArguments().getParcelable(ARG_PARAM1);
            // The ringtone starts as soon as the fragment is created, before any view exists, and
            // only when arguments were supplied.
            playRingtone();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fake_call_fragment_video_call, container, false);
        bindViews(view);
        if (getActivity() != null) {
            // The image is loaded with a placeholder and circle crop and cross-fades in once
            // ready.
            Glide.with(this)
                    .load(caller.getPreviewImage())
                    .apply(new RequestOptions().placeholder(R.drawable.fake_call_user_holder_big).circleCrop())
                    .apply(RequestOptions.circleCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(avatarView);
        }
        // These steps run after bindViews, since each one uses the view fields it fills.
        showUserName();
        startAvatarAnimations();
        setupButtons();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Releasing here ends the player whether or not either button was pressed.
        releasePlayer();
    }

    /**
     * Declares no methods, and serves only as the type that onAttach requires of the host.
     */
    public interface IncomingCallListener {
    }
}
