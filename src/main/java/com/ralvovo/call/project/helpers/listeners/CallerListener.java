package com.ralvovo.call.project.helpers.listeners;

import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

/**
 * Tap, long press, video and audio button events, each for one Caller.
 */
public interface CallerListener {
    void onVideoCall(Caller caller);

    void onSelect(Caller caller);

    void onAudioCall(Caller caller);

    void onEdit(Caller caller);
}
