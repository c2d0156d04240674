package com.amazon.aiv.blast.android.main;

/** Interface for callback method to be executed on completion of task
 * related to capabilities of the device i.e. playback, sso etc
 */
public interface OnTaskCompleted {
    public void onTaskSuccess();
    /**
     * taskName echoes the requested task; errorMessage is INVALID_TASK or the exception text.
     */
    public void onTaskError(String taskName, String errorMessage);
}
