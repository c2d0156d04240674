/*
 * Wraps an Activity so that code without one can run work on its UI thread.
 */
package com.amazon.blasthtml5android;

import android.app.Activity;

public class UiThreadRunner {

    Activity activity;

    public UiThreadRunner(Activity activity) {
        this.activity = activity;
    }

    public void run(Runnable runnable) {
        // runOnUiThread runs the Runnable at once when called on the UI thread and otherwise posts
        // it to run there later.
        activity.runOnUiThread(runnable);
    }
}
