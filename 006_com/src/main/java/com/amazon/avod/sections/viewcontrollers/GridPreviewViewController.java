/*
 * Shows the first four titles of a collection as cover art tiles under a header, loading images
 * through an image cache that holds one image per tile. The superclass constructor inflates the
 * view through createView, so this constructor can look up the header and the four tiles right
 * away. start copies the model's cover art data into a local list, and updateUIToCurrentData maps
 * that list onto the tiles in order, filling or clearing each one and showing or hiding the whole
 * view. Each tile stores a holder in its tag with the file id it currently shows; setCoverView,
 * clearCoverView and the availability listener read it to evict old images and to place images
 * that arrive late. stop evicts cached images to disk level, and finish destroys the image
 * supplier.
 */
package com.amazon.avod.sections.viewcontrollers;

import amazon.widget.BadgeableCoverView;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.controller.CollectionHeaderViewController;
import com.amazon.avod.client.views.ATVBadgeableCoverView;
import com.amazon.avod.client.views.badges.util.BadgeableCoverViewUtils;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.SicsObserverActions;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.errorhandlers.SicsErrorHandler;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.supplier.SimpleDrawableSupplier;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.sections.collections.DataStatusListener;
import com.amazon.avod.sections.collections.TitleCollectionModel;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Controller for custom grid of titles, which will show a maximum number of 4 cover arts or as many cover arts the
 * provided collection includes if less than 4 are provided.
 */
@NotThreadSafe
public class GridPreviewViewController extends TitleCollectionViewController {
    /**
     * Passed as the last argument to createSimpleSupplier when the drawable supplier is built.
     */
    private static final boolean USE_BLACK_CURTAIN = true;

    /**
     * CollectionHeaderViewController for this activity.
     */
    private final CollectionHeaderViewController mHeaderController;

    /**
     * Linked list of all Data Items currently attached.
     */
    private final List<CoverArtTitleModel> mCurrentData = Lists.newLinkedList();

    /**
     * The cover art views of the grid, collected from the layout.
     */
    private final ImmutableList<BadgeableCoverView> mCoverViews;

    /**
     * Computed once in the constructor; setCoverView picks one of the two for each title, and
     * their larger width and height set the cache's maximum image size.
     */
    private final ImageSizeSpec mMovieSizeSpec;
    private final ImageSizeSpec mTvSizeSpec;

    /** Handle to the Drawable loading service. */
    private final SimpleDrawableSupplier mDrawableSupplier;

