package com.ralvovo.call.project.helpers.listeners;

/**
 * Single completion callback with no arguments; implementers decide what finishing means.
 */
public interface FinishListener {
    void finish2();
}
