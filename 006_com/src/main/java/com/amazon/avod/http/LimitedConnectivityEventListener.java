package com.amazon.avod.http;

import com.amazon.avod.connectivity.LimitedConnectivityDetector;
import com.amazon.bolthttp.EventListener;
import com.amazon.bolthttp.Request;

import javax.annotation.Nonnull;

/**
 * Tells the {@link LimitedConnectivityDetector} whether each network attempt succeeded, so that
 * consecutive failures on one network start its check for limited access.
 */
final class LimitedConnectivityEventListener extends EventListener {

    private final LimitedConnectivityDetector mDetector;

    LimitedConnectivityEventListener() {
        this(LimitedConnectivityDetector.getInstance());
    }

    LimitedConnectivityEventListener(@Nonnull final LimitedConnectivityDetector detector) {
        mDetector = detector;
    }

    @Override
    public void onNetworkEvent(@Nonnull final NetworkEvent event, @Nonnull final Request<?> request) {
        if (event.getState() == NetworkEvent.State.SUCCESS) {
            mDetector.onNetworkCallSucceeded();
        } else {
            mDetector.onNetworkCallFailed();
        }
    }
}
