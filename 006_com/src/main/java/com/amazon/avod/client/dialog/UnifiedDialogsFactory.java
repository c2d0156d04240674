package com.amazon.avod.client.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Creates the dialogs that every screen shares.
 */
public interface UnifiedDialogsFactory {

    /**
     * Creates, without showing it, the dialog that tells the user there is no network connection.
     *
     * @param activity the activity that will own the dialog.
     * @return the dialog.
     */
    AlertDialog createNoConnectionDialog(Activity activity);
}
