package com.amazon.avod.playbackclient.bluetooth;

import android.view.KeyEvent;

import com.google.common.base.Preconditions;

/**
 * Base for key handlers that override only some methods; every method left alone passes straight
 * to the wrapped delegate.
 */
public class ForwardingKeyHandler implements KeyHandler {

    private final KeyHandler mDelegate;

    public ForwardingKeyHandler(final KeyHandler delegate) {
        // A null delegate fails here rather than on the first key event.
        mDelegate = Preconditions.checkNotNull(delegate);
    }

    /**
     * Defaults to forwarding key events to the delegate's version of this method.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return mDelegate.dispatchKeyEvent(event);
    }

    /**
     * Defaults to forwarding key events to the delegate's version of this method.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean isSystemEvent(final KeyEvent event) {
        return mDelegate.isSystemEvent(event);
    }
}
