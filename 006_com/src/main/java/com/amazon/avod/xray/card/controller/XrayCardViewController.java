package com.amazon.avod.xray.card.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.util.PeekTiltManager.OnPeekListener;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.navbar.launcher.XrayCardLauncher.CardActionListener;
import com.amazon.avod.xray.navbar.launcher.XrayCardLauncher.CardActionListener.CardAction;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;

import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Generic super class for X-Ray Card view controllers.
 *
 * @param <V> this controller's {@link View}
 */
public abstract class XrayCardViewController<V extends View> extends BaseAnimatedXrayController<V> implements
        XrayDetailCardLauncher.XrayCardController,
        OnPeekListener {
    /**
     * Must be registered before any show or hide, which call it without a null check.
     */
    private CardActionListener mCardActionListener;

    /**
     * Must be set before onSelected is called.
     */
    private XrayDetailCardLauncher.OnSelectXrayElementListener mOnSelectXrayElementListener;

    /**
     * May still be null if setCurrentSelection was never called; it is passed to the listener
     * unchanged.
     */
    private XraySelection mSelection;

    public XrayCardViewController(final Activity activity, final V detailsView, final ViewGroup viewParent) {
        super(activity, detailsView, viewParent);
    }

    @Override
    public void onPeek(final PeekTiltManager.PeekEventData peekEventData) {
        // Intentional no-op.
    }

    public boolean isPeekable() {
        return false;
    }

    protected void setCurrentSelection(final XraySelection selection) {
        mSelection = checkNotNull(selection);
    }

    public void registerCardActionListener(final CardActionListener cardActionListener) {
        mCardActionListener = checkNotNull(cardActionListener);
    }

    @Override
    public void setOnSelectXrayElementListener(final XrayDetailCardLauncher.OnSelectXrayElementListener onSelectXrayElementListener) {
        mOnSelectXrayElementListener = checkNotNull(onSelectXrayElementListener);
    }

    protected void onSelected(final XraySelection selection, final String refMarker) {
        mOnSelectXrayElementListener.onSelected(selection, refMarker);
    }

    @Override
    public void hide() {
        // Event order is COLLAPSING, then the view is hidden and detached, then COLLAPSED.
        DLog.devf("Hiding %s / %s without animation. ", this, mSelection);

        // Send "collapsing" event first because this is not an animating action.
        mCardActionListener.onCardAction(CardAction.COLLAPSING, mSelection);

        super.hide();
        mAfterCardCollapseAction.perform();
    }

    public void hideAnimated() {
        DLog.devf("Hiding %s", this);
        hideAnimated(NOTHING_TO_RUN);
    }

    @Override
    public void hideAnimated(final RunAfterAnimationAction runAfterAnimation) {
        DLog.devf("Hiding %s / %s after animation. ", this, mSelection);
        // Send "collapsing" event first because we wait for animation to process the "collapsed" event.
        mCardActionListener.onCardAction(CardAction.COLLAPSING, mSelection);
        // The base class always hides and detaches the view before running this action, so
        // COLLAPSED is reported after detaching and before the caller's action.
        super.hideAnimated(new RunAfterAnimationAction() {
            @Override
            public void perform() {
                mAfterCardCollapseAction.perform();
                if (runAfterAnimation != null) {
                    runAfterAnimation.perform();
                }
            }
        });
    }

    @Override
    public void show() {
        DLog.devf("Showing %s / %s without animation. ", this, mSelection);
        // Send "expanding" event first because this is not an animating action.
        mCardActionListener.onCardAction(CardAction.EXPANDING, mSelection);
        // Without animation, EXPANDED and the accessibility announcement follow immediately, in
        // the same call.
        super.show();
        mAfterCardExpandedAction.perform();
    }

    public void showAnimated() {
        DLog.devf("Showing %s", this);
        showAnimated(NOTHING_TO_RUN);
    }

    @Override
    public void showAnimated(final RunAfterAnimationAction runAfterAnimation) {
        DLog.devf("Showing %s / %s after animation. ", this, mSelection);
        // Send "expanding" event first because we wait for animation to process the "expanded" event.
        mCardActionListener.onCardAction(CardAction.EXPANDING, mSelection);
        // The wrapper is never null, so the base class always posts it; EXPANDED is therefore
        // always sent and refreshIfNecessary always runs afterwards.
        super.showAnimated(new RunAfterAnimationAction() {
            @Override
            public void perform() {
                mAfterCardExpandedAction.perform();
                if (runAfterAnimation != null) {
                    runAfterAnimation.perform();
                }
            }
        });
    }

    public abstract void setXrayIndex(XrayIndex xrayIndex);

    /**
     * Sub-classes should implement this method to return the {@link CharSequence} that will be
     * announced to accessibility services after this Controller is shown.
     */
    @Nullable
    protected abstract CharSequence getCardAnnouncement();

    /**
     * This action should be performed after this Card is expanded.
     */
    private final RunAfterAnimationAction mAfterCardExpandedAction = new RunAfterAnimationAction() {
        @Override
        public void perform() {
            DLog.dev("Card was expanded");
            mCardActionListener.onCardAction(CardAction.EXPANDED, mSelection);
            announceCardTitle();
        }
    };

    /**
     * This action should be performed after this Card is collapsed.
     */
    private final RunAfterAnimationAction mAfterCardCollapseAction = new RunAfterAnimationAction() {
        @Override
        public void perform() {
            DLog.dev("Card was collapsed");
            mCardActionListener.onCardAction(CardAction.COLLAPSED, mSelection);
        }
    };

    /**
     * This method announces the card's title if the device is using accessibility services.
     */
    private void announceCardTitle() {
        CharSequence cardAnnouncement = getCardAnnouncement();
        // Announces only when there is text and accessibility is enabled; otherwise EXPANDED is
        // still sent.
        if (cardAnnouncement != null) {
            AccessibilityManager myAccessibilityManager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);

            if (myAccessibilityManager.isEnabled()) {
                AccessibilityEvent announcement = AccessibilityUtils.obtainAccessibilityEvent(getActivity(), AccessibilityUtils.TYPE_ANNOUNCEMENT, cardAnnouncement);
                myAccessibilityManager.sendAccessibilityEvent(announcement);
            }
        }
    }
}
