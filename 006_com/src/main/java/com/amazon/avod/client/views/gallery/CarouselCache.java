package com.amazon.avod.client.views.gallery;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.badges.WidgetScreenStateListener;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.policy.CarouselCachePolicy;
import com.amazon.avod.graphics.cache.policy.DrawableCachePolicyFactory;
import com.amazon.avod.graphics.supplier.DrawableSupplier;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.CollectionChangeManager;
import com.amazon.avod.widget.CommonGalleryAdapter;
import com.amazon.avod.widget.InfiniteGallery;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides caching of images in a horizontal carousel, driven by a carousel cache policy.
 * Provides utility methods used to update cached status on activation and data changes.
 */
public class CarouselCache
{
    /**
     * Gates whether drawables that arrive late are put on their waiting views. activateWhenReady
     * sets it and clearAndReset clears it.
     */
    private boolean mIsActive = false;
    private CommonGalleryAdapter mGalleryAdapter;
    private InfiniteGallery mGallery;

    // Holds image views that were waiting for a drawable to be downloaded externally.
    private final Multimap<IFileIdentifier, BadgeableCoverView>
            mViewsAwaitingDrawable = HashMultimap.create();
    // Holds listeners that need to be notified when their attached views get their drawable.
    // We use a multimap, as a single view can get additional listeners if the drawable associated
    // to it also goes through the "waiting-list".
    private final Multimap<BadgeableCoverView, LoadEventListener>
            mCallbackForViewAwaitingDrawable = HashMultimap.create();

    /**
     * The supplier calls this when a drawable that get() could not return at once becomes ready.
     * Views waiting on the id are always dropped from the wait-list, even when the carousel is
     * inactive and the image is not applied.
     */
    private final DrawableAvailabilityListener mDrawableAvailabilityListener =
            new DrawableAvailabilityListener()
    {
        @Override
        public void onDrawableAvailable(final IFileIdentifier id, final Drawable image)
        {
            // Remove the views that were in the wait-list for the id.
            final Collection<BadgeableCoverView> views = mViewsAwaitingDrawable.removeAll(id);
            // If the carousel is active, show the image on the views.
            if (mIsActive)
            {
                for (final BadgeableCoverView view : views)
                {
                    if (view.getVisibility() != View.VISIBLE)
                    {
                        // View is not visible anymore, we shouldn't try to show artwork on it.
                        continue;
                    }

                    // A view's listeners fire only after its drawable is set. removeAll takes them
                    // off the map, so each one fires at most once.
                    view.setCoverDrawable(image);
                    final Collection<LoadEventListener>
                            callbacks = mCallbackForViewAwaitingDrawable.removeAll(view);
                    for (LoadEventListener callback : callbacks)
                    {
                        callback.onLoad();
                    }
                }
            }
        }
    };

    private final SicsCacheConfig mCacheConfig;
    private final CarouselCachePolicy mCachePolicy;
    private final DrawableSupplier mDrawableSupplier;

    /**
     * Creates a new collection drawable cache.
     * @param context Context to use
     * @param dataConnection Connection to use
     * @param cacheConfig configuration associated with the underlying cache, cannot be null.
     * @param drawableSupplierFactory factory used to create drawable suppliers.
     */
    public CarouselCache(@Nonnull final Context context, @Nonnull final DataConnection dataConnection,
                         @Nonnull final SicsCacheConfig cacheConfig,
                         @Nonnull final DrawableSupplierFactory drawableSupplierFactory)
    {
        mCacheConfig = cacheConfig;
        // The policy has to exist before the supplier, because the supplier is built around it.
        mCachePolicy = DrawableCachePolicyFactory.createCarouselPolicy(context, mCacheConfig);
        mDrawableSupplier = drawableSupplierFactory.newSupplier(mCachePolicy, true);
    }

    /**
     * Forwards the screen state to the adapter. Before register() has been called there is no
     * adapter, so the call is ignored.
     */
    public void onScreenStateChange(final WidgetScreenStateListener.ScreenState screenState)
    {
        // The adapter may not be registered yet.
        if (mGalleryAdapter != null)
        {
            mGalleryAdapter.onScreenStateChange(screenState);
        }
    }

    /**
     * Marks the cache inactive, so drawables that arrive after this are not applied, though their
     * views still leave the wait-list. The null checks let this run before register().
     */
    public void clearAndReset()
    {
        mIsActive = false;
        if (null != mGalleryAdapter)
        {
            mGalleryAdapter.resetLoadingStatus();
        }

        if (null != mGallery)
        {
            mGallery.removeItemImages();
        }
        mCachePolicy.deactivate(true);
    }

    public void shutdown()
    {
        mCachePolicy.destroy();
    }

