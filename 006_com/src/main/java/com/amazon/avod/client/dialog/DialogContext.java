package com.amazon.avod.client.dialog;

import android.app.Activity;

/**
 * State that can show dialogs: it holds the activity they belong to.
 */
public interface DialogContext {

    /**
     * @return the activity the dialogs are shown on.
     */
    Activity getActivity();
}
