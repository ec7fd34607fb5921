package com.ralvovo.call.project.helpers.listeners;

/**
 * Asks the host to pick an image or a video for the caller.
 */
public interface CallActionListener {
    void onPickImage();

    void onPickVideo();
}