    /**
     * Takes an injected AspectRatioCache, while the public constructor passes the shared instance.
     * mActivity, mViewModel and getView() are already set here because the superclass constructor
     * assigns them and calls createView before this body runs.
     */
    @VisibleForTesting
    GridPreviewViewController(@Nonnull final BaseActivity activity,
                              @Nonnull final ClickListenerFactory clickListenerFactory,
                              @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                              @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
                              @Nonnull final TitleCollectionModel viewModel,
                              @Nonnull final AspectRatioCache aspectRatioCache,
                              @Nonnull final Optional<DataStatusListener> dataStatusListener) {
        super(activity, clickListenerFactory, offlineTransitionFeature, viewModel, dataStatusListener);
        Preconditions.checkNotNull(drawableSupplierFactory, "DrawableSupplierFactory");
        Preconditions.checkNotNull(aspectRatioCache, "AspectRatioCache");

        // The aspect ratios come from the loading placeholder drawables, so real cover art is
        // sized in the same proportions as the placeholder it replaces.
        final float movieAspectRatio = aspectRatioCache.getAspectRatio(mActivity.getResources(), R.drawable.loading_movie);
        final float tvAspectRatio = aspectRatioCache.getAspectRatio(mActivity.getResources(), R.drawable.loading_tv);

        final int imageWidth = mActivity.getResources()
                .getDimensionPixelSize(R.dimen.avod_right_panel_image_width);
        final int paddingAdjustment = mActivity.getResources()
                .getDimensionPixelSize(R.dimen.avod_spacing_xsmall) * 2;
        // The small spacing is subtracted twice from the panel width. For example, a 200px panel
        // with 4px spacing gives 192px.
        final int adjustedImageWidth = imageWidth - paddingAdjustment;

        // Both specs share the same width and differ only in height, which follows from each
        // aspect ratio.
        mMovieSizeSpec = ImageSizeCalculator.calculateForFixedWidth(adjustedImageWidth, movieAspectRatio);
        mTvSizeSpec = ImageSizeCalculator.calculateForFixedWidth(adjustedImageWidth, tvAspectRatio);

        /* Setup the collection header controller and populate the fields */
        final View headerView = ViewUtils.findViewById(getView(), R.id.CollectionHeader, View.class);
        mHeaderController = new CollectionHeaderViewController(headerView);
        mHeaderController.setTitle(mViewModel.getHeaderText());
        mHeaderController.setSubtitle(mViewModel.getSubheaderText());
        /*
         * Do not display the "View All" button
         */
        mHeaderController.setViewAll("");
        // The ref marker is also set to an empty string, together with the empty View All text.
        mHeaderController.setRefMarker("");

        /*
         * Collect all the coverart views from the layout
         */
        mCoverViews = ImmutableList.of(
                getCoverView(R.id.CollectionCoverArt1),
                getCoverView(R.id.CollectionCoverArt2),
                getCoverView(R.id.CollectionCoverArt3),
                getCoverView(R.id.CollectionCoverArt4)
        );

        // Every tile gets gesture detection. Only tiles that are ATVBadgeableCoverView instances
        // also get a pressed state.
        for (int i = 0; i < mCoverViews.size(); i++) {
            final BadgeableCoverView coverView = mCoverViews.get(i);
            BadgeableCoverViewUtils.enableGestureDetection(coverView);
            if (coverView instanceof ATVBadgeableCoverView) {
                ((ATVBadgeableCoverView) coverView).setPressedEnabled(true);
            }
        }

        /*
         * The cache holds one image per cover view.
         * We use the maximum width and height so we don't have to resize the cache.
         */
        final int cacheSize = mCoverViews.size();
        // The larger dimensions are used so that the cache can hold either a movie image or a TV
        // image in any slot.
        final int maxWidth = Math.max(mMovieSizeSpec.getWidth(), mTvSizeSpec.getWidth());
        final int maxHeight = Math.max(mMovieSizeSpec.getHeight(), mTvSizeSpec.getHeight());

        final SicsErrorHandler.Factory sicsErrorHandlerFactory = SicsObserverActions.createSicsErrorHandlerFactory();
        // Four slots, one per tile, with a cache name built from the header text. Hidden images
        // are evicted to disk, and destroyed images are evicted back to network.
        final SicsCacheConfig cacheConfig = SicsCacheConfig
                .newBuilder()
                .setCacheName("CollectionCache_" + mViewModel.getHeaderText())
                .setAvailableCacheSize(cacheSize)
                .setMaxImageWidth(maxWidth)
                .setMaxImageHeight(maxHeight)
                .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                .setDestroyEvictionLevel(EvictionLevel.EVICT_TO_NETWORK)
                .setThreadingModel(mActivity.getSicsThreadingModel())
                .setErrorHandlerFactory(sicsErrorHandlerFactory)
                .build();

        // The supplier is owned by this controller. stop evicts from it, finish destroys it, and
        // the tile helpers evict individual file ids.
        mDrawableSupplier = drawableSupplierFactory.createSimpleSupplier(mActivity, cacheConfig, USE_BLACK_CURTAIN);

        // The view starts hidden. Only updateUIToCurrentData makes it visible, and only when there
        // is data.
        getView().setVisibility(View.GONE);
    }

    /**
     * Convenience constructor that uses the shared AspectRatioCache instance.
     */
    public GridPreviewViewController(@Nonnull final BaseActivity activity,
                                     @Nonnull final ClickListenerFactory clickListenerFactory,
                                     @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                     @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
                                     @Nonnull final TitleCollectionModel viewModel,
                                     @Nonnull final Optional<DataStatusListener> dataStatusListener) {
        this(activity,
                clickListenerFactory,
                drawableSupplierFactory,
                offlineTransitionFeature,
                viewModel,
                AspectRatioCache.getInstance(),
                dataStatusListener);
    }