    /**
     * The gallery must not be null, since it is used at once. Adding the policy as a scroll
     * listener lets it follow what is on screen.
     */
    public void register(CommonGalleryAdapter galleryAdapter, InfiniteGallery gallery)
    {
        mGallery = gallery;
        mGallery.addOnScrollListener(mCachePolicy);

        mGalleryAdapter = galleryAdapter;
        mCachePolicy.setAdapter(galleryAdapter);
    }

    /**
     * Does nothing before register(). With force false it acts only while inactive. With force
     * true it re-runs even when already active.
     */
    public void activateWhenReady(boolean force)
    {
        boolean shouldActivate = (force || (!mIsActive));

        if ((null != mGallery) && shouldActivate)
        {
            // This is set before the positions are checked. After an invalid layout the cache
            // still counts as active, so only a forced call will refresh it.
            mIsActive = true;

            final int firstPosition = mGallery.getFirstVisiblePosition();
            final int lastPosition = mGallery.getLastVisiblePosition();

            // When the visible positions of the gallery don't make sense, we won't force-refresh.
            final boolean positionsAreValid = ((firstPosition >= 0) && (lastPosition >= 0)
                    && (lastPosition >= firstPosition));

            // A negative position, or last before first, skips both the refresh and the reload.
            // For example, first=3 and last=1 skips both.
            if (positionsAreValid)
            {
                // The policy is refreshed against the gallery first, and the images are reloaded
                // after.
                mCachePolicy.refresh(mGallery);
                // Finally, cause image reloads to occur for the elements of the current gallery.
                mGallery.reloadItemImages();
            }
        }
    }

    /**
     * Sets the priority seed of the underlying cache policy.
     * @param seed the seed to use.
     */
    public void setPrioritySeed(final long seed)
    {
        mCachePolicy.setPrioritySeed(seed);
    }

    /**
     * Specify if the underlying cache supports preloading of drawables or not.
     * @param preloadingAllowed Boolean signaling whether preloading is allowed.
     */
    public void allowPreloading(final boolean preloadingAllowed)
    {
        mCachePolicy.allowPreloading(preloadingAllowed);
    }

    /**
     * Perform caching operations that are necessary before we pass a new set of items to the
     * Adapter, by handing the identifiers of removed and added items to the cache policy.
     *
     * This should be followed by a call to {@link #activateWhenReady(boolean)}
     */
    public void beforeDataSetChanged(final CollectionChangeManager.CommitResult<CoverArtViewModel> itemsChanged)
    {
        // Items without a URL identifier are left out. Repeated ids collapse, because these are
        // sets.
        final Set<IFileIdentifier> removedIds = Sets.newHashSet();
        final Set<IFileIdentifier> addedIds = Sets.newHashSet();

        for (CoverArtViewModel removed : itemsChanged.getRemovedItems())
        {
            final IFileIdentifier id = removed.getUrlIdentifier();
            if (null != id)
            {
                removedIds.add(id);
            }
        }

        for (CoverArtViewModel added : itemsChanged.getAddedItems())
        {
            final IFileIdentifier id = added.getUrlIdentifier();
            if (null != id)
            {
                addedIds.add(id);
            }
        }

        mCachePolicy.onDataChange(mGallery, removedIds, addedIds);
    }

    /**
     * Returns true only when the drawable was ready and set on the view, and the listener has then
     * already fired. Returns false for a null model, a null id, or a drawable that is still
     * pending.
     */
    public boolean attachImageToGalleryChildViewIfAvailable(@Nonnull final BadgeableCoverView
                                                                    childView,
                                                            @Nullable final ImageViewModel
                                                                    viewModel,
                                                            @Nullable final LoadEventListener
                                                                    onDrawableLoadedListener)
    {
        Preconditions.checkNotNull(childView, "Gallery's child view cannot be null");
        if ((null == viewModel) || (null == viewModel.getUrlIdentifier()))
        {
            return false;
        }

        // A null result means the drawable is not ready yet. Availability is reported later
        // through mDrawableAvailabilityListener.
        final Drawable drawable = mDrawableSupplier.get(viewModel, mDrawableAvailabilityListener);

        if (null == drawable)
        {
            // HashMultimap ignores a repeated (id, view) pair, so queuing the same view twice for
            // one id stores it once.
            mViewsAwaitingDrawable.put(viewModel.getUrlIdentifier(), childView);

            // Add the callback if not null, so it will be fired when the image is actually shown.
            if (null != onDrawableLoadedListener)
            {
                // A pending listener fires only if the carousel is active when the drawable
                // arrives.
                mCallbackForViewAwaitingDrawable.put(childView, onDrawableLoadedListener);
            }

            return false;
        }
        else
        {
            childView.setCoverDrawable(drawable);
            if (null != onDrawableLoadedListener)
            {
                onDrawableLoadedListener.onLoad();
            }

            return true;
        }
    }

    /**
     * Identifies the cache by its configured name.
     */
    @Override
    public String toString()
    {
        return mCacheConfig.getCacheName();
    }
}
