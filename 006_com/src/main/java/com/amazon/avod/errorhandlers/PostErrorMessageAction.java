package com.amazon.avod.errorhandlers;

/**
 * Something to do after an error message was shown and answered (retry, close the screen, ...).
 */
public interface PostErrorMessageAction {
    /**
     * Runs the action.
     */
    void doAction();
}
