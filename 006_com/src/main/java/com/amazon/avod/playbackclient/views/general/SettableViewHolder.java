package com.amazon.avod.playbackclient.views.general;

import android.view.View;

import com.amazon.avod.util.actions.Action;
import com.amazon.avod.util.actions.ViewActions;
import com.google.common.base.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * SettableViewHolder is the concrete implementation of a ViewHolder where the underlying View can
 * be swapped out at the right point in time, but the ViewHolder's state will persist.  Its
 * accessor methods will not do anything to the underlying view if nothing has been set as the
 * ViewHolder's "view".  Instead, the state will be persisted and applied when this class's
 * {@link #setView(android.view.View)} is called with the first argument being
 * non-null.  Also, if there is an underlying previous view at
 * {@link #setView(android.view.View)}, that view will have its OnClickListener cleared.
 */
@NotThreadSafe
public class SettableViewHolder implements ViewHolder {

    /**
     * Used to determine what to do when the underlying {@link android.view.View} is instructed to
     * be shown (by way of {@link #show()}.  Default is {@link com.amazon.avod.util.actions.ViewActions#SHOW_VIEW}.
     */
    private Action<View> mShowAction = ViewActions.SHOW_VIEW;
    
    /**
     * Used to determine what to do when the underlying {@link android.view.View} is instructed to
     * be hidden (by way of {@link #hide()}.  Default is {@link com.amazon.avod.util.actions.ViewActions#HIDE_VIEW}.
     */
    private Action<View> mHideAction = ViewActions.HIDE_VIEW;
    /**
     * May be null. The setters then only record state, and setView applies it later.
     */
    private View mView = null;
    /**
     * Semantics for this value are:
     * <ul>
     * <li>true - the underlying view is to be shown when it is a non-null reference
     * <li>false - the underlying view is to be hidden when it is a non-null reference
     * </ul>
     */
    private boolean mIsShowing = false;
    /**
     * With these defaults, a newly set view starts hidden, unselected and enabled with no click
     * listener until told otherwise.
     */
    private boolean mIsSelected = false;
    private boolean mIsEnabled = true;
    private View.OnClickListener mOnClickListener = null;

    /**
     * Configures this ViewHolder to operate on the given {@code view}.  This implementation will
     * call {@link #cleanupHolderState(android.view.View)} on the previous view, followed
     * by setting the local reference and calling {@link #applyHolderState(android.view.View)}
     */
    public void setView(final View view) {
        // The old view loses its click listener before the reference moves, so it stops calling
        // the holder's listener. Passing the same view clears its listener and then reapplies it.
        // Passing null detaches the view and keeps the recorded state for the next one.
        cleanupHolderState(this.mView);

        this.mView = view;

        applyHolderState(view);
    }

    /**
     * This hook is called anytime {@link #setView(android.view.View)} is called.
     * This implementation will do nothing if the inbound {@code view} reference is {@code null}.
     * Otherwise, if {@link #mIsShowing} is {@code true}, then the {@link #mShowAction} will be
     * performed upon the inbound {@code view}.  If {@link #mIsShowing} is {@code false}, then the
     * {@link #mHideAction} will be performed upon the inbound {@code view}.  Then the local
     * {@link #mIsEnabled}, {@link #mIsSelected} and {@link #mOnClickListener} values will be
     * applied directly.
     *
     * @param view A {@code nullable} view instance (although if it is {@code null} this method
     *             will do nothing)
     */
    protected void applyHolderState(final View view) {
        // Subclasses override this hook, and CheckableViewHolder relies on it running on every
        // setView, including with null.
        if (view != null) {
            (this.mIsShowing ? mShowAction : mHideAction).perform(view);
            view.setEnabled(this.mIsEnabled);
            view.setSelected(this.mIsSelected);
            view.setOnClickListener(this.mOnClickListener);
        }
    }

    /**
     * This hook is called in {@link #setView(android.view.View)} with the previous view reference.
     * This implementation simply sets {@code null} as the View's OnClickListener,
     * thus effectively removing any tailored click behavior from this class.
     *
     * @param view A {@code nullable} view instance (although if it is {@code null} this method
     *             will do nothing)
     */
    private void cleanupHolderState(final View view) {
        // Only the click listener is reset, so visibility, enablement and selection stay as last
        // applied on the old view.
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    /**
     * @return The current {@link android.view.View} reference, which may be {@code null}.
     */
    public View getView() {
        return this.mView;
    }

    /**
     * Sets the {@link com.amazon.avod.util.actions.Action} to perform on the underlying view
     * by way of {@link #show()}.
     *
     * @throws NullPointerException if {@code showAction} is {@code null}
     */
    public void setShowAction(final Action<View> showAction) {
        this.mShowAction = Preconditions.checkNotNull(showAction);
    }

    /**
     * Sets the {@link com.amazon.avod.util.actions.Action} to perform on the underlying view by
     * way of {@link #hide()}.
     *
     * @throws NullPointerException if {@code hideAction} is {@code null}
     */
    public void setHideAction(final Action<View> hideAction) {
        this.mHideAction = Preconditions.checkNotNull(hideAction);
    }

    /**
     * Sets the local {@link #mIsShowing} flag to {@code true} and then applies the local
     * {@link #mShowAction}, but only if {@link #mView} is not {@code null}.
     */
    @Override
    public void show() {
        // The flag is set even with no view, so a view set later is shown as soon as it arrives.
        this.mIsShowing = true;
        if (this.mView != null) {
            this.mShowAction.perform(this.mView);
        }
    }

    /**
     * Sets the local {@link #mIsShowing} flag to {@code false} and then applies the local
     * {@link #mHideAction}, but only if {@link #mView} is not {@code null}.
     */
    @Override
    public void hide() {
        this.mIsShowing = false;
        if (this.mView != null) {
            this.mHideAction.perform(this.mView);
        }
    }

    /**
     * @return {@code true} when the underlying view should be visible() (irrespective of whether
     *          the underlying view instance is non-null).
     */
    @Override
    public boolean isShowing() {
        // Recorded intent, not the real view state, so it can be true while no view is set.
        return this.mIsShowing;
    }

    /**
     * Sets the local {@link #mIsEnabled} flag with the given {@code isEnabled} value and then
     * applies the local {@link #mIsEnabled} value on the underlying view, but only if {@link #mView}
     * is not {@code null}
     */
    @Override
    public void setEnabled(final boolean isEnabled) {
        this.mIsEnabled = isEnabled;
        if (this.mView != null) {
            this.mView.setEnabled(this.mIsEnabled);
        }
    }

    /**
     * Sets the local {@link #mIsSelected} flag with the given {@code selected} value and then
     * applies the local {@link #mIsSelected} value on the underlying view, but only if {@link #mView}
     * is not {@code null}
     */
    @Override
    public void setSelected(final boolean selected) {
        this.mIsSelected = selected;
        if (this.mView != null) {
            this.mView.setSelected(this.mIsSelected);
        }
    }

    /**
     * Sets the local {@link #mOnClickListener} reference with the given {@code clickListener} and
     * then applies the local {@link #mOnClickListener} value on the underlying view, but only if
     * {@link #mView} is not {@code null}
     */
    @Override
    public void setOnClickListener(final View.OnClickListener clickListener) {
        this.mOnClickListener = clickListener;
        if (this.mView != null) {
            this.mView.setOnClickListener(this.mOnClickListener);
        }
    }
}
