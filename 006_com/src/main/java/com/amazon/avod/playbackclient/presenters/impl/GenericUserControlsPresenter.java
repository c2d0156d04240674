/*
 * Tracks a shown or hidden state for any target and runs the show or hide Action on it only on a
 * real change of state, then notifies listeners through a proxy. The constructor runs the hide
 * action once, so the target starts hidden before any listener can be added.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.util.actions.Action;
import com.google.common.base.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Generic UserControlsPresenter that performs show and hide actions on any type of target.
 */
@NotThreadSafe
public class GenericUserControlsPresenter<T> implements UserControlsPresenter {

    private final OnShowHideListenerProxy mOnShowHideListenerProxy = new OnShowHideListenerProxy();
    private final Action<T> mShowAction;
    private final Action<T> mHideAction;
    private final T mTarget;
    private boolean mIsShowing = false;

    public GenericUserControlsPresenter(final Action<T> showAction, final Action<T> hideAction, final T target) {
        mShowAction = Preconditions.checkNotNull(showAction);
        mHideAction = Preconditions.checkNotNull(hideAction);
        // The target may be null; it is passed unchanged to both actions.
        mTarget = target;
        hideInternal();
    }

    @Override
    public void show() {
        // Repeated show calls are ignored, so the action and the listeners run once per change.
        if (!isShowing()) {
            showInternal();
        }
    }

    protected void showInternal() {
        // The flag is set before the action runs, so isShowing already reports true inside the
        // action and the listener callbacks.
        mIsShowing = true;
        mShowAction.perform(mTarget);
        mOnShowHideListenerProxy.onShow();
    }

    @Override
    public void hide() {
        // Repeated hide calls are ignored, in the same way as show.
        if (isShowing()) {
            hideInternal();
        }
    }

    protected void hideInternal() {
        // Protected like showInternal, so a subclass can force the hide action even when the state
        // already says hidden.
        mIsShowing = false;
        mHideAction.perform(mTarget);
        mOnShowHideListenerProxy.onHide();
    }

    @Override
    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public void addOnShowHideListener(final OnShowHideListener listener) {
        mOnShowHideListenerProxy.addListener(listener);
    }

    @Override
    public void removeOnShowHideListener(final OnShowHideListener listener) {
        mOnShowHideListenerProxy.removeListener(listener);
    }
}
