package com.amazon.avod.actionchain;

import android.content.DialogInterface;

import com.amazon.avod.client.dialog.DialogClickAction;

/**
 * Action factory that ties the actions with the supplied StageTransition.
 */
public class DialogStageTransitionFactory {
    /**
     * @return An action that brings the chain to the next state, when executed.
     */
    public static DialogClickAction newNextAction(final StageTransition transition, final String msg) {
        // The returned action ignores the dialog it receives and never dismisses it. It only
        // advances the chain, with msg as the status.
        return new DialogClickAction() {
            @Override
            public void executeAction(DialogInterface dialog) {
                transition.next(msg);
            }
        };
    }

    /**
     * @return An action that brings the chain to the cancelled state, when executed.
     */
    public static DialogClickAction newCancelAction(final StageTransition transition, final String msg) {
        // This mirrors newNextAction, but it ends the chain through cancel and passes msg as the
        // reason.
        return new DialogClickAction() {
            @Override
            public void executeAction(DialogInterface dialog) {
                transition.cancel(msg);
            }
        };
    }
}
