package com.amazon.avod.client.clicklistener;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.util.BlackCurtainTimer;
import com.google.common.base.Preconditions;

/**
 * Delegating on click listener which will prompt for black curtain
 * age verification before allowing the user to access the destination view
 */
public class BlackCurtainAwareOnClickListener implements View.OnClickListener {    
    
    private final View.OnClickListener mClickListener;
    
    private final View.OnClickListener mOnVerifiedDelegate;
    private final View.OnClickListener mOnVerificationBypassedDelegate;
    private final BlackCurtainTimer mBlackCurtainTimer;
    private final DialogsFactory mDialogsFactory;

    /**
     * Creates a new instance of this on click listener
     *
     * If the user is already considered a verified adult, the bypassed delegate is called.
     * Otherwise the black curtain dialog is shown, and the verified delegate is called
     * once the user confirms it.
     *
     * @param onVerifiedDelegate Will be called if verification is successful
     * @param onVerificationBypassedDelegate Will be called if user is already considered over 18
     * @param blackCurtainTimer Used to track whether the dialog has been verified this session
     * @param dialogsFactory Used to create the black curtain dialog
     */
    BlackCurtainAwareOnClickListener(
            final View.OnClickListener onVerifiedDelegate,
            final View.OnClickListener onVerificationBypassedDelegate,
            final BlackCurtainTimer blackCurtainTimer,
            final DialogsFactory dialogsFactory) {
        // All four dependencies are required. A null one fails here with a NullPointerException
        // rather than on the first click.
        mOnVerifiedDelegate = Preconditions.checkNotNull(onVerifiedDelegate);
        mOnVerificationBypassedDelegate = Preconditions.checkNotNull(onVerificationBypassedDelegate);
        mBlackCurtainTimer = Preconditions.checkNotNull(blackCurtainTimer,
                "Cannot pass in a null black curtain timer");
        mDialogsFactory = Preconditions.checkNotNull(dialogsFactory, "Cannot pass in a null dialogs factory");
        
        // This inner listener and the outer onClick both carry clickstream suppression reasons, so
        // neither adds its own report.
        mClickListener = new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public void onClick(final View v) {
                // A verified adult skips the dialog and goes to the bypassed delegate, never the
                // verified one.
                if (mBlackCurtainTimer.isVerifiedAdult()) {
                    mOnVerificationBypassedDelegate.onClick(v);
                } else {
                    DialogClickAction confirmAction = new DialogClickAction() {
                        @Override
                        public void executeAction(final DialogInterface dialog) {
                            // The session begins before the delegate runs, so later clicks find
                            // isVerifiedAdult true and skip the dialog.
                            mBlackCurtainTimer.beginVerifiedSession();
                            mOnVerifiedDelegate.onClick(v);
                        }
                    };
                    // The view's context must be an Activity, or the cast throws
                    // ClassCastException. No delegate runs unless confirmAction is executed.
                    mDialogsFactory.createBlackCurtainDialog((Activity) v.getContext(), confirmAction, null).show();
                }
            }
        };
    }

    @SuppressClickstreamReason("Already reporting using Clickstream click listener")
    @Override
    public void onClick(final View v) {
        mClickListener.onClick(v);
    };
}
