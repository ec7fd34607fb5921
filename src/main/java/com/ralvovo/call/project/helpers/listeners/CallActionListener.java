package com.ralvovo.call.project.helpers.listeners;

/**
 * Reports which of the two call actions the user picked.
 */
public interface CallActionListener {
    void onAccept();

    void onDecline();
}
