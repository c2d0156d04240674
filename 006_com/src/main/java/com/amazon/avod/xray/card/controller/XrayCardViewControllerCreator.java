/*
 * Builds the X-Ray card controllers from one shared details ViewGroup and a fixed set of
 * dependencies captured at construction. Each create method finds the card's child view by
 * resource id inside that ViewGroup and constructs a controller with the Activity, that view and
 * the same ViewGroup as its parent. For most cards it then calls initialize with only the
 * dependencies that card uses. The full-details and in-scene controllers have no initialize call
 * here and get everything they need through their constructors. The class keeps no state besides
 * these final fields, so every create call builds a new controller instance.
 */
package com.amazon.avod.xray.card.controller;

import android.app.Activity;
import android.view.ViewGroup;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.feature.CarouselCacheManager;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.watchlist.WatchlistModifier;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.XraySicsCacheContext;
import com.amazon.avod.xray.card.view.XrayCastDetailsView;
import com.amazon.avod.xray.card.view.XrayCharacterDetailsView;
import com.amazon.avod.xray.card.view.XrayFullCastView;
import com.amazon.avod.xray.card.view.XrayFullDetailsView;
import com.amazon.avod.xray.card.view.XrayFullFactView;
import com.amazon.avod.xray.card.view.XrayFullMusicView;
import com.amazon.avod.xray.card.view.XrayFullSceneView;
import com.amazon.avod.xray.card.view.XrayInSceneView;
import com.amazon.avod.xray.card.view.util.XrayActorSearchManager;
import com.amazon.avod.xray.card.view.util.XrayPopupMenuFactory;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Acts as a factory only: it holds no reference to the controllers it returns, so callers own
 * their lifecycle, including show and hide order.
 */
public class XrayCardViewControllerCreator {
    /**
     * Has two roles: it is the root searched for each card's view, and it is the parent ViewGroup
     * handed to every controller for attaching and detaching.
     */
    private final ViewGroup mDetailsView;
    private final Activity mActivity;
    private final XraySicsCacheContext mXraySicsCacheContext;
    private final DrawableSupplierFactory mDrawableSupplierFactory;
    private final MarketplaceManager mMarketplaceManager;
    private final OfflineTransitionFeature mOfflineTransitionFeature;
    private final XrayActorSearchManager mActorSearchManager;
    private final CarouselCacheManager mCarouselCacheManager;
    private final XrayClickstreamContext mClickstreamContext;
    private final Config mConfig;
    private final DataConnection mDataConnection;
    private final WatchlistModifier mWatchlistModifier;
    private final XrayPopupMenuFactory mPopupMenuFactory;
    /**
     * Photo size passed only to the cast-details and character-details controllers.
     */
    private final ImageSizeSpec mCardDetailPhotoSizeSpec;
    /**
     * Image size passed only to the grid-style full-cast and full-character controllers.
     */
    private final ImageSizeSpec mImageGridImageSizeSpec;
    private final OnJumpToTimeListener mOnJumpToTimeListener;
    /**
     * Kept whole so that getAsin() is read each time a music or in-scene controller is created,
     * rather than once in this constructor.
     */
    private final MediaPlayerContext mMediaPlayerContext;

