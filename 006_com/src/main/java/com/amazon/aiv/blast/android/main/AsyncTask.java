/*
 * Declares one method that takes a URL path suffix and an OnTaskCompleted callback.
 */
package com.amazon.aiv.blast.android.main;

public interface AsyncTask {
    void performAsyncTask(String urlPathSuffix, OnTaskCompleted onTaskCompleted);
}
