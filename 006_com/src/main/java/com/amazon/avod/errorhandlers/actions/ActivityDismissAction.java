package com.amazon.avod.errorhandlers.actions;

import android.app.Activity;

import com.amazon.avod.errorhandlers.PostErrorMessageAction;

/**
 * An PostErrorMessageAction that finishes and annotated Activity from the Actions doAction
 * method.  It provides a simple way to dismiss an Activity from an error code action.
 */
public class ActivityDismissAction implements PostErrorMessageAction {

    /**
     * May be null; doAction then does nothing instead of throwing.
     */
    private Activity activity;

    /**
     * @param activity the Activity to dismiss
     */
    public ActivityDismissAction(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void doAction() {
        // Allows the action to be built before an Activity is available.
        if (activity != null) {
            activity.finish();
        }
    }
}
