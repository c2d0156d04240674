/*
 * Shows the activity's loading spinner while it is not yet known which home screen experience
 * applies, and hides it on destroy. initialize must run before startLoading, or startLoading does
 * nothing. maybeTearDown handles the OnDestroy event: it hides the spinner and drops the
 * reference, so later startLoading calls have no effect.
 */
package com.amazon.avod.homescreen;

import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnDestroy;

import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.util.AccessibilityUtils;

import javax.annotation.Nonnull;

/**
 * Used when we don't know if home screen marketplace is supported or whether
 * or not to show the S2S experience.
 */
public class UnknownHomeScreenViewSwitcher extends HomeScreenViewSwitcherEmptyImpl {

    private LoadingSpinner mLoadingSpinner = null;

    @Override
    public void startLoading() {
        if (mLoadingSpinner != null) {
            mLoadingSpinner.show();
        }
    }

    @ListensTo(OnDestroy.class)
    public void maybeTearDown(final OnDestroy event) {
        if (mLoadingSpinner != null) {
            mLoadingSpinner.hide();
            mLoadingSpinner = null;
        }
    }

    @Override
    public void initialize(@Nonnull final BaseClientActivity activity) {
        mLoadingSpinner = activity.getLoadingSpinner();
        AccessibilityUtils.setDescriptionToNotRead(activity);
    }
}
