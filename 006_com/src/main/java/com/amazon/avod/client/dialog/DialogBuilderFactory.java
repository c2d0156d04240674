package com.amazon.avod.client.dialog;

import android.app.Activity;

/**
 * Creates {@link DialogBuilder}s for an activity.
 */
public interface DialogBuilderFactory {

    /**
     * @param activity the activity that will own the dialog.
     * @return a new builder.
     */
    DialogBuilder newBuilder(Activity activity);
}
