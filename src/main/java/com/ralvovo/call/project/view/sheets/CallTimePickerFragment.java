/*
 * Dialog for picking a delay of 0–59 minutes and 0–59 seconds for one caller, then scheduling it
 * as an audio or video call. The caller travels in the arguments bundle from newInstance, is read
 * in onCreate and seeds the pickers in onCreateView, so onCreate must have found arguments before
 * the view is built. The host activity acts as the ScheduleListener; it is captured in onAttach
 * and cleared in onDetach. A click on either call button sends it the caller, both picker values
 * and a mode number, and then the dialog is dismissed.
 */
package com.ralvovo.call.project.view.sheets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.ralvovo.call.project.helpers.listeners.ScheduleListener;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

/**
 * A simple {@link DialogFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ScheduleListener} interface
 * to handle interaction events.
 * Use the {@link CallTimePickerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CallTimePickerFragment extends DialogFragment implements View.OnClickListener {

    /**
     * setupPickers reads this without a null check, so the fragment has to be created through
     * newInstance.
     */
    private Caller caller;
    private ScheduleListener listener;
    private ImageView videoButton, audioButton, closeButton;
    private NumberPicker minutesPicker, secondsPicker;

    public CallTimePickerFragment() {
        // Required empty public constructor
    }

    /**
     * The caller is put in the arguments rather than a field, so it is still there when the
     * framework recreates the fragment through the empty constructor.
     */
    public static CallTimePickerFragment newInstance(Caller caller) {
        CallTimePickerFragment fragment = new CallTimePickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, caller);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View view) {
        closeButton = view.findViewById(R.id.close);
        videoButton = view.findViewById(R.id.video);
        audioButton = view.findViewById(R.id.audio);
        minutesPicker = view.findViewById(R.id.minutes_picker);
        secondsPicker = view.findViewById(R.id.seconds_picker);
    }

    /**
     * A caller stored as 0:00 leaves both pickers where the range put them, while one stored as 2
     * minutes 30 seconds opens at 2 and 30.
     */
    private void setupPickers() {
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);

        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);

        // The range must be set first, otherwise the value is clamped
        if (caller.getMinutes() != 0 || caller.getSeconds() != 0) {
            minutesPicker.setValue(caller.getMinutes());
            secondsPicker.setValue(caller.getSeconds());
        }
    }

    private void setupListeners() {
        // Close only dismisses, with no callback to the listener, while both call buttons go
        // through onClick.
        closeButton.setOnClickListener(view -> dismiss());
        audioButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time because onClick calls the listener without a null check.
        if (context instanceof ScheduleListener) {
            listener = (ScheduleListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ScheduleListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Video sends 2 and audio sends 1 as the last argument. Any click, including one from an
        // unmatched id, then reaches dismiss().
        switch (v.getId()) {
            case R.id.video:
                // The picker values are read at click time, so they reflect whatever the user last
                // scrolled to.
                listener.onScheduled(caller, minutesPicker.getValue(), secondsPicker.getValue(), 2);
                break;
            case R.id.audio:
                listener.onScheduled(caller, minutesPicker.getValue(), secondsPicker.getValue(), 1);
                break;
        }
        dismiss();
    }

    /**
     * Key shared by newInstance when writing and onCreate when reading.
     */
    private static final String ARG_PARAM1 = "caller";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            caller = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fake_call_call_time_picker, container, false);
        bindViews(view);
        setupPickers();
        setupListeners();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference here lets the activity be collected once the dialog is
        // detached.
        listener = null;
    }

}
