/*
 * Shows a subscription promotion screen: an animated GIF loaded from raw resources, which forwards
 * taps to the host's onSubscribeClick, and a close button that finishes the host activity.
 * onAttach requires the host context to implement VendingListener.
 */
package com.ralvovo.call.project.view.sheets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

public class VendingFragment extends Fragment {

    private ImageView subscribeButton;
    private ImageView closeButton;
    private VendingListener listener;
    private ImageView gifContainer;

    public static VendingFragment newInstance() {
        return new VendingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a context without VendingListener fails immediately with a RuntimeException
        // instead of failing later on the first tap.
        if (context instanceof VendingListener)
            listener = (VendingListener) context;
        else
            throw new RuntimeException(context.toString() +
                    " must implement OnFragmentInteractionListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fake_call_fragment_vending, container,
                false);

        subscribeButton = view.findViewById(R.id.subscribe_btn);
        gifContainer = view.findViewById(R.id.gif_container);

        // The tap target for subscribing is the GIF container itself.
        gifContainer.setOnClickListener(v -> {
            listener.onSubscribeClick();
        });
        // Glide is bound to the activity's lifecycle and cross-fades the animation in once it has
        // loaded.
        if (getActivity() != null) {
            // load the raw animation into the container
            Glide.with(getActivity())
                    .asGif()
                    .load(R.raw.make_me_run)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(gifContainer);
        }

        closeButton = view.findViewById(R.id.close);
        // Close finishes the whole host activity rather than only removing this fragment.
        closeButton.setOnClickListener(v -> {
            if (getActivity() != null){
                getActivity().finish();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the listener is null.
        listener = null;
    }

    public interface VendingListener {
        void onSubscribeClick();
    }
}
