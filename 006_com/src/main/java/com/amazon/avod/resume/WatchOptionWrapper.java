/*
 * Forwards every IWatchOption call unchanged to one wrapped option, so subclasses override only
 * the methods whose behavior they change and inherit the rest.
 */
package com.amazon.avod.resume;

import android.app.Activity;

import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for WatchOption wrappers.
 */
public abstract class WatchOptionWrapper implements IWatchOption {

    private final IWatchOption mDelegate;

    /**
     * Rejects a null delegate at construction, so the forwarding methods never need a null check
     * of their own.
     */
    public WatchOptionWrapper(@Nonnull final IWatchOption delegate) {
        mDelegate = Preconditions.checkNotNull(delegate, "delegate must not be null");
    }

    @Override
    @Nonnull
    public WatchOptionType getType() {
        return mDelegate.getType();
    }

    @Override
    public long getTimecode() {
        return mDelegate.getTimecode();
    }

    @Override
    public long getRuntime() {
        return mDelegate.getRuntime();
    }

    @Override
    public void handleSelect(@Nonnull final Activity activity, @Nonnull final String refMarker) {
        mDelegate.handleSelect(activity, refMarker);
    }

    /**
     * Passes the strictness flag through as given, so whether the option is enabled is decided
     * entirely by the delegate.
     */
    @Override
    public boolean isEnabled(final boolean strictTimecodeCheck) {
        return mDelegate.isEnabled(strictTimecodeCheck);
    }

    @Override
    @Nullable
    public RemoteDeviceDetails getRemoteDeviceDetails() {
        return mDelegate.getRemoteDeviceDetails();
    }
}
