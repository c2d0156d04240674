package com.amazon.avod.actionchain;

import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.purchase.stagechain.PurchaseChainContext;
import com.amazon.avod.threading.UIThreadUtils;

import javax.inject.Inject;

/**
 * Checks whether the content being purchased is download enabled. If the title is not download enabled, then
 * prompt the user with a warning dialog explaining the lack of mobile download capabilities, and give
 * them an option to cancel.
 *
 */
public class DownloadNotEnabledWarningStage extends Stage<PurchaseChainContext> {
    private final DialogsFactory mDialogsFactory;

    @Inject
    public DownloadNotEnabledWarningStage(final DialogsFactory dialogsFactory) {
        mDialogsFactory = dialogsFactory;
    }
    
    @Override
    public void enterStage(final PurchaseChainContext stageData, final StageTransition transition) {
        // A title with encodes moves on at once and shows no dialog.
        if (stageData.hasEncodes()) {
            transition.next("mobile downloads are available for this title");
        } else {
            // Both actions are built before the post, so the dialog only forwards the user's
            // choice to this transition.
            final DialogClickAction acceptAction = DialogStageTransitionFactory.newNextAction(transition, "user accepted purchasing undownloadable title");
            final DialogClickAction cancelAction = DialogStageTransitionFactory.newCancelAction(transition, "user declined to purchase undownloadable title");
            final ContentType contentType = stageData.getContentType();
            // The dialog is created and shown on the UI thread. The stage returns without
            // advancing, so the chain waits until accept or cancel fires.
            UIThreadUtils.postToUIThread(new Runnable(){
                @Override
                public void run() {
                    mDialogsFactory.createDownloadNotEnabledNoticeDialog(stageData.getActivity(), contentType, acceptAction, cancelAction).show();                
                }
            });
        }
    }

    @Override
    public String toString() {
        return "DownloadNotEnabled";
    }
}
