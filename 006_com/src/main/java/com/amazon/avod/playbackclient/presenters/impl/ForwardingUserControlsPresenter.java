/*
 * Passes every UserControlsPresenter call straight to a required delegate, so a subclass can
 * override only the calls it wants to change and inherit the rest. It holds no state beyond the
 * delegate.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.google.common.base.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A base class for UserControlsPresenter decorators.
 */
@NotThreadSafe
public class ForwardingUserControlsPresenter implements UserControlsPresenter {
    private final UserControlsPresenter mDelegate;

    public ForwardingUserControlsPresenter(final UserControlsPresenter delegate) {
        // A null delegate is rejected here, so the forwarding methods never hit a null.
        mDelegate = Preconditions.checkNotNull(delegate);
    }

    /**
     * Returns the underlying {@link UserControlsPresenter}.
     */
    protected UserControlsPresenter getDelegate() {
        // Lets subclasses reach the wrapped presenter directly, bypassing their own overrides.
        return mDelegate;
    }

    @Override
    public void show() {
        mDelegate.show();
    }

    @Override
    public void hide() {
        mDelegate.hide();
    }

    @Override
    public boolean isShowing() {
        return mDelegate.isShowing();
    }

    @Override
    public void addOnShowHideListener(final OnShowHideListener listener) {
        mDelegate.addOnShowHideListener(listener);
    }

    @Override
    public void removeOnShowHideListener(final OnShowHideListener listener) {
        mDelegate.removeOnShowHideListener(listener);
    }
}
