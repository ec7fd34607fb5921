package com.ralvovo.call.project.helpers.listeners;

/**
 * Reports a tap on the list's "add caller" cell.
 */
public interface FinishListener {
    void onAddNewUserClick();
}
