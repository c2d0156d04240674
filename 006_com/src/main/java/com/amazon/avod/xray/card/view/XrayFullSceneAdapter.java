/*
 * Feeds X-Ray scene view models into a list as recycled scene tiles, and loads each tile's cover
 * image through a swappable image-tracking strategy. Setup order matters. initialize supplies the
 * page info, jump listener and ref markers used whenever a fresh tile is inflated. setLoadListener
 * must come before registerDrawableLoading, which wires a DrawableLoader into the delegate. Until
 * that switch the delegate is a no-op that tracks no images and reports that it cannot load, so
 * getView throws for any scene that has an image. Tracking calls from the
 * ImageLoadtimeTrackingAdapter interface pass through the delegate to whichever strategy is
 * active.
 */
package com.amazon.avod.xray.card.view;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.graphics.DrawableLoader;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.xray.card.controller.slidingwindow.ImageLoadtimeTrackingAdapter;
import com.amazon.avod.xray.card.view.util.XrayFullSceneRefMarkers;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;
import com.amazon.avod.xray.model.XraySceneViewModel;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Extension of {@link ArrayAdapter} specifically for managing XrayFullScene content
 */
public class XrayFullSceneAdapter extends ArrayAdapter<XraySceneViewModel>
    implements ImageLoadtimeTrackingAdapter {

    @Nonnull
    private final ProfiledLayoutInflater mInflater;
    /**
     * Created once and never replaced; only its inner strategy changes, so callers keep a stable
     * reference.
     */
    @Nonnull
    private final ImageTrackingAdapterDelegate mDrawableLoadingAdapterDelegate;
    /**
     * Must be set before registerDrawableLoading, which passes it to the loader.
     */
    private LoadEventListener mLoadEventListener;
    private PageInfoSource mPageInfoSource;
    private OnJumpToTimeListener mOnJumpToTimeListener;
    /**
     * Supplies the prefix for each tile's jump ref marker; getView dereferences it, so initialize
     * must run before the list is shown.
     */
    private XrayFullSceneRefMarkers mRefMarkers;

    public XrayFullSceneAdapter(final Context context) {
        this(context, ProfiledLayoutInflater.from(context));
    }

    @VisibleForTesting
    XrayFullSceneAdapter(final Context context, final ProfiledLayoutInflater inflater) {
        // Resource id 0 is passed because getView inflates its own tiles rather than relying on
        // ArrayAdapter's default view.
        super(context, 0);
        mInflater = inflater;
        mDrawableLoadingAdapterDelegate = new ImageTrackingAdapterDelegate();
    }

    /**
     * Values stored here are handed to each newly inflated tile in getView; recycled tiles keep
     * the values they were given when they were inflated.
     */
    public void initialize(final @Nonnull PageInfoSource pageInfoSource,
                           final @Nonnull OnJumpToTimeListener onJumpToTimeListener,
                           final @Nonnull XrayFullSceneRefMarkers refMarkers) {
        mPageInfoSource = Preconditions.checkNotNull(pageInfoSource, "null pageInfoSource");
        mOnJumpToTimeListener = Preconditions.checkNotNull(onJumpToTimeListener, "null onJumpToTimeListener");
        mRefMarkers = Preconditions.checkNotNull(refMarkers, "null refMarkers");
    }

    /**
     * Switches image handling from the no-op strategy to one backed by the given loader; after
     * this, getView can bind scenes that have images.
     */
    public void registerDrawableLoading(final @Nonnull DrawableLoader drawableLoader,
                                        final @Nonnull Drawable placeholderDrawable) {
        // The loader needs the load listener attached before use, so calling this out of order
        // fails fast.
        Preconditions.checkState(mLoadEventListener != null, "Must register the load event listener first.");
        drawableLoader.setLoadListener(mLoadEventListener);
        DrawableLoadingAdapter drawableLoadingAdapter = new DrawableLoadingAdapter(drawableLoader, placeholderDrawable);

        mDrawableLoadingAdapterDelegate.switchToDrawableLoadingAdapter(drawableLoadingAdapter);
    }

    @Override
    public void setLoadListener(@Nonnull final LoadEventListener loadEventListener) {
        mLoadEventListener = Preconditions.checkNotNull(loadEventListener);
    }

    @Override
    public void lockInImageTracker() {
        mDrawableLoadingAdapterDelegate.lockInImageTracker();
    }

    @Override
    public int getNumberOfImagesTracked() {
        return mDrawableLoadingAdapterDelegate.getNumberOfImagesTracked();
    }

    @Override
    public void resetLoading() {
        mDrawableLoadingAdapterDelegate.resetLoading();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        XrayFullSceneTileView sceneView;
        // Any other view type, including null, falls through to inflation, so only tiles built by
        // this adapter are recycled.
        if (convertView instanceof XrayFullSceneTileView) {
            sceneView = (XrayFullSceneTileView) convertView;
        } else {
            sceneView = (XrayFullSceneTileView) mInflater.inflate(R.layout.xray_full_scene_tile_view, null);
            // Only fresh tiles are initialized; a recycled tile already passed initialize when it
            // was first inflated.
            sceneView.initialize(mPageInfoSource, mOnJumpToTimeListener);
        }
        XraySceneViewModel sceneModel = getItem(position);
        sceneView.setModel(sceneModel);
        // Marker is the configured prefix followed by the position, so position 3 gets the prefix
        // plus "3"; it is set after setModel because the tile reads it at click time.
        sceneView.setRefMarkerForJumpToScene(mRefMarkers.getJumpToScenePrefix() +  String.valueOf(position));

        updateSceneImage(sceneView, sceneModel.getSceneImage(), position);

        return sceneView;
    }

    /**
     * uniqueIndex is the list position, so the tracker can tell apart the items one recycled view
     * has shown.
     */
    private void updateSceneImage(@Nonnull final XrayFullSceneTileView sceneView, @Nullable final ImageViewModel sceneImage, final int uniqueIndex) {

        BadgeableCoverView imageView = sceneView.getSceneImageView();
        // Registers the view with no identifier first, so a recycled view is re-registered for the
        // current index even when this scene has no image; under the loader strategy an unloaded
        // result also puts the placeholder in place.
        mDrawableLoadingAdapterDelegate.register(imageView, null, uniqueIndex);
        if (sceneImage == null) {
            imageView.setVisibility(View.GONE);
        } else {
            // Reached only for scenes with an image; this throws unless registerDrawableLoading
            // has already switched the delegate.
            Preconditions.checkState(mDrawableLoadingAdapterDelegate.canLoadDrawables(),
                    "In order to load images, this adapter needs to have been provided with a DrawableLoader. See #setDrawableLoader");
            imageView.setVisibility(View.VISIBLE);

            IFileIdentifier id = sceneImage.getUrlIdentifier();
            // Same view and index as above, now with the real identifier, so the loader binds this
            // image to this position.
            mDrawableLoadingAdapterDelegate.register(imageView, id, uniqueIndex);
            adjustViewDimensionsIfNecessary(imageView, sceneImage.getImageSize());
        }
    }

    /**
     * Only widens, never shrinks. With a layout width of 100 and a spec of 150x200, the params
     * become 150x200, while a width of 200 is left alone. MATCH_PARENT and WRAP_CONTENT are
     * negative constants, so they are always replaced when the spec width is positive.
     */
    private void adjustViewDimensionsIfNecessary(final View imageView, final @Nonnull ImageSizeSpec sizeSpec) {
        final ViewGroup.LayoutParams coverImageParams = imageView.getLayoutParams();
        if (coverImageParams.width < sizeSpec.getWidth()) {
            imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            coverImageParams.width = sizeSpec.getWidth();
            coverImageParams.height = sizeSpec.getHeight();
            DLog.devf("Re-adjusted view dimensions: %s, %s", sizeSpec, coverImageParams);
        }
    }

    /**
     * Image loading behaviour that the adapter delegates to; implemented by a no-op variant
     * and by one backed by a {@link DrawableLoader}.
     */
    @VisibleForTesting static interface ImageTrackingLoadingAdapter {

        /**
         * Register the image view and the identifier of the image to be loaded into it.
         *
         * @param imageView The view to register
         * @param id id of the image to load for the view
         * @param uniqueIndex  An "index" used to differentiate the same view being reused for multiple items
         */
        public void register(final BadgeableCoverView imageView,
                             final @Nullable IFileIdentifier id,
                             final int uniqueIndex);

        /**
         * Forwarded to the loader's lockInViews in the loader strategy.
         */
        void lockInImageTracker();

        void resetLoading();

        /**
         * Count reported for load-time tracking; the no-op strategy always reports zero.
         */
        int getNumberOfImagesTracked();

        /**
         * getView checks this before binding an image; only the loader strategy returns true.
         */
        boolean canLoadDrawables();
    }

    /**
     * Default strategy until a loader is registered: it ignores every call, so list binding works
     * for scenes without images.
     */
    @VisibleForTesting static class NoOpDrawableLoadingAdapter implements ImageTrackingLoadingAdapter {

        @Override public void register(final BadgeableCoverView imageView,
                                       final IFileIdentifier iFileIdentifier,
                                       final int uniqueIndex) { } // NO-OP
        @Override public void lockInImageTracker() { } // NO-OP
        @Override public void resetLoading() { } // NO-OP
        @Override public int getNumberOfImagesTracked() { return 0; }
        @Override public boolean canLoadDrawables() { return false; }
    }

    /**
     * Loader-backed strategy that shows the placeholder on any view the loader reports as not yet
     * loaded.
     */
    @VisibleForTesting static class DrawableLoadingAdapter implements ImageTrackingLoadingAdapter {

        private final DrawableLoader mDrawableLoader;
        private final Drawable mPlaceholderDrawable;

        DrawableLoadingAdapter(final @Nonnull DrawableLoader drawableLoader,
                               final @Nonnull Drawable placeholderDrawable) {
            mDrawableLoader = Preconditions.checkNotNull(drawableLoader);
            mPlaceholderDrawable = placeholderDrawable;
        }

        @Override
        public void register(final BadgeableCoverView imageView,
                             final IFileIdentifier id,
                             final int position) {
            // A false result means no drawable is ready yet, so the placeholder is shown until the
            // loader delivers the image.
            boolean isLoaded = mDrawableLoader.register(imageView, id, position);
            if (!isLoaded) {
                imageView.setCoverDrawable(mPlaceholderDrawable);
            }
        }

        @Override
        public void lockInImageTracker() {
            mDrawableLoader.lockInViews();
        }

        @Override
        public void resetLoading() {
            mDrawableLoader.resetLoading();
        }

        @Override public int getNumberOfImagesTracked() {
            return mDrawableLoader.getNumberOfImagesTracked();
        }

        @Override public boolean canLoadDrawables() {
            return true;
        }
    }

    /**
     * Holds the active strategy and forwards every call to it; it begins as the no-op variant.
     */
    @VisibleForTesting static class ImageTrackingAdapterDelegate implements ImageTrackingLoadingAdapter {

        private ImageTrackingLoadingAdapter mDelegate;

        public ImageTrackingAdapterDelegate() {
            this(new NoOpDrawableLoadingAdapter());
        }

        @VisibleForTesting
        ImageTrackingAdapterDelegate(@Nonnull final ImageTrackingLoadingAdapter initialDelegate) {
            mDelegate = Preconditions.checkNotNull(initialDelegate);
        }

        public void switchToDrawableLoadingAdapter(final @Nonnull DrawableLoadingAdapter drawableLoadingAdapter) {
            // Accepts only the loader strategy and has no way back, so once loading is registered
            // the adapter stays loader-backed.
            mDelegate = Preconditions.checkNotNull(drawableLoadingAdapter);
        }

        @Override
        public void register(final BadgeableCoverView imageView,
                             final IFileIdentifier iFileIdentifier,
                             final int uniqueIndex) {
            mDelegate.register(imageView, iFileIdentifier, uniqueIndex);
        }

        @Override
        public void resetLoading() {
            mDelegate.resetLoading();
        }

        @Override
        public void lockInImageTracker() {
            mDelegate.lockInImageTracker();
        }

        @Override public int getNumberOfImagesTracked() {
            return mDelegate.getNumberOfImagesTracked();
        }

        @Override public boolean canLoadDrawables() {
            return mDelegate.canLoadDrawables();
        }
    }

}
