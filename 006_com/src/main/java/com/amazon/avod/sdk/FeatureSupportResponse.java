package com.amazon.avod.sdk;

import android.os.Bundle;

import com.amazon.avod.sdk.ParameterKeys.FeatureKeys;

/**
 * This interface is implemented by clients of AIV extension to receive the feature support from
 * the AIV backend.
 */
public interface FeatureSupportResponse {
    /**
     * FeatureSupport specifies the features supported by the AIV backend, such as purchase, download, watchlist,
     * search.
     */
    public static class FeatureSupport {
        private final boolean mIsPurchaseSupported;
        private final boolean mIsDownloadingSupported;
        private final boolean mIsWatchlistSupported;
        private final boolean mIsSearchSupported;
        private final boolean mIsStorefrontSupported;
        /**
         * The all-false instance, meaning none of the listed features is supported.
         */
        public static final FeatureSupport PLAYBACK_ONLY_SUPPORT = new FeatureSupport(false, false, false, false, false);

        /**
         * Private, so instances come only from Factory.fromBundle or PLAYBACK_ONLY_SUPPORT. All
         * fields are final, so an instance never changes after construction.
         */
        private FeatureSupport(boolean isPurchaseSupported,
                               boolean isDownloadingSupported,
                               boolean isWatchlistSupported,
                               boolean isSearchSupported,
                               boolean isStorefrontSupported) {
            mIsPurchaseSupported = isPurchaseSupported;
            mIsDownloadingSupported = isDownloadingSupported;
            mIsWatchlistSupported = isWatchlistSupported;
            mIsSearchSupported = isSearchSupported;
            mIsStorefrontSupported = isStorefrontSupported;
        }

        /**
         * Whether or not purchasing is supported.
         */
        public boolean isPurchaseSupported() {
            return mIsPurchaseSupported;
        }

        /**
         * Whether or not downloading is supported.
         */
        public boolean isDownloadingSupported() {
            return mIsDownloadingSupported;
        }

        /**
         * Whether or not watchlist is supported.
         */
        public boolean isWatchlistSupported() {
            return mIsWatchlistSupported;
        }

        /**
         * Whether or not search is supported.
         */
        public boolean isSearchSupported() {
            return mIsSearchSupported;
        }

        /**
         * Whether or not storefront is supported.
         */
        public boolean isStorefrontSupported() {
            return mIsStorefrontSupported;
        }

        public static class Factory {

            /**
             * Make an instance of {@link FeatureSupport} from a bundle. Missing keys count as unsupported.
             */
            public static FeatureSupport fromBundle(final Bundle bundle) {
                // A null bundle throws here. Each key defaults to false, so a bundle that leaves a
                // key out gives the same result as one that sets it to false.
                boolean mIsPurchaseSupported = bundle.getBoolean(FeatureKeys.PURCHASE_SUPPORTED_KEY, false);
                boolean mIsDownloadingSupported = bundle.getBoolean(FeatureKeys.DOWNLOADING_SUPPORTED_KEY, false);
                boolean mIsWatchlistSupported = bundle.getBoolean(FeatureKeys.WATCHLIST_SUPPORTED_KEY, false);
                boolean mIsSearchSupported = bundle.getBoolean(FeatureKeys.SEARCH_SUPPORTED_KEY, false);
                boolean mIsStorefrontSupported = bundle.getBoolean(FeatureKeys.STOREFRONT_SUPPORTED_KEY, false);

                // The argument order must match the constructor's parameter order. All five are
                // booleans, so the compiler cannot catch two of them being swapped.
                return new FeatureSupport(mIsPurchaseSupported, mIsDownloadingSupported,
                        mIsWatchlistSupported, mIsSearchSupported, mIsStorefrontSupported);
            }
        }
    }

    /**
     * Response containing {@link FeatureSupport} details.
     * @param featureSupport {@link FeatureSupport} containing details of supported features by AIV SDK backend.
     */
    void onFeatureSupport(final FeatureSupport featureSupport);
}
