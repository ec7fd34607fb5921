package com.ralvovo.call.project.helpers.listeners;

import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

/**
 * Reports the scheduled caller with its minutes, seconds and call type.
 */
public interface ScheduleListener {
    void onScheduled(Caller caller, int minutes, int seconds, int callType);
}
