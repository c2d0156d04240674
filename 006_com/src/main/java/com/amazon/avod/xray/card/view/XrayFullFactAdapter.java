package com.amazon.avod.xray.card.view;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.graphics.DrawableLoader;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.card.controller.slidingwindow.ImageLoadtimeTrackingAdapter;
import com.amazon.avod.xray.card.view.util.XrayFullFactRefMarkers;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;
import com.amazon.avod.xray.model.XrayActorViewModel;
import com.amazon.avod.xray.model.XrayFactViewModel;
import com.amazon.avod.xray.model.XrayImageViewModel;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer for {@link XrayFullFactView} item list.
 */
public class XrayFullFactAdapter extends ArrayAdapter<XrayFactViewModel> implements ImageLoadtimeTrackingAdapter {
    /**
     * Handles loading images. Must not be null during rendering.
     */
    private DrawableLoader mDrawableLoader;

    /**
     * This button takes a user directly to a scene in the video. Must not be null during rendering.
     */
    private OnJumpToTimeListener mOnJumpToTimeListener;
    
    /**
     * @see {@link #initialize(PageInfoSource, DrawableLoader, XrayDetailCardLauncher.OnSelectXrayElementListener, OnJumpToTimeListener, XrayFullFactRefMarkers)} 
     */
    private PageInfoSource mPageInfoSource;

    /**
     * Handles clicks for actor photo. Must not be null during rendering.
     */
    private XrayDetailCardLauncher.OnSelectXrayElementListener mOnSelectXrayElementListener;

    /**
     * Handles refmarker creation for action elements in the card. Must not be null during rendering.
     */
    private XrayFullFactRefMarkers mRefMarkers;

    /**
     * Inflates layouts. Must not be null.
     */
    private final ProfiledLayoutInflater mInflater;

    /**
     * Vends place holder images. Must not be null.
     */
    private final PlaceholderImageCache mPlaceholderImageCache;

    /**
     * Maximum number of actor views a fact can show
     */
    private final int mRelatedActorsMaxCount;

    /**
     * Creates a new adapter.
     * @param context Context used to create the adapter. Must not be null.
     */
    public XrayFullFactAdapter(final Context context) {
        // Uses the shared placeholder cache. The constructor below lets tests supply their own
        // inflater and cache.
        this(context, ProfiledLayoutInflater.from(context), PlaceholderImageCache.getInstance());
    }

    @VisibleForTesting
    XrayFullFactAdapter(final Context context, final ProfiledLayoutInflater inflater, final PlaceholderImageCache placeholderImageCache) {
        // The resource id 0 is never used for inflation, because getView is overridden and
        // inflates its own tile layout.
        super(context, 0);
        mInflater = inflater;
        mPlaceholderImageCache = placeholderImageCache;
        final Resources res = context.getResources();
        // This comes from the same resource as the tile's slot count, so every row has exactly
        // this many actor slots. It is also the stride for each slot's unique image index.
        mRelatedActorsMaxCount = res.getInteger(R.integer.xray_full_fact_number_related_actors);
    }

    /**
     * Initialize the adapter.
     */
    public void initialize(@Nonnull final PageInfoSource pageInfoSource,
            @Nonnull final DrawableLoader drawableLoader,
            @Nonnull final XrayDetailCardLauncher.OnSelectXrayElementListener onSelectXrayElementListener,
            @Nonnull final OnJumpToTimeListener onJumpToTimeListener,
            @Nonnull final XrayFullFactRefMarkers refMarkers) {
        // Must run before the first getView or any image tracker call. Those paths dereference
        // these fields, and a new tile's initialize rejects null values.
        mPageInfoSource = Preconditions.checkNotNull(pageInfoSource, "null pageInfoSource");
        mDrawableLoader = Preconditions.checkNotNull(drawableLoader, "null drawableLoader");
        mOnSelectXrayElementListener = Preconditions.checkNotNull(onSelectXrayElementListener, "null elementListener");
        mOnJumpToTimeListener = Preconditions.checkNotNull(onJumpToTimeListener, "null onJumpToTimeListener");
        mRefMarkers = Preconditions.checkNotNull(refMarkers, "null refMarkers");
    }

    @Override
    public void setLoadListener(final LoadEventListener listener) {
        // Like the other tracker calls below, this throws if initialize has not been called yet.
        mDrawableLoader.setLoadListener(listener);
    }

    @Override
    public void lockInImageTracker() {
        mDrawableLoader.lockInViews();
    }

    @Override
    public int getNumberOfImagesTracked() {
        return mDrawableLoader.getNumberOfImagesTracked();
    }

