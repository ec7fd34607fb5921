package com.ralvovo.call.project.helpers.listeners;

import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

/**
 * A caller tapped to schedule its call, or pressed long to edit it.
 */
public interface CallerSelectionListener {
    void onSelect(Caller caller);
    void onEdit(Caller caller);
}
