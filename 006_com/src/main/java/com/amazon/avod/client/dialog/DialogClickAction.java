package com.amazon.avod.client.dialog;

import android.content.DialogInterface;

/**
 * An action run when a dialog button, list item or option is clicked.
 */
public interface DialogClickAction {

    /**
     * Cancels the dialog, so its cancel listener runs.
     */
    DialogClickAction CANCEL_ACTION = new DialogClickAction() {
        @Override
        public void executeAction(final DialogInterface dialog) {
            if (dialog != null) {
                dialog.cancel();
            }
        }
    };

    /**
     * Dismisses the dialog without running its cancel listener.
     */
    DialogClickAction DISMISS_ACTION = new DialogClickAction() {
        @Override
        public void executeAction(final DialogInterface dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Runs the action.
     *
     * @param dialog the dialog that was clicked; may be null when no dialog is involved.
     */
    void executeAction(DialogInterface dialog);
}