    @Override
    public void resetLoading() {
        mDrawableLoader.resetLoading();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        /* Inflate layout or reuse passed in view object */
        final XrayFullFactTileView view;
        // Only tiles of this type are reused, and reused tiles keep the listeners they were given
        // when first inflated. Calling initialize again does not reach tiles that already exist.
        if (convertView instanceof XrayFullFactTileView) {
            view = (XrayFullFactTileView) convertView;
        } else {
            view = (XrayFullFactTileView) mInflater.inflate(R.layout.xray_full_fact_tile_view, null);
            // Only fresh tiles are initialized. A tile's setModel fails unless initialize ran
            // first.
            view.initialize(mPageInfoSource, mOnJumpToTimeListener);
        }

        /* Update view model to display like this row */
        final XrayFactViewModel model = getItem(position);
        // The model must be set before the refmarkers and actor slots are updated, because
        // setModel checks that the tile is initialized.
        view.setModel(model);

        // setup refmarker for the jumpTo button.
        view.setRefMarkerForJumpToScene(mRefMarkers.getJumpToScenePrefix() + String.valueOf(position));

        // setup refmarker for related actor views.
        updateRelatedActorViews(position, view.getRelatedActorViews(), model.getActors());

        // The returned tile now carries this row's model, refmarkers and actor images.
        return view;
    }

    /**
     * Updates the ImageView for each potential related actor.
     */
    private void updateRelatedActorViews(final int position, @Nonnull final List<BadgeableCoverView> imageViews, @Nonnull final List<XrayActorViewModel> actorModels) {
        // Loops over the slots rather than the actors. Extra actors are not shown, and slots
        // without an actor get null and are hidden.
        for (int i = 0; i < imageViews.size(); ++i) {
            final BadgeableCoverView imageView = imageViews.get(i);
            final XrayActorViewModel actorModel = i < actorModels.size() ? actorModels.get(i) : null;
            // refmarker is a combination of position and sub position.
            final String refMarker = mRefMarkers.getActorLinksPrefix() + String.valueOf(position) + "_" + String.valueOf(i);
            // The index is unique across rows because the slot count equals the stride. For
            // example, with 3 slots, row 2 slot 1 gets 3*2+1 = 7.
            updateRelatedActorView(imageView, actorModel, refMarker, mRelatedActorsMaxCount * position + i);
        }
    }

    /**
     * Updates the ImageView for a potential related actor.
     */
    private void updateRelatedActorView(@Nonnull final BadgeableCoverView imageView, @Nullable final XrayActorViewModel actorModel, @Nonnull final String refMarker, final int uniqueIndex) {
        // Every slot is first registered with no file under its index, even if it will be hidden.
        // Only slots whose actor has a URL identifier are registered again with a file below.
        mDrawableLoader.register(imageView, null, uniqueIndex);
        if (actorModel == null) {
            // GONE also removes the empty slot from the row's layout, not just its image.
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            AccessibilityUtils.setDescription(imageView, actorModel.getActor().getName());

            // Captured at bind time so the click listener opens this actor, even after the view is
            // rebound.
            final XraySelection selection = actorModel.getSelection();
            // refmarker is a combination for an actor.
            RefMarkerUtils.setRefMarker(imageView, refMarker);

            // A new listener replaces the one a recycled view held for its previous row.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressClickstreamReason("Duplicate. Logged as pageHit at target page.")
                public void onClick(final View view) {
                    // The refmarker is read from the view at click time, so it matches the most
                    // recent bind.
                    mOnSelectXrayElementListener.onSelected(selection, RefMarkerUtils.getRefMarker(imageView));
                }
            });

            final IFileIdentifier id = actorModel.getUrlIdentifier();
            // Without a URL identifier, no image is requested and the slot shows only the
            // placeholder.
            if (id == null) {
                imageView.setCoverDrawable(getPlaceholder(actorModel));
                adjustImageView(imageView, actorModel);
            } else {
                // The placeholder is drawn only when register reports that the image is not
                // already loaded, so a loaded image is not covered up.
                final boolean isLoaded = mDrawableLoader.register(imageView, id, uniqueIndex);
                if (!isLoaded) {
                    imageView.setCoverDrawable(getPlaceholder(actorModel));
                }
                adjustImageView(imageView, actorModel);
            }
        }
    }

    /**
     * Sizes an image view from the model's desired size when the layout gives it no height.
     */
    private void adjustImageView(@Nonnull final BadgeableCoverView imageView, @Nonnull final XrayImageViewModel imageModel) {
        // If the view measures to zero height, size it from the model's desired size.
        imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Views that already measure to a non-zero height keep their own layout params.
        if (imageView.getMeasuredHeight() == 0) {
            final ViewGroup.LayoutParams coverImageParams = imageView.getLayoutParams();
            final ImageSizeSpec sizeSpec = imageModel.getDesiredSize();
            coverImageParams.width = sizeSpec.getWidth();
            coverImageParams.height = sizeSpec.getHeight();
        }
    }

    /**
     * The placeholder is taken from the shared cache, keyed by the model's placeholder resource
     * and desired size.
     */
    private Drawable getPlaceholder(@Nonnull final XrayImageViewModel imageModel) {
        return mPlaceholderImageCache.getPlaceholderDrawable(imageModel.getPlaceholderResourceId(), imageModel.getDesiredSize());
    }
}
