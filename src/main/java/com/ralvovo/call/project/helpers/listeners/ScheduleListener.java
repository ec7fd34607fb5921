package com.ralvovo.call.project.helpers.listeners;

import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

/**
 * Reports the scheduled caller with its hour, minute and the request code used to schedule it.
 */
public interface ScheduleListener {
    void onScheduled(Caller caller, int hour, int minute, int requestCode);
}
