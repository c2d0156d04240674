package com.amazon.avod.secondscreen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.avod.R;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Factory for creating the various dialogs that can be displayed for companion mode.
 */
public class CompanionModeDialogFactory
{
    /**
     * Builds the generic dialogs used in companion mode. It is shared by the dialog controllers.
     */
    private final DialogBuilderFactory mDialogBuilderFactory;
    private final UnifiedDialogsFactory mUnifiedDialogFactory;

    public CompanionModeDialogFactory(@Nonnull final DialogBuilderFactory dialogBuilderFactory,
                                      @Nonnull final UnifiedDialogsFactory unifiedDialogsFactory)
    {
        mDialogBuilderFactory = Preconditions.checkNotNull(dialogBuilderFactory);
        mUnifiedDialogFactory = Preconditions.checkNotNull(unifiedDialogsFactory);
    }

    /**
     * Creates a dialog representing a fatal error in the callers context.  When the user acknowledges the dialog,
     * the underlying activity finishes.
     */
    public AlertDialog createFatalErrorDialog(@Nonnull final Activity activity,
                                              @Nonnull final String title,
                                              @Nonnull final String message)
    {
        // Dismisses before finishing, so the dialog window is not still attached while the
        // activity tears down.
        final DialogClickAction finishActivityAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                dialog.dismiss();
                activity.finish();
            }
        };

        // The dialog is only built here, not shown. The caller decides when to show it.
        final AlertDialog errorDialog = mDialogBuilderFactory.newBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setAcceptButtonText(R.string.ok)
                .setAcceptAction(finishActivityAction)
                .create();

        return errorDialog;
    }

    /**
     * Creates a dialog to indicate to the user there is no network connectivity
     */
    public AlertDialog createNoConnectionDialog(@Nonnull final Activity activity)
    {
        // Delegates to the shared no-connection dialog. The caller may replace its listeners
        // afterwards.
        return mUnifiedDialogFactory.createNoConnectionDialog(activity);
    }
}
