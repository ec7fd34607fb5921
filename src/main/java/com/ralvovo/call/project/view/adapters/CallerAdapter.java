/*
 * Keeps its own copy of the callers, taken from the builder when the adapter is built. editCaller
 * and addCaller change that copy and notify the RecyclerView, so only the affected cell rebinds.
 * When a finish listener is set, getItemCount reports one position past the list. onBindViewHolder
 * treats that position as the add cell and clears what a recycled holder may still carry from a
 * caller cell.
 */
package com.ralvovo.call.project.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvovo.call.project.helpers.listeners.CallerListener;
import com.ralvovo.call.project.helpers.listeners.FinishListener;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of callers. Tap reports onSelect and long press onEdit; with showActions the
 * video button reports onVideoCall and the audio button onAudioCall. With a finish listener,
 * one last "add caller" cell reports onAddNewUserClick.
 */
public class CallerAdapter extends RecyclerView.Adapter<CallerAdapter.CallerViewHolder> {

    /**
     * A separate list from the one given to the builder, so later changes on either side are not
     * seen by the other.
     */
    private final List<Caller> callers;
    private final Context context;
    private final CallerListener callerListener;
    /**
     * May be null; null means no trailing add cell, because getItemCount then counts only the
     * callers.
     */
    private final FinishListener finishListener;
    /**
     * False hides both call buttons in every caller cell, and their click listeners are never
     * reached.
     */
    private final boolean showActions;

    private CallerAdapter(CallerAdapterBuilder builder) {
        // The builder's callers must be set before build(), since copying a null list throws a
        // NullPointerException.
        callers = new ArrayList<>(builder.callers);
        context = builder.context;
        callerListener = builder.callerListener;
        finishListener = builder.finishListener;
        showActions = builder.showActions;
    }

    /*
     * Replaces the item with the same id, since Caller.equals compares ids
     * */
    public void editCaller(Caller caller) {
        // indexOf returns -1 when no item has that id, so an unknown caller is ignored rather than
        // appended. With [a, b], editing b replaces position 1 and rebinds only that cell.
        int position = callers.indexOf(caller);
        if (position != -1) {
            callers.set(position, caller);
            notifyItemChanged(position);
        }
    }

    public void addCaller(Caller caller) {
        callers.add(caller);
        // The new caller takes the old size as its index, pushing the add cell down. With 2
        // callers the add cell moves from 2 to 3, and position 2 is reported as inserted.
        notifyItemInserted(callers.size() - 1);
    }

    @Override
    public CallerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the cell itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fake_call_caller_cell, parent, false);
        return new CallerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CallerViewHolder holder, int position) {
        // This position exists only when finishListener is non-null, because getItemCount adds it
        // only then, so the listener call below cannot meet null.
        if (position == callers.size()) {
            holder.userNameText.setText(R.string.add_caller);
            holder.avatarView.setImageResource(R.drawable.fake_call_user_holder_big);
            // Recycled holders may come from a caller cell, so the buttons are hidden and the
            // long-press listener is cleared explicitly.
            holder.videoButton.setVisibility(View.GONE);
            holder.audioButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> finishListener.onAddNewUserClick());
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        Caller caller = callers.get(position);
        holder.userNameText.setText(caller.getUserName());
        // The placeholder shows while the preview loads.
        Glide.with(context)
                .load(caller.getPreviewImage())
                .apply(new RequestOptions().placeholder(R.drawable.fake_call_user_holder_big))
                .into(holder.avatarView);
        holder.itemView.setOnClickListener(v -> callerListener.onSelect(caller));
        holder.itemView.setOnLongClickListener(v -> {
            callerListener.onEdit(caller);
            // Returning true consumes the long press, so no tap follows it.
            return true;
        });
        // Visibility is set in both directions on every bind, because a holder that last showed
        // the add cell has both buttons hidden.
        holder.videoButton.setVisibility(showActions ? View.VISIBLE : View.GONE);
        holder.audioButton.setVisibility(showActions ? View.VISIBLE : View.GONE);
        holder.videoButton.setOnClickListener(v -> callerListener.onVideoCall(caller));
        holder.audioButton.setOnClickListener(v -> callerListener.onAudioCall(caller));
    }

    @Override
    public int getItemCount() {
        // Three callers with a finish listener give 4 positions; position 3 is the add cell.
        return callers.size() + (finishListener != null ? 1 : 0);
    }

    static class CallerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;
        private final TextView userNameText;
        private final ImageButton videoButton, audioButton;

        CallerViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.avatar);
            userNameText = view.findViewById(R.id.user_name);
            videoButton = view.findViewById(R.id.video);
            audioButton = view.findViewById(R.id.audio);
        }
    }

    /**
     * Fields left unset stay null or false. build() needs the callers; Glide needs the context;
     * and caller cells need callerListener once tapped.
     */
    public static class CallerAdapterBuilder {
        private List<Caller> callers;
        private Context context;
        private CallerListener callerListener;
        private FinishListener finishListener;
        private boolean showActions;

        public CallerAdapterBuilder callers(List<Caller> callers) {
            this.callers = callers;
            return this;
        }

        public CallerAdapterBuilder context(Context context) {
            this.context = context;
            return this;
        }

        public CallerAdapterBuilder callerListener(CallerListener callerListener) {
            this.callerListener = callerListener;
            return this;
        }

        public CallerAdapterBuilder finishListener(FinishListener finishListener) {
            this.finishListener = finishListener;
            return this;
        }

        public CallerAdapterBuilder showActions(boolean showActions) {
            this.showActions = showActions;
            return this;
        }

        public CallerAdapter build() {
            return new CallerAdapter(this);
        }
    }
}
