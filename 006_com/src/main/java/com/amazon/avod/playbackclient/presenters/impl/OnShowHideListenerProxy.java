package com.amazon.avod.playbackclient.presenters.impl;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * An implementation of {@link UserControlsPresenter.OnShowHideListener} which
 * proxies all listener notifications to a dynamic set of attached listeners
 */
@NotThreadSafe
public class OnShowHideListenerProxy extends SetListenerProxy<UserControlsPresenter.OnShowHideListener> implements UserControlsPresenter.OnShowHideListener {

    /**
     * Forwards each notification to every attached listener; not safe to modify the set while
     * notifying from another thread.
     */
    @Override
    public void onShow() {
        for (final UserControlsPresenter.OnShowHideListener listener : getListeners()) {
            listener.onShow();
        }
    }

    @Override
    public void onHide() {
        for (final UserControlsPresenter.OnShowHideListener listener : getListeners()) {
            listener.onHide();
        }
    }
}
