/*
 * Supplies SdkFeatureSupport through the injection Provider interface, with one constant that
 * reports all five features as unsupported.
 */
package com.amazon.avod.playbackclient.sdk;

import javax.inject.Provider;

public interface SdkFeatureSupportProvider extends Provider<SdkFeatureSupport> {
    static final SdkFeatureSupportProvider PLAYBACK_ONLY_SUPPORT = new SdkFeatureSupportProvider() {
        @Override
        public SdkFeatureSupport get() {
            // Builds a fresh object on each get(), and setting every flag to false matches the
            // Builder defaults.
            return SdkFeatureSupport.newBuilder().withDownloadSupport(false).withPurchaseSupport(false).withSearchSupport(false).withStorefrontSupport(false)
                    .withWatchlistSupport(false).build();
        }
    };
}