    @Override
    protected View createView() {
        // Runs inside the superclass constructor, before this class's fields are assigned, so it
        // may use only mActivity, which the superclass sets first. The view is inflated with no
        // parent.
        return ProfiledLayoutInflater.from(mActivity).inflate(R.layout.collection_section_view, null);
    }

    /**
     * Finds the tile's container by id, then the BadgeableCoverView with id Image inside that
     * container.
     */
    private BadgeableCoverView getCoverView(final int coverArtId) {
        final View coverViewRoot = ViewUtils.findViewById(getView(), coverArtId, View.class);
        return ViewUtils.findViewById(coverViewRoot, R.id.Image, BadgeableCoverView.class);
    }

    /**
     * Start the grid by copying the model's data into the local backend.
     */
    @Override
    public void start() {
        // Replaces the local list with the model's current data each time it is called, so calling
        // it again refreshes the grid from the model.
        populateData(mViewModel.getCoverArtData());
    }

    @Override
    public void stop() {
        // Pushes every cached image down to disk level. The tile holders keep their file ids, so
        // the availability listener can still match images that are loaded again.
        mDrawableSupplier.evictAll(EvictionLevel.EVICT_TO_DISK);
    }

    @Override
    public void finish() {
        // Destroys the supplier created in the constructor; the tile holders are not reset here.
        mDrawableSupplier.destroy();
    }

    /**
     * Populates the grid with the provided data.
     *
     * @param data The data that is used to populate the grid. If empty, the grid is hidden.
     */
    private void populateData(final ImmutableList<CoverArtTitleModel> data) {
        // Clearing before adding makes the local list an exact copy of the given data, with no
        // entries left over from an earlier call.
        mCurrentData.clear();
        mCurrentData.addAll(data);
        updateUIToCurrentData();
    }

    @Override
    protected void removeTitle(@Nonnull final CoverArtViewModel viewModel) {
        // List.remove(Object) matches by equals and removes only the first match. If the title is
        // absent, nothing is removed, but the grid is still redrawn.
        mCurrentData.remove(viewModel.getTitleModel());
        updateUIToCurrentData();
    }

    private void updateUIToCurrentData() {
        // With no data, all four tiles are cleared (which evicts their images), listeners get
        // EMPTY, and the whole section is hidden.
        if (mCurrentData.isEmpty()) {
            for (final BadgeableCoverView coverView : mCoverViews) {
                clearCoverView(coverView);
            }
            onDataStatusChange(DataStatusListener.Status.EMPTY);
            getView().setVisibility(View.GONE);
        } else {
            // Titles fill the tiles in list order. With 6 titles, only the first four are shown;
            // with 2 titles, tiles 3 and 4 are cleared. After a removal the later titles move
            // forward, so removing the 2nd of 6 titles brings the 5th into the last tile.
            final Iterator<CoverArtTitleModel> dataIterator = mCurrentData.iterator();
            for (final BadgeableCoverView coverView : mCoverViews) {
                if (dataIterator.hasNext()) {
                    setCoverView(coverView, new CoverArtViewModel(dataIterator.next()));
                } else {
                    clearCoverView(coverView);
                }
            }
            // POPULATED is sent on every non-empty update, including each redraw after a removal.
            onDataStatusChange(DataStatusListener.Status.POPULATED);
            getView().setVisibility(View.VISIBLE);
        }
    }

