package com.amazon.avod.client.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.amazon.avod.util.BlackCurtainTimer;
import com.google.common.base.Preconditions;

/**
 * A {@link DialogClickAction} implementation which performs the bypass action directly if the user
 * is already verified in the current black curtain session. Otherwise, it will show the black
 * curtain dialog and only delegate the click action if the user gets verified.
 */
public class BlackCurtainAwareDialogClickAction implements DialogClickAction {
    private final DialogClickAction mOnVerifiedDelegate;
    private final DialogClickAction mOnVerificationBypassedDelegate;
    private final BlackCurtainTimer mBlackCurtainTimer;
    private final DialogsFactory mDialogsFactory;
    private final Activity mActivity;

    /**
     * The activity is not null-checked. It is used only to host the black curtain dialog.
     */
    BlackCurtainAwareDialogClickAction(final Activity activity,
                                       final DialogClickAction onVerifiedDelegate,
                                       final DialogClickAction onVerificationBypassedDelegate,
                                       final BlackCurtainTimer blackCurtainTimer,
                                       final DialogsFactory dialogsFactory) {
        mActivity = activity;
        mOnVerifiedDelegate = Preconditions.checkNotNull(onVerifiedDelegate);
        mOnVerificationBypassedDelegate = Preconditions.checkNotNull(onVerificationBypassedDelegate);
        mBlackCurtainTimer = Preconditions.checkNotNull(blackCurtainTimer,
                "Cannot pass in a null black curtain timer");
        mDialogsFactory = Preconditions.checkNotNull(dialogsFactory,
                "Cannot pass in a null dialogs factory");
    }

    /**
     * Attempt to execute the {@link DialogClickAction}s given during construction.
     * If the current black curtain session is unverified, however, a black curtain dialog will be
     * shown. If the user is verified as a result of the black curtain dialog, then we will
     * begin a verified session and perform the given action.
     */
    @Override
    public void executeAction(final DialogInterface dialog) {
        // When already verified, the bypass delegate runs at once and no dialog is shown.
        if (mBlackCurtainTimer.isVerifiedAdult()) {
            mOnVerificationBypassedDelegate.executeAction(dialog);
        } else {
            final DialogClickAction confirmAction = new DialogClickAction() {
                @Override
                public void executeAction(final DialogInterface dialog) {
                    // The session starts before delegating, so later clicks within it take the
                    // bypass path.
                    mBlackCurtainTimer.beginVerifiedSession();
                    mOnVerifiedDelegate.executeAction(dialog);
                }
            };

            // A new dialog is created and shown on every unverified click. The third argument is
            // passed as null.
            mDialogsFactory.createBlackCurtainDialog(mActivity, confirmAction, null).show();
        }
    }
}
