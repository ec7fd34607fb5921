/*
 * Shows the view model's callers in a two-column grid and turns taps into selection, edit,
 * audio-call and video-call actions. The view model is scoped to the host activity, so this grid
 * shares caller data with the activity's other fragments. The host is also held as
 * MainFakeFakeCallActivity so the fragment can ask it to check camera permission. Each non-null
 * list builds a fresh adapter and cross-fades the progress bar into the grid. A video call made
 * without camera permission parks the caller in CallerRepository, and the public
 * onCameraPermissionGranted later opens the call for that stored caller.
 */
package com.ralvovo.call.project.view.sheets;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralvovo.call.project.CallerRepository;
import com.ralvovo.call.project.helpers.AppUtils;
import com.ralvovo.call.project.helpers.CrossFade;
import com.ralvovo.call.project.helpers.decoration.GridSpacingItemDecoration;
import com.ralvovo.call.project.helpers.listeners.CallerListener;
import com.ralvovo.call.project.helpers.listeners.CallerSelectionListener;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.view.activities.MainFakeFakeCallActivity;
import com.ralvovo.call.project.view.adapters.CallerAdapter;
import com.ralvovo.call.project.viewmodels.FakeCallMainViewModel;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CallerSelectionListener} interface
 * to handle interaction events.
 * Use the {@link CallerGridFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CallerGridFragment extends Fragment implements CallerListener {

    /**
     * Host as CallerSelectionListener, set in onAttach, and the target of onSelect and onEdit.
     */
    private CallerSelectionListener timeClickListener;
    private RecyclerView recyclerView;
    private FakeCallMainViewModel mainViewModel;
    /**
     * Stays set for 200 ms after a selection, so repeated taps within that window are dropped.
     */
    private boolean clickLocked = false;
    private ProgressBar progressBar;
    private CallerAdapter adapter;
    /**
     * The cast in onCreate throws ClassCastException if the host is any other activity type.
     */
    private MainFakeFakeCallActivity hostActivity;

    public CallerGridFragment() {
        // Required empty public constructor
    }

    public static CallerGridFragment newInstance() {
        return new CallerGridFragment();
    }

    private void showCallers(List<Caller> callerList) {
        // A new adapter is built and set for every emitted list instead of updating the existing
        // one.
        adapter = new CallerAdapter.CallerAdapterBuilder()
                .callers(callerList)
                .context(getActivity())
                .callerListener(this)
                .showActions(false)
                .build();
        recyclerView.setAdapter(adapter);
    }

    private void setupRecycler() {
        // Span count 2 is given to both the layout manager and the spacing decoration, so the two
        // must change together.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.caller_cell_space), true));
    }

    private void observeCallers() {
        // Observing with the view lifecycle owner ends updates when the view is destroyed, even if
        // the fragment itself lives on. Null lists are ignored, so the progress bar stays until
        // real data arrives.
        mainViewModel.getCallers().observe(getViewLifecycleOwner(), callerList -> {
            if (callerList != null) {
                showCallers(callerList);
                CrossFade.crossFade(recyclerView, progressBar);
            }
        });
    }

    @Override
    public void onAudioCall(Caller caller) {
        // Opens the call in mode 1 with no permission check, then finishes the host activity.
        AppUtils.openCall(getActivity(), caller, 1);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onCameraPermissionGranted() {
        // Depends on onVideoCall having stored the caller before permission was requested.
        AppUtils.openCall(getActivity(), CallerRepository.getInstance().getCurrentCaller(), 2);
    }

    @Override
    public void onVideoCall(Caller caller) {
        // On API 23+ without camera permission, the caller waits in the repository while the host
        // asks for the permission. Otherwise the call opens in mode 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppUtils.hasCameraPermission(getActivity())) {
            CallerRepository.getInstance().setCurrentCaller(caller);
            if (hostActivity != null) {
                hostActivity.checkCameraPermission();
            }
        } else {
            AppUtils.openCall(getActivity(), caller, 2);
        }
    }

    @Override
    public void onSelect(Caller caller) {
        // The lock is released by a Handler on the calling thread's looper after 200 ms: a second
        // tap at 100 ms is ignored, and one at 250 ms goes through.
        if (!clickLocked) {
            clickLocked = true;
            timeClickListener.onSelect(caller);
            new Handler().postDelayed(() -> clickLocked = false, 200L);
        }
    }

    @Override
    public void onEdit(Caller caller) {
        // Forwarded on every long press; this path does not use the click lock.
        timeClickListener.onEdit(caller);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws for hosts without CallerSelectionListener, because onSelect and onEdit call it
        // unchecked.
        if (context instanceof CallerSelectionListener) {
            timeClickListener = (CallerSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CallerSelectionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // The activity scope returns the same FakeCallMainViewModel instance that the activity
            // and its other fragments receive.
            mainViewModel = ViewModelProviders.of(getActivity()).get(FakeCallMainViewModel.class);
            hostActivity = (MainFakeFakeCallActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fake_call_fragment_main, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        progressBar = view.findViewById(R.id.progress);
        // The recycler needs its layout manager before the observer can deliver a list and set the
        // adapter.
        setupRecycler();
        observeCallers();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the selection listener is cleared, and hostActivity and the view model are kept.
        timeClickListener = null;
    }

}
