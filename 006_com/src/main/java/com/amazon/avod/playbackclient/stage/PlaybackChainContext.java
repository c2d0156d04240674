package com.amazon.avod.playbackclient.stage;

import android.app.Activity;

import com.amazon.avod.core.Item;
import com.amazon.avod.playbackclient.licensing.LicenseClockType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The context shared by the stages run before a playback starts (license clock warning, resume
 * check). A stage may move the start position.
 */
public class PlaybackChainContext implements LicenseChainContext {
    /**
     * Held weakly, so the chain does not keep a finished activity alive.
     */
    private final WeakReference<Activity> mActivityRef;
    private final String mAsin;
    private final Item mItem;
    private final LicenseClockType mLicenseClockType;
    private final boolean mIsFling;
    private final boolean mIsOffline;
    private final boolean mSupportsDownloading;
    private final boolean mIsLocalPlayback;
    private volatile long mTimecode;

    private PlaybackChainContext(@Nonnull final Activity activity, @Nonnull final String asin,
            @Nullable final Item item, @Nonnull final LicenseClockType licenseClockType, final boolean isFling,
            final long timecode, final boolean isOffline, final boolean supportsDownloading,
            final boolean isLocalPlayback) {
        mActivityRef = new WeakReference<>(Preconditions.checkNotNull(activity, "activity"));
        mAsin = Preconditions.checkNotNull(asin, "asin");
        mItem = item;
        mLicenseClockType = Preconditions.checkNotNull(licenseClockType, "licenseClockType");
        mIsFling = isFling;
        mTimecode = timecode;
        mIsOffline = isOffline;
        mSupportsDownloading = supportsDownloading;
        mIsLocalPlayback = isLocalPlayback;
    }

    /**
     * @param activity The activity the stages show their dialogs on.
     * @param asin The title to play.
     * @param item The title's catalogue item, if known.
     * @param licenseClockType The kind of clock of the title's license.
     * @param isFling true if the playback was sent from another device.
     * @param timecode The position to start at.
     * @param isOffline true if the device has no data connection.
     * @param supportsDownloading true if the device can download titles (and so hold their licenses).
     * @param isLocalPlayback true if the title plays on this device.
     * @return The context.
     */
    @Nonnull
    public static PlaybackChainContext forItemAndAsin(@Nonnull final Activity activity, @Nonnull final String asin,
            @Nullable final Item item, @Nonnull final LicenseClockType licenseClockType, final boolean isFling,
            final long timecode, final boolean isOffline, final boolean supportsDownloading,
            final boolean isLocalPlayback) {
        return new PlaybackChainContext(activity, asin, item, licenseClockType, isFling, timecode, isOffline,
                supportsDownloading, isLocalPlayback);
    }

    @Override
    @Nullable
    public Activity getActivity() {
        return mActivityRef.get();
    }

    @Override
    @Nonnull
    public String getAsin() {
        return mAsin;
    }

    @Override
    @Nullable
    public Item getItem() {
        return mItem;
    }

    @Override
    @Nonnull
    public LicenseClockType getLicenseClockType() {
        return mLicenseClockType;
    }

    @Override
    public boolean isFling() {
        return mIsFling;
    }

    /**
     * A rental or Prime license has a clock to check. Offline, on a device that can't download,
     * there is no license on the device to read, so there is nothing to check.
     */
    @Override
    public boolean shouldCheckLicenseClock() {
        final boolean isClocked = mLicenseClockType == LicenseClockType.RENTAL_CLOCK
                || mLicenseClockType == LicenseClockType.PRIME_SUBSCRIPTION_CLOCK;
        return isClocked && (!mIsOffline || mSupportsDownloading);
    }

    /**
     * @return The position to start at, in milliseconds.
     */
    public long getTimecode() {
        return mTimecode;
    }

    /**
     * @param timecode The new position to start at, in milliseconds.
     */
    public void setTimecode(final long timecode) {
        mTimecode = timecode;
    }

    /**
     * @return true if the title plays on this device.
     */
    public boolean isLocalPlayback() {
        return mIsLocalPlayback;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("asin", mAsin)
                .add("licenseClockType", mLicenseClockType)
                .add("isFling", mIsFling)
                .add("timecode", mTimecode)
                .add("isOffline", mIsOffline)
                .add("isLocalPlayback", mIsLocalPlayback)
                .toString();
    }
}
