/*
 * Turns an X-Ray music product into a click action that opens it in a store, or into null when no
 * action is possible. Factory.createFrom picks a route from the product's catalog format: CD goes
 * to the MShop route, DIGITAL to the MP3 store route, and any other format gets null. Both routes
 * require an ASIN-typed product id. With one, they ask the resolver whether the preferred store is
 * available and otherwise fall back to a listener that opens the web detail page. The returned
 * listeners capture the ASIN and ref marker and call the launcher only when onViewInStore runs.
 */
package com.amazon.avod.xray.listener;

import android.content.Context;

import com.amazon.avod.imdb.xray.elements.MusicProduct;
import com.amazon.avod.imdb.xray.elements.MusicProductId;
import com.amazon.avod.playbackclient.launcher.ExternalStoreLauncher;
import com.amazon.avod.util.EnumUtils;
import com.amazon.avod.xray.model.XrayMusicViewModel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for view in store events.
 */
public interface OnViewInStoreListener {

    /**
     * Called when a view in store event is requested.
     *
     * @param context The {@link Context} to use for the event if necessary.
     */
    void onViewInStore(Context context);

    /**
     * Factory class for creating {@link OnViewInStoreListener} objects.
     */
    public static class Factory {
        @VisibleForTesting
        static final String MP3_REF_MARKER = "";
        /**
         * Ref marker handed to the MShop launch for CD products.
         */
        @VisibleForTesting
        static final String MSHOP_REF_MARKER = "plr_x_mshop";

        /**
         * Consulted only while a listener is being created; a listener that has already been built
         * keeps its chosen store.
         */
        private final ExternalStoreLauncher.ExternalStoreResolver mResolver;
        private final ExternalStoreLauncher mLauncher;

        /**
         * Built once at class load; the MP3 listener looks up the detail-page type here at click
         * time, e.g. TRACK gives "track".
         */
        @VisibleForTesting
        static final Map<XrayMusicViewModel.ProductType, String> MP3_STORE_DETAIL_PAGE_TYPES =
                EnumUtils.checkFullMapping(
                        XrayMusicViewModel.ProductType.class,
                        ImmutableMap.of(
                            XrayMusicViewModel.ProductType.ALBUM, "album",
                            XrayMusicViewModel.ProductType.TRACK, "track"
                        ));

        public Factory(
                @Nonnull final ExternalStoreLauncher.ExternalStoreResolver resolver,
                @Nonnull final ExternalStoreLauncher launcher
                ) {
            mResolver = Preconditions.checkNotNull(resolver);
            mLauncher = Preconditions.checkNotNull(launcher);
        }

        /**
         * May return null, both for unsupported formats and when the chosen route finds no ASIN,
         * so callers must be ready to offer no store action.
         */
        @Nullable
        public OnViewInStoreListener createFrom(
                @Nonnull final MusicProduct musicProduct,
                @Nonnull final XrayMusicViewModel.ProductType productType) {
            Preconditions.checkNotNull(musicProduct);
            Preconditions.checkNotNull(productType);

            // CD.equals(...) tolerates a null format, so a product without one falls through both
            // checks and gets null.
            if (MusicProduct.MusicCatalogFormat.CD.equals(musicProduct.getFormat())) {
                return makeMShopOnViewInStoreListener(musicProduct, MSHOP_REF_MARKER);
            } else if (MusicProduct.MusicCatalogFormat.DIGITAL.equals(musicProduct.getFormat())) {
                return makeMp3OnViewInStoreListener(musicProduct, productType, MP3_REF_MARKER);
            }

            // Other formats do not support view in store, so return null.
            return null;
        }

        @Nullable
        private OnViewInStoreListener makeMShopOnViewInStoreListener(
                @Nonnull final MusicProduct musicProduct,
                @Nonnull final String refMarker) {

            Preconditions.checkNotNull(musicProduct, "Music product cannot be null");
            Preconditions.checkNotNull(refMarker, "Ref marker cannot be null");

            MusicProductId musicProductId = musicProduct.getProductId();
            // Only ASIN keys are accepted; for any other key type the key itself is never read.
            if (!MusicProductId.ProductIdType.ASIN.equals(musicProductId.getKeyType())) {
                // Not an ASIN, so no way to uniquely identify the content
                return null;
            }

            final String asin = musicProductId.getKey();
            // Availability is decided here, once; the returned listener launches MShop even if
            // that changes before the user taps.
            if (mResolver.isMShopAvailable()) {
                // MShop is available so can use it
                return new OnViewInStoreListener() {
                    @Override public void onViewInStore(
                            @SuppressWarnings("NullableProblems") final Context context) {
                        mLauncher.launchInMShop(context, asin, refMarker);
                    }
                };
            }

            // Fallback to the detail page
            return createAmazonDetailPageOnViewInStoreListener(asin);
        }

        @Nullable
        private OnViewInStoreListener makeMp3OnViewInStoreListener(
                @Nonnull final MusicProduct musicProduct,
                @Nonnull final XrayMusicViewModel.ProductType productType,
                @Nonnull final String refMarker) {

            Preconditions.checkNotNull(musicProduct, "Music product cannot be null");
            Preconditions.checkNotNull(productType, "Product type cannot be null");
            Preconditions.checkNotNull(refMarker, "Ref marker cannot be null");

            MusicProductId musicProductId = musicProduct.getProductId();
            if (!MusicProductId.ProductIdType.ASIN.equals(musicProductId.getKeyType())) {
                // Not an ASIN, so no way to uniquely identify the content
                return null;
            }

            final String asin = musicProductId.getKey();
            // Same one-time availability decision as the MShop route, applied to the MP3 store.
            if (mResolver.isMP3StoreAvailable()) {
                // MP3 store is available so can use it
                return new OnViewInStoreListener() {
                    @Override public void onViewInStore(
                            @SuppressWarnings("NullableProblems") final Context context) {
                        // The page type is looked up when the listener fires, e.g. ALBUM passes
                        // "album" to the launcher.
                        mLauncher.launchInMp3Store(context,
                                asin,
                                MP3_STORE_DETAIL_PAGE_TYPES.get(productType),
                                refMarker);
                    }
                };
            }

            // Fallback to the detail page
            return createAmazonDetailPageOnViewInStoreListener(asin);
        }

        /**
         * Shared fallback for both routes when their preferred store is unavailable; it needs only
         * the ASIN, so the ref marker is not passed on.
         */
        private OnViewInStoreListener createAmazonDetailPageOnViewInStoreListener(final String asin) {
            return new OnViewInStoreListener() {
                @Override public void onViewInStore(
                        @SuppressWarnings("NullableProblems") final Context context) {
                    mLauncher.launchOnAmazonWebsite(context, asin);
                }
            };
        }

    }
}