    public XrayCardViewControllerCreator(
            final ViewGroup detailsView,
            final Activity activity,
            final XraySicsCacheContext xraySicsCacheContext,
            final DrawableSupplierFactory drawableSupplierFactory,
            final MarketplaceManager marketplaceManager,
            final OfflineTransitionFeature offlineTransitionFeature,
            final XrayActorSearchManager actorSearchManager,
            final CarouselCacheManager carouselCacheManager,
            final XrayClickstreamContext clickstreamContext,
            final Config config,
            final DataConnection dataConnection,
            final WatchlistModifier watchlistModifier,
            final XrayPopupMenuFactory popupMenuFactory,
            final ImageSizeSpec cardDetailPhotoSizeSpec,
            final ImageSizeSpec imageGridImageSizeSpec,
            final OnJumpToTimeListener onJumpToTimeListener,
            final MediaPlayerContext mediaPlayerContext) {
        // Every one of the seventeen arguments goes through Guava's checkNotNull, so a null
        // argument throws NullPointerException here rather than later inside a create method.
        mDetailsView = checkNotNull(detailsView);
        mActivity = checkNotNull(activity);
        mXraySicsCacheContext = checkNotNull(xraySicsCacheContext);
        mDrawableSupplierFactory = checkNotNull(drawableSupplierFactory);
        mMarketplaceManager = checkNotNull(marketplaceManager);
        mOfflineTransitionFeature = checkNotNull(offlineTransitionFeature);
        mActorSearchManager = checkNotNull(actorSearchManager);
        mCarouselCacheManager = checkNotNull(carouselCacheManager);
        mClickstreamContext = checkNotNull(clickstreamContext);
        mConfig = checkNotNull(config);
        mDataConnection = checkNotNull(dataConnection);
        mWatchlistModifier = checkNotNull(watchlistModifier);
        mPopupMenuFactory = checkNotNull(popupMenuFactory);
        mCardDetailPhotoSizeSpec = checkNotNull(cardDetailPhotoSizeSpec);
        mImageGridImageSizeSpec = checkNotNull(imageGridImageSizeSpec);
        mOnJumpToTimeListener = checkNotNull(onJumpToTimeListener);
        mMediaPlayerContext = checkNotNull(mediaPlayerContext);
    }

    public XrayFullDetailsViewController createXrayFullDetailsViewController() {
        // This card gets only the Activity, its view and the parent, with no further
        // initialization step.
        final XrayFullDetailsView detailsView = ViewUtils.findViewById(mDetailsView, R.id.XrayFullDetailsView, XrayFullDetailsView.class);
        return new XrayFullDetailsViewController(mActivity, detailsView, mDetailsView);
    }

    public XrayCastDetailsViewController createXrayCastDetailsViewController() {
        final XrayCastDetailsView castDetailsView = ViewUtils.findViewById(mDetailsView, R.id.XrayCastDetailsView, XrayCastDetailsView.class);
        final XrayCastDetailsViewController xrayCastDetailsViewController = new XrayCastDetailsViewController(mActivity, castDetailsView, mDetailsView);
        // The cast-details card takes the widest set of dependencies, ten in all, including
        // search, watchlist and popup-menu support, and uses the card-detail photo size rather
        // than the grid size.
        xrayCastDetailsViewController.initialize(
                mXraySicsCacheContext,
                mOfflineTransitionFeature,
                mActorSearchManager,
                mCarouselCacheManager,
                mClickstreamContext,
                mConfig,
                mDataConnection,
                mWatchlistModifier,
                mPopupMenuFactory,
                mCardDetailPhotoSizeSpec);
        return xrayCastDetailsViewController;
    }

    public XrayCharacterDetailsViewController createXrayCharacterDetailsViewController() {
        final XrayCharacterDetailsView characterDetailsView = ViewUtils.findViewById(mDetailsView, R.id.XrayCharacterDetailsView, XrayCharacterDetailsView.class);
        final XrayCharacterDetailsViewController xrayCharacterDetailsViewController = new XrayCharacterDetailsViewController(mActivity, characterDetailsView, mDetailsView);
        // The character card gets a subset of the cast card's dependencies: the cache context,
        // clickstream context and card-detail photo size.
        xrayCharacterDetailsViewController.initialize(
                mXraySicsCacheContext,
                mClickstreamContext,
                mCardDetailPhotoSizeSpec);
        return xrayCharacterDetailsViewController;
    }

    public XrayFullCastViewController createXrayFullCastViewController() {
        final XrayFullCastView fullCastView = ViewUtils.findViewById(mDetailsView, R.id.XrayFullCastView, XrayFullCastView.class);
        final XrayFullCastViewController xrayFullCastViewController = new XrayFullCastViewController(mActivity, fullCastView, mDetailsView);
        // Uses the drawable factory and the grid image size, the same four arguments as the
        // full-character controller below.
        xrayFullCastViewController.initialize(mXraySicsCacheContext, mClickstreamContext, mDrawableSupplierFactory, mImageGridImageSizeSpec);
        return xrayFullCastViewController;
    }

