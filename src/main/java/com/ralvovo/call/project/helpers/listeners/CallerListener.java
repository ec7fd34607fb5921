package com.ralvovo.call.project.helpers.listeners;

import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

/**
 * Edit, remove, add and select events, each for one Caller.
 */
public interface CallerListener {
    void onEdit(Caller caller);

    void onRemove(Caller caller);

    void onAdd(Caller caller);

    void onSelect(Caller caller);
}
