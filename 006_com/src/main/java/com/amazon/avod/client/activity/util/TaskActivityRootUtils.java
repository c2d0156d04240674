package com.amazon.avod.client.activity.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/** Utility class to help task activity roots. */
public class TaskActivityRootUtils {
    /**
     * Both flags together start a fresh task and clear any existing one, so the launched activity
     * is the task's root.
     */
    private static final int MASK_FORCE_ROOT_ACTIVITY =
            Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /**
     * Performs an enforcement to ensure the current activity is a task root.  If it's not, then it
     * starts the activity as a root.
     * @param activity activity to ensure is a root.
     * @return True if the activity launches another activity.  Callers should just return from their
     *      onCreate when this happens.
     */
    public static boolean enforceTaskActivityRoot(@Nonnull final Activity activity) {
        // A null activity throws here instead of failing later inside the lifecycle calls.
        Preconditions.checkNotNull(activity);

        boolean restartingActivity = false;
        // The relaunch is skipped when the activity is already the root, or when its own intent
        // already carries both force-root flags.
        if (!activity.isTaskRoot() && !isEventuallyTaskRoot(activity)) {
            // The activity was not launched as the root, so restart it in a cleared task
            // where it will be the root.
            Log.i("AmazonVideo",
                    String.format("%s was started as a non root activity.  Clearing all the activities and restarting the activity.",
                                  activity.getClass()));
            // Only the activity class is carried over; extras and data from the original intent
            // are not copied.
            final Intent newIntent = new Intent(activity.getBaseContext(), activity.getClass());
            newIntent.setFlags(MASK_FORCE_ROOT_ACTIVITY);

            // The current instance is finished, and a fresh one starts as the root of the cleared
            // task.
            activity.finish();
            activity.startActivity(newIntent);

            // Indicate callers that they shouldn't continue.
            restartingActivity = true;
        }
        return restartingActivity;
    }

    private static boolean isEventuallyTaskRoot(final Activity activity) {
        // An intent carrying the force-root flags will make this activity the root of a new task.
        final int intentRootFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // True only when both flags are set; for example, NEW_TASK alone masks to NEW_TASK, which
        // is not equal to the pair, so the result is false.
        return (activity.getIntent().getFlags() & intentRootFlags) == MASK_FORCE_ROOT_ACTIVITY;
    }
}