    public XrayFullCharacterViewController createXrayFullCharacterViewController() {
        // The full-character card uses the same view class as the full-cast card,
        // XrayFullCastView, looked up under its own id, XrayFullCharacterView.
        final XrayFullCastView fullCharacterView = ViewUtils.findViewById(mDetailsView, R.id.XrayFullCharacterView, XrayFullCastView.class);
        final XrayFullCharacterViewController xrayFullCharacterViewController = new XrayFullCharacterViewController(mActivity, fullCharacterView, mDetailsView);
        xrayFullCharacterViewController.initialize(mXraySicsCacheContext, mClickstreamContext, mDrawableSupplierFactory, mImageGridImageSizeSpec);
        return xrayFullCharacterViewController;
    }

    public XrayFullFactViewController createXrayFullFactViewController() {
        final XrayFullFactView fullFactView = ViewUtils.findViewById(mDetailsView, R.id.XrayFullFactView, XrayFullFactView.class);
        // Unlike the cast controllers, this one takes the cache context and drawable factory
        // through its constructor, so initialize receives only the clickstream context and the
        // jump-to-time listener.
        final XrayFullFactViewController xrayFullFactViewController = new XrayFullFactViewController(mActivity, mXraySicsCacheContext, fullFactView, mDetailsView, mDrawableSupplierFactory);
        xrayFullFactViewController.initialize(mClickstreamContext, mOnJumpToTimeListener);
        return xrayFullFactViewController;
    }

    public XrayFullMusicViewController createXrayFullMusicViewController() {
        final XrayFullMusicView fullMusicView = ViewUtils.findViewById(mDetailsView, R.id.XrayFullMusicView, XrayFullMusicView.class);
        // The media player's ASIN is fetched at this moment and passed in as a constructor
        // argument.
        final XrayFullMusicViewController xrayFullMusicViewController = new XrayFullMusicViewController(
                mActivity,
                mXraySicsCacheContext,
                fullMusicView,
                mDetailsView,
                mDrawableSupplierFactory,
                mMarketplaceManager,
                mMediaPlayerContext.getAsin());
        // Also receives the data connection, which the fact and scene controllers do not get.
        xrayFullMusicViewController.initialize(mClickstreamContext, mOnJumpToTimeListener, mDataConnection);
        return xrayFullMusicViewController;
    }

    public XrayFullSceneViewController createXrayFullSceneViewController() {
        // The view is held in a local named for chapter navigation, but it is looked up and typed
        // as XrayFullSceneView.
        final XrayFullSceneView chapterNavigationView = ViewUtils.findViewById(mDetailsView, R.id.XrayFullSceneView, XrayFullSceneView.class);
        // Follows the same split as the fact controller: cache context and drawable factory go in
        // through the constructor, and clickstream context and jump-to-time listener go through
        // initialize.
        final XrayFullSceneViewController fullSceneViewController = new XrayFullSceneViewController(mActivity, mXraySicsCacheContext, chapterNavigationView, mDetailsView, mDrawableSupplierFactory);
        fullSceneViewController.initialize(mClickstreamContext, mOnJumpToTimeListener);
        return fullSceneViewController;
    }

    public XrayInSceneViewController createXrayInSceneViewController() {
        final XrayInSceneView inSceneView = ViewUtils.findViewById(mDetailsView, R.id.XrayInSceneView, XrayInSceneView.class);
        // Every dependency, including the clickstream context, marketplace manager and current
        // ASIN, goes through the constructor, so no initialize call follows.
        final XrayInSceneViewController xrayInSceneViewController = new XrayInSceneViewController(
                mActivity,
                mXraySicsCacheContext,
                inSceneView,
                mDetailsView,
                mClickstreamContext,
                mMarketplaceManager,
                mDrawableSupplierFactory,
                mMediaPlayerContext.getAsin());
        return xrayInSceneViewController;
    }
}