    private void setCoverView(@Nonnull final BadgeableCoverView coverView, @Nonnull final CoverArtViewModel viewModel) {
        final ContentType contentType = viewModel.getTitleModel().getContentType();
        final boolean isMovie = ContentType.isMovie(contentType);
        // This local shadows the field of the same name. It holds the movie spec for movies and
        // the TV spec for every other content type.
        final ImageSizeSpec mMovieSizeSpec;
        if (isMovie) {
            mMovieSizeSpec = this.mMovieSizeSpec;
        } else {
            mMovieSizeSpec = mTvSizeSpec;
        }
        BadgeableCoverViewUtils.updateCoverViewToSize(coverView, mMovieSizeSpec);
        // The size is stored on the view model at scale 1.0 because showPlaceholder later reads it
        // from viewModel.getImageSize().
        viewModel.setSize(mMovieSizeSpec, 1.0f);

        final CoverViewTileHolder tileHolder = getViewHolder(coverView);
        final IFileIdentifier oldFileId = tileHolder.getFileId();
        final IFileIdentifier newFileId = viewModel.getUrlIdentifier();
        // The old image is evicted only when the tile switches to a different file, so a tile
        // redrawn with the same title keeps its cached image.
        if (oldFileId != null && !oldFileId.equals(newFileId)) {
            mDrawableSupplier.evict(oldFileId);
        }
        tileHolder.setFileId(newFileId);
        mDrawableSupplier.loadToMemory(newFileId);

        // If get returns no drawable, configureCoverView shows a placeholder.
        // mOnDrawableAvailableListener later swaps in the image, but only if the tile still holds
        // this file id.
        final Drawable cover = mDrawableSupplier.get(viewModel, mOnDrawableAvailableListener);
        configureCoverView(coverView, viewModel, cover);

        coverView.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes setCoverView. It evicts the tile's image, resets the holder so late images no longer
     * match, removes the click listeners and drawable, and hides the tile.
     */
    private void clearCoverView(@Nonnull final BadgeableCoverView coverView) {
        final CoverViewTileHolder tileHolder = getViewHolder(coverView);
        if (tileHolder.getFileId() != null) {
            mDrawableSupplier.evict(tileHolder.getFileId());
        }
        tileHolder.setFileId(null);

        BadgeableCoverViewUtils.removePlaceholderTextBadge(coverView);
        coverView.setOnClickListener(null);
        coverView.setOnLongClickListener(null);
        coverView.setCoverDrawable(null);
        coverView.setVisibility(View.GONE);
    }

    /**
     * Creates the holder on first use and stores it in the view's tag under R.id.viewHolder. After
     * that, the same holder is returned for that view.
     */
    private static CoverViewTileHolder getViewHolder(@Nonnull final BadgeableCoverView coverView) {
        CoverViewTileHolder holder = (CoverViewTileHolder) coverView.getTag(R.id.viewHolder);
        if (holder == null) {
            holder = new CoverViewTileHolder();
            coverView.setTag(R.id.viewHolder, holder);
        }
        return holder;
    }

    /**
     * Checks all four tiles, so an image shared by two tiles fills both. Images for tiles that
     * have since moved to another file, or were cleared, are ignored.
     */
    private final DrawableAvailabilityListener mOnDrawableAvailableListener = new DrawableAvailabilityListener() {
        @Override
        public void onDrawableAvailable(final IFileIdentifier id, final Drawable image) {
            /*
             * If the drawable that's now available has the same FileIdentifier as the tile, we can replace the
             * placeholder.
             */
            for (final BadgeableCoverView coverView : mCoverViews) {
                final CoverViewTileHolder tileHolder = getViewHolder(coverView);
                // Called on the incoming id rather than the holder's, because a cleared tile's
                // holder holds null; equals then returns false instead of throwing.
                if (id.equals(tileHolder.getFileId())) {
                    BadgeableCoverViewUtils.removePlaceholderTextBadge(coverView);
                    coverView.setCoverDrawable(image);
                }
            }
        }
    };

    /**
     * Stored in the coverView's tag field; holds the {@link com.amazon.sics.IFileIdentifier} of the image
     * currently shown by the cover view.
     */
    private static final class CoverViewTileHolder {
        /** The current FileIdentifier for the preview item, or null, if empty. */
        private IFileIdentifier mFileId;

        public void setFileId(@Nullable final IFileIdentifier fileId) {
            mFileId = fileId;
        }

        @Nullable
        public IFileIdentifier getFileId() {
            return mFileId;
        }

    }
}
