package com.amazon.avod.graphics.supplier;

import android.content.Context;

import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.factory.SicsCacheFactory;
import com.amazon.avod.graphics.cache.policy.DrawableCachePolicy;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.util.BlackCurtainTimer;
import com.amazon.sics.ISicsCache;
import com.google.common.base.Preconditions;

import javax.inject.Inject;

/**
 * Provides different options for constructing {@link DrawableSupplier} instances according to their
 * intended use.
 */
public class DrawableSupplierFactory {
    private final MarketplaceManager mMarketplaceManager;
    private final PlaceholderImageCache mImageCache;
    private final BlackCurtainTimer mBlackCurtainTimer;

    /**
     * Constructs a new instance of the {@link DrawableSupplierFactory} class.
     *
     * @param marketplaceManager
     *            the {@link MarketplaceManager} instance used to check the currently active
     *            {@link Marketplace}
     * @param imageCache
     *            the {@link PlaceholderImageCache} instance used to store placeholder drawables for
     *            blackcurtained content
     * @param blackCurtainTimer
     *            the {@link BlackCurtainTimer} instance used to verify adult customers;
     *            this may be null if blackcurtaining is not needed or available
     */
    @Inject
    public DrawableSupplierFactory(final MarketplaceManager marketplaceManager,
                                    final PlaceholderImageCache imageCache,
                                    final BlackCurtainTimer blackCurtainTimer)
    {
        mMarketplaceManager = Preconditions.checkNotNull(marketplaceManager);
        mImageCache = Preconditions.checkNotNull(imageCache);
        // May be null. newSupplier then rejects blackCurtainEnabled.
        mBlackCurtainTimer = blackCurtainTimer;
    }

    /**
     * Creates a SICS-backed {@link DrawableSupplier} implementation which uses the cache defined
     * by the {@link DrawableCachePolicy} provided as a parameter.
     *
     * @param cachePolicy
     *            the {@link DrawableCachePolicy} which defines the SICS cache the returned instance
     *            will access
     * @param blackCurtainEnabled
     *            whether the {@link BlackCurtainDrawableSupplier} instance should be inserted into
     *            the hierarchy when the JP marketplace is active. This must not be true whenever
     *            the black curtain timer is null.
     * @return a SICS-backed {@link DrawableSupplier} instance, possibly wrapped by a
     *         {@link BlackCurtainDrawableSupplier}
     */
    public DrawableSupplier newSupplier(final DrawableCachePolicy cachePolicy,
                                            final boolean blackCurtainEnabled)
    {
        Preconditions.checkNotNull(cachePolicy);
        // Checked in every marketplace, not only JP, so a bad request fails wherever it is made.
        Preconditions.checkArgument(!blackCurtainEnabled || mBlackCurtainTimer != null,
                "cannot enable black curtain: no black curtain timer exists");

        // Chain order: the black curtain when added, then the SICS lookup, then
        // NullDrawableSupplier, which ends the chain with null.
        DrawableSupplier supplier = new SicsBackedDrawableSupplier(
                                            cachePolicy.getCache(),
                                            new NullDrawableSupplier());

        // The marketplace is read once, here. A later marketplace change does not add or remove
        // the curtain on the returned supplier.
        if (blackCurtainEnabled && Marketplace.JP == mMarketplaceManager.getMarketplaceFromCache()) {
            supplier = new BlackCurtainDrawableSupplier(
                                    mBlackCurtainTimer,
                                    mImageCache,
                                    supplier);
        }
        return supplier;
    }

    /**
     * Creates a SICS-backed {@link SimpleDrawableSupplier} which uses a new SICS cache defined
     * by the {@link SicsCacheConfig} provided as a parameter.
     *
     * @param context
     *            the {@link Context} used to create the cache
     * @param cacheConfig
     *            The {@link SicsCacheConfig} that governs the SICS cache the returned instance will
     *            access
     * @param blackCurtainEnabled
     *            whether the {@link BlackCurtainDrawableSupplier} instance should be inserted into
     *            the hierarchy when the JP marketplace is active
     * @return a {@link SimpleDrawableSupplier} instance
     */
    public SimpleDrawableSupplier createSimpleSupplier(final Context context,
                                                        final SicsCacheConfig cacheConfig,
                                                        final boolean blackCurtainEnabled)
    {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(cacheConfig);

        // Unlike newSupplier, each call creates a new cache. The same instance goes both to the
        // SICS supplier and to the returned SimpleDrawableSupplier.
        final ISicsCache sicsCache = SicsCacheFactory.create(context, cacheConfig);

        DrawableSupplier supplier = new SicsBackedDrawableSupplier(sicsCache, new NullDrawableSupplier());

        // Same wrapping rule as newSupplier: enabled and JP active.
        if (blackCurtainEnabled && Marketplace.JP == mMarketplaceManager.getMarketplaceFromCache()) {
            supplier = new BlackCurtainDrawableSupplier(
                    mBlackCurtainTimer,
                    mImageCache,
                    supplier);
        }

        return new SimpleDrawableSupplier(sicsCache, supplier, cacheConfig);
    }

    /**
     * Convenience method for creating a {@link SimpleDrawableSupplier} without dependency injection.
     *
     * @param context
     *            the {@link Context} used to create the cache
     * @param cacheConfig
     *            The {@link SicsCacheConfig} that governs the SICS cache the returned instance will
     *            access
     * @return a {@link SimpleDrawableSupplier} instance
     */
    public static SimpleDrawableSupplier createSimpleSupplier(final Context context,
                                                              final SicsCacheConfig cacheConfig)
    {
        // Delegates to a new SimpleDrawableSupplierFactory, so it needs none of this class's
        // injected dependencies.
        return new SimpleDrawableSupplierFactory().createSimpleSupplier(context, cacheConfig);
    }
}
