package com.ralvovo.call.project.helpers.listeners;

import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

/**
 * Paired select and deselect events, so implementers can keep a selection set in step.
 */
public interface CallerSelectionListener {
    void onSelect(Caller caller);
    void onDeselect(Caller caller);
}
