/*
 * Shows the database callers from the activity-scoped view model in a two-column grid with actions
 * enabled, and lets the host change entries in place through editCaller and addCaller. Taps go to
 * the host as a CallerSelectionListener, add-user clicks go to it as a FinishListener, and calls
 * open through AppUtils in mode 1 for audio or mode 2 for video. Selection and edit share one
 * clickLocked flag, so a select blocks an edit for 200 ms and an edit blocks both for 500 ms. A
 * video call made without camera permission stores the caller in CallerRepository and asks the
 * host to check permission, and onCameraPermissionGranted opens that call later.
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
import com.ralvovo.call.project.helpers.decoration.GridSpacingItemDecoration;
import com.ralvovo.call.project.helpers.listeners.CallerListener;
import com.ralvovo.call.project.helpers.listeners.CallerSelectionListener;
import com.ralvovo.call.project.helpers.listeners.FinishListener;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.view.activities.MainFakeFakeCallActivity;
import com.ralvovo.call.project.view.adapters.CallerAdapter;
import com.ralvovo.call.project.viewmodels.FakeCallMainViewModel;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FinishListener} interface
 * to handle interaction events.
 * Use the {@link CallerListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CallerListFragment extends Fragment implements FinishListener, CallerListener {

    private RecyclerView recyclerView;
    /**
     * Read in onCreate from the arguments under ARG_PARAM1.
     */
    private String category;
    /**
     * Host as FinishListener; onAddNewUserClick forwards the adapter's add-user event to it.
     */
    private FinishListener finishListener;
    private FakeCallMainViewModel mainViewModel;
    private CallerAdapter adapter;
    private CallerSelectionListener timeClickListener;
    private ProgressBar progressBar;
    private MainFakeFakeCallActivity hostActivity;

    public CallerListFragment() {
        // Required empty public constructor
    }

    /**
     * The category travels in the arguments, so the framework can restore it when the fragment is
     * recreated.
     */
    public static CallerListFragment newInstance(String category) {

        CallerListFragment fragment = new CallerListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, category);
        fragment.setArguments(args);
        return fragment;
    }

    private void showCallers(List<Caller> callerList) {
        // This fragment is passed as both finish listener and caller listener, so adapter events
        // arrive here before reaching the host, and showActions(true) sets this grid apart from
        // the caller grid.
        adapter = new CallerAdapter.CallerAdapterBuilder()
                .callers(callerList)
                .context(getActivity())
                .finishListener(this)
                .callerListener(this)
                .showActions(true)
                .build();
        recyclerView.setAdapter(adapter);
    }

    private void observeCallers() {
        // Reads getDatabaseCallers and applies each non-null list directly, with no cross-fade,
        // because the progress bar was already hidden in onCreateView.
        mainViewModel.getDatabaseCallers().observe(getViewLifecycleOwner(), callerList -> {
            if (callerList != null) {
                showCallers(callerList);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both interfaces, and a host missing either one makes attach
        // throw.
        if (context instanceof FinishListener && context instanceof CallerSelectionListener) {
            finishListener = (FinishListener) context;
            timeClickListener = (CallerSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    private boolean clickLocked = false;
    private static final String ARG_PARAM1 = "param1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString(ARG_PARAM1);
        }

        if (getActivity() != null) {
            // The cast throws ClassCastException if the host is not a MainFakeFakeCallActivity.
            hostActivity = (MainFakeFakeCallActivity) getActivity();
            mainViewModel = ViewModelProviders.of(getActivity()).get(FakeCallMainViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fake_call_fragment_main, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        progressBar = view.findViewById(R.id.progress);
        // Hidden up front because nothing later cross-fades it away, so the grid shows as soon as
        // the first list is set.
        progressBar.setVisibility(View.GONE);
        setupRecycler();
        observeCallers();
        return view;
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.caller_cell_space), true));
    }

    private void refreshHost() {
        // Asks the host to check camera permission, but only when onCreate captured a host.
        if (hostActivity != null) {
            hostActivity.checkCameraPermission();
        }
    }

    @Override
    public void onAddNewUserClick() {
        finishListener.onAddNewUserClick();
    }

    @Override
    public void onVideoCall(Caller caller) {

        // On API 23+ without camera permission, the caller waits in the repository while the host
        // asks for the permission instead of opening the call. Mode 2 matches the value the
        // time picker sends for its video button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppUtils.hasCameraPermission(getActivity())) {
            CallerRepository.getInstance().setCurrentCaller(caller);
            refreshHost();
        } else {
            AppUtils.openCall(getActivity(), caller, 2);
        }
    }

    public void onCameraPermissionGranted() {
        // Opens the call for whatever caller CallerRepository holds, which onVideoCall set before
        // asking for permission.
        AppUtils.openCall(getActivity(), CallerRepository.getInstance().getCurrentCaller(), 2);
    }

    @Override
    public void onSelect(Caller caller) {
        if (!clickLocked) {
            clickLocked = true;
            timeClickListener.onSelect(caller);
            new Handler().postDelayed(() -> clickLocked = false, 200L);
        }
    }

    @Override
    public void onAudioCall(Caller caller) {
        // Mode 1 with no permission check, and the host stays open here, while the grid fragment
        // finishes it.
        AppUtils.openCall(getActivity(), caller, 1);
    }

    @Override
    public void onEdit(Caller caller) {
        // This lock lasts 500 ms, longer than onSelect's 200 ms: after an edit at 0 ms, a tap at
        // 300 ms is dropped, though a select at 0 ms would have let it through.
        if (!clickLocked) {
            clickLocked = true;
            timeClickListener.onEdit(caller);
            new Handler().postDelayed(() -> clickLocked = false, 500);
        }
    }

    public void editCaller(Caller caller) {
        // Both update methods do nothing until the first emitted list has created the adapter.
        if (adapter != null) {
            adapter.editCaller(caller);
        }
    }

    public void addCaller(Caller caller) {
        if (adapter != null) {
            adapter.addCaller(caller);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only finishListener is cleared; timeClickListener keeps the host reference.
        finishListener = null;
    }
}
