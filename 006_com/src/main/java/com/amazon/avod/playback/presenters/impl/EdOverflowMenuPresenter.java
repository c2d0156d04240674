/*
 * Wraps another overflow menu presenter, forwards most calls to it, and adds control over whether
 * the overflow menu icon is visible. prepareForPlayback must run first: it prepares the wrapped
 * presenter, makes focus start from the bottom, and finds the icon under the playback context's
 * user controls view. After that, onFocusChanged shows the icon when the focus type is NONE and
 * hides it for NORMAL or DISTRACTION.
 */
package com.amazon.avod.playback.presenters.impl;

import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.presenters.OverflowMenuPresenter;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

public class EdOverflowMenuPresenter implements OverflowMenuPresenter {
    /**
     * Holds the menu state: visibility, enabled flag and focus order are all read from and set on
     * this presenter.
     */
    private final OverflowMenuPresenter mDelegatePresenter;
    //View for player UI's overflow menu icons
    private View mOverflowIcon;

    public EdOverflowMenuPresenter(final @Nonnull OverflowMenuPresenter delegateMenuPresenter) {
        mDelegatePresenter = Preconditions.checkNotNull(delegateMenuPresenter);
    }

    @Override
    public void prepareForPlayback(final @Nonnull View container,
                                   final @Nonnull List<View> optionViews,
                                   final @Nonnull PlaybackContext context) {
        mDelegatePresenter.prepareForPlayback(container, optionViews, context);

        //Overriding the ordering and always start focus from the bottom
        mDelegatePresenter.setFocusFromTop(false);

        // mOverflowIcon stays null until this lookup runs, so onFocusChanged only works after
        // prepareForPlayback has been called.
        final View rootView = context.getUserControlsView();
        mOverflowIcon = ViewUtils.findViewById(rootView, R.id.OverflowMenuIcon, View.class);
        mOverflowIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMenu() {
        // While the wrapped presenter is disabled, showMenu and hideMenu do nothing; the enabled
        // flag is kept only by the wrapped presenter.
        if (isEnabled()) {
            mDelegatePresenter.showMenu();
        }
    }

    @Override
    public void hideMenu() {
        if (isEnabled()) {
            mDelegatePresenter.hideMenu();
        }
    }

    @Override
    public boolean isVisible() {
        return mDelegatePresenter.isVisible();
    }

    @Override
    public void enable() {
        mDelegatePresenter.enable();
    }

    @Override
    public void disable() {
        mDelegatePresenter.disable();
    }

    @Override
    public boolean isEnabled() {
        return mDelegatePresenter.isEnabled();
    }

    @Override
    public void reset() {
        mDelegatePresenter.reset();
    }

    @Override
    public void onFocusChanged(final PlaybackFeatureFocusManager.FocusType focusType, final boolean isFocused) {
        // isFocused is not read; only the focus type decides whether the icon is shown. A null
        // focusType throws NullPointerException at the switch, and any enum value other than these
        // three gets IllegalArgumentException.
        switch (focusType) {
            case NONE:
                mOverflowIcon.setVisibility(View.VISIBLE);
                break;

            case NORMAL:
            case DISTRACTION:
                mOverflowIcon.setVisibility(View.GONE);
                break;

            default:
                throw new IllegalArgumentException("FocusType not supported");
        }
    }

    @Override
    public void setFocusFromTop(final boolean isFromTop) {
        // A call here after prepareForPlayback replaces the bottom-first order that
        // prepareForPlayback set.
        mDelegatePresenter.setFocusFromTop(isFromTop);
    }
}
