/*
 * Holds an immutable set of five yes/no feature flags and turns them into an Android Bundle.
 * Instances come only from the Builder, whose flags all start false, so any flag not set before
 * build() is reported as unsupported. asBundle then copies each flag under its own string key.
 */
package com.amazon.avod.playbackclient.sdk;

import android.os.Bundle;

/**
 * Feature discovery for the SDK. Defines which marketing feature the SDK supports.
 */
public class SdkFeatureSupport {

    private final boolean mIsPurchaseSupported;

    private final boolean mIsDownloadingSupported;

    private final boolean mIsWatchlistSupported;

    private final boolean mIsSearchSupported;

    private final boolean mIsStorefrontSupported;

    /**
     * Private so that the Builder is the only way to create an instance, and the values never
     * change after this point.
     */
    private SdkFeatureSupport(final boolean isPurchaseSupported, final boolean isDownloadingSupported, final boolean isWatchlistSupported, final boolean isSearchSupported,
            final boolean isStorefrontSupported) {
        mIsPurchaseSupported = isPurchaseSupported;
        mIsDownloadingSupported = isDownloadingSupported;
        mIsWatchlistSupported = isWatchlistSupported;
        mIsSearchSupported = isSearchSupported;
        mIsStorefrontSupported = isStorefrontSupported;
    }

    /**
     * Makes a new Bundle on every call, so a caller may change the result without affecting this
     * object. Readers must use these exact key strings, and a missing key reads back as false
     * through Bundle.getBoolean's default.
     */
    public Bundle asBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPurchaseSupported", mIsPurchaseSupported);
        bundle.putBoolean("isDownloadingSupported", mIsDownloadingSupported);
        bundle.putBoolean("isWatchlistSupported", mIsWatchlistSupported);
        bundle.putBoolean("isSearchSupported", mIsSearchSupported);
        bundle.putBoolean("isStorefrontSupported", mIsStorefrontSupported);

        return bundle;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Each with-method returns the same Builder so calls can be chained, and a later call for the
     * same flag overwrites the earlier one.
     */
    public static class Builder {
        private boolean mIsPurchaseSupported = false;
        private boolean mIsDownloadingSupported = false;
        private boolean mIsWatchlistSupported = false;
        private boolean mIsSearchSupported = false;
        private boolean mIsStorefrontSupported = false;

        public Builder withPurchaseSupport(final boolean isSupported) {
            mIsPurchaseSupported = isSupported;
            return this;
        }

        public Builder withDownloadSupport(boolean isSupported) {
            mIsDownloadingSupported = isSupported;
            return this;
        }

        public Builder withWatchlistSupport(boolean isSupported) {
            mIsWatchlistSupported = isSupported;
            return this;
        }

        public Builder withSearchSupport(boolean isSupported) {
            mIsSearchSupported = isSupported;
            return this;
        }

        public Builder withStorefrontSupport(boolean isSupported) {
            mIsStorefrontSupported = isSupported;
            return this;
        }

        /**
         * Can be called more than once, and each call gives a separate instance with the flags as
         * they are set at that moment.
         */
        public SdkFeatureSupport build() {
            return new SdkFeatureSupport(mIsPurchaseSupported, mIsDownloadingSupported, mIsWatchlistSupported, mIsSearchSupported, mIsStorefrontSupported);
        }
    }
}
