/*
 * Swaps which of two stored child views this layout shows. The setters only store the views.
 * showInitialView or showReplacementView needs its view to have been set first, and then calls
 * replace. replace detaches the previously shown view and appends the requested one as a child.
 * mCurrentView tracks the last view attached this way, so the next swap knows what to remove.
 */
package com.amazon.avod.playbackclient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.avod.util.actions.Action;
import com.amazon.avod.util.actions.ViewActions;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ViewReplacer extends FrameLayout {

    /**
     * Stays null until its setter is called; showInitialView fails its state check until then.
     */
    private View mInitialView;
    private View mReplacementView;
    private View mCurrentView;

    /**
     * Built once per instance; each perform appends the given view to this layout's children.
     */
    private final Action<View> mAttachAction = ViewActions.createAddToParentAtEndAction(this, null);

    public ViewReplacer(Context context) {
        this(context, null);
    }

    public ViewReplacer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setInitialView(@Nonnull View initialVew) {
        this.mInitialView = Preconditions.checkNotNull(initialVew, "Initial view cannot be null");
    }

    public void setReplacementView(@Nonnull View replacementView) {
        this.mReplacementView = Preconditions.checkNotNull(replacementView, "Replacement view cannot be null");
    }

    public @Nullable View getInitialView() {
        return mInitialView;
    }

    public @Nullable View getReplacementView() {
        return mReplacementView;
    }
    
    public void showInitialView() {
        Preconditions.checkState(mInitialView != null, "Initial view must first be set before you can retrieve it");
        replace(mInitialView);
    }
    
    public void showReplacementView() {
        Preconditions.checkState(mReplacementView != null, "Replacement view must first be set before you can retrieve it");
        replace(mReplacementView);
    }
    
    /**
     * Removal runs before attaching, so asking for the view already shown detaches it and
     * re-appends it rather than adding it twice.
     */
    private void replace(View viewToShow) {
        if (this.mCurrentView != null) {
            ViewActions.REMOVE_FROM_PARENT.perform(this.mCurrentView);
        }
        this.mAttachAction.perform(viewToShow);
        // Recorded only after the attach, so the next replace removes exactly this view.
        this.mCurrentView = viewToShow;
    }
}
