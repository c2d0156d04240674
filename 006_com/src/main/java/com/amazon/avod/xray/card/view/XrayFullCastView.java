package com.amazon.avod.xray.card.view;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.amazon.avod.R;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.supplier.DrawableSupplier;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.widget.GridViewWithMaxScrollSpeed;
import com.amazon.avod.xray.XrayConfig;
import com.amazon.avod.xray.model.XrayImageViewModel;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Full Cast view.
 */
public class XrayFullCastView extends LinearLayout {
    private final GridViewWithMaxScrollSpeed mCastGridView;

    //Setup listener to track when the drawable is available for display.
    private final DrawableAvailabilityListener mDrawableAvailabilityListener = new DrawableAvailabilityListener() {
        @Override
        public void onDrawableAvailable(final IFileIdentifier identifier, final Drawable image) {
            // No op: a drawable that arrives later is not used for the transition.
        }
    };

    /**
     * TransitionDrawable takes an int duration, so the configured long is narrowed here and must
     * fit in an int.
     */
    private final int mXrayImageTransitionDurationMillis;
    private final PlaceholderImageCache mPlaceholderImageCache;
    private final XrayConfig mXrayConfig;
    private final ColorFilter mAltScreenFilter;
    private ListAdapter mAdapter;
    private DrawableSupplier mDrawableSupplier;

    /**
     * Construct an instance from a layout inflater.
     * @param context Context to attach to
     */
    public XrayFullCastView(final Context context, final AttributeSet attrs) {
        this(context, PlaceholderImageCache.getInstance(), attrs, XrayConfig.getInstance());
    }

    @VisibleForTesting
    XrayFullCastView(@Nonnull final Context context,
                     @Nonnull final PlaceholderImageCache placeholderCache,
                     final AttributeSet attrs,
                     final XrayConfig xrayConfig) {
        super(Preconditions.checkNotNull(context), attrs);
        mPlaceholderImageCache = Preconditions.checkNotNull(placeholderCache);
        mXrayConfig = xrayConfig;
        mXrayImageTransitionDurationMillis = (int) mXrayConfig.getXrayImageTransitionDurationMillis();

        LayoutInflater.from(context).inflate(R.layout.xray_full_cast_container, this, true);
        mCastGridView = (GridViewWithMaxScrollSpeed) findViewById(R.id.full_cast_grid);

        // MULTIPLY with a dark grey darkens every pixel; this is used only on the fallback alt
        // image.
        int altScreenColor = getResources().getColor(R.color.avod_dark_carbon_grey);
        this.mAltScreenFilter = new PorterDuffColorFilter(altScreenColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Returns the grid view used to display the cast members.
     *
     * @return the grid view used to display the cast members.
     */
    public GridView getGridView() {
        return mCastGridView;
    }

    /**
     * Set adapter for the grid.
     * @param adapter x-ray image tile adapter with cast members.
     */
    public void setGridAdapter(final ListAdapter adapter) {
        // Kept to map visible grid positions back to their view models during a peek.
        mAdapter = adapter;
        mCastGridView.setAdapter(adapter);
    }

    /**
     * Update the drawable supplier for the view.
     *
     * @param drawableSupplier The supplier to use.
     */
    public void setDrawableSupplier(final DrawableSupplier drawableSupplier) {
        // Must be set before any peek; prepareTransition dereferences it.
        mDrawableSupplier = drawableSupplier;
    }

    /**
     * Refreshes the view to ensure that all of its content is valid after use of the supplier changes.
     */
    public void refreshView() {
        // Makes the grid rebuild and redraw its visible children.
        mCastGridView.invalidateViews();
    }

    public void onPeek(final PeekTiltManager.PeekEventData peekEventData) {
        transitionDrawables(peekEventData);
    }

    private void transitionDrawables(final PeekTiltManager.PeekEventData peekEventData) {

        // The begin metric records the peek direction before any work is done.
        Profiler.trigger((peekEventData.getPeekType() == PeekTiltManager.PeekEventData.PeekType.PEEK_ON) ? PlaybackXrayMetrics.BEGIN_FULL_CAST_VIEW_PEEK_ON
                : PlaybackXrayMetrics.BEGIN_FULL_CAST_VIEW_PEEK_OFF);

        // Transitions start only if at least one visible tile now has a TransitionDrawable.
        boolean peekable = prepareTransition();

        if (peekable) {
            Profiler.trigger(PlaybackXrayMetrics.END_FULL_CAST_VIEW_PEEK_SWAP);
            startTransition(peekEventData);
        }
    }
    
    /** Passes through the visible XrayGridTileViews, combining any available drawables
     * into TransitionDrawables.
     * @return true if any of the items could peek
     */
    private boolean prepareTransition() {
        // The grid only has children for visible rows, so child index = position - first; with
        // first 12, position 14 is child 2.
        final int first = mCastGridView.getFirstVisiblePosition();
        final int last = mCastGridView.getLastVisiblePosition();
        boolean peekable = false;
        for (int position = first; position <= last; position++) {
            // Adapter items must be XrayImageViewModel and grid children XrayGridTileView, or
            // these casts throw.
            final XrayImageViewModel viewModel = (XrayImageViewModel) mAdapter.getItem(position);
            int index = position - first;
            final XrayGridTileView tileview = (XrayGridTileView) mCastGridView.getChildAt(index);
            final BadgeableCoverView view = (BadgeableCoverView) tileview.getImageView();
            final Drawable image = view.getCoverDrawable();
            
            // A tile already holding a TransitionDrawable is reused as is, so later peeks reverse
            // the same drawable instead of rebuilding it.
            if (image == null || !(image instanceof TransitionDrawable)) {
                final IFileIdentifier id = viewModel.getUrlIdentifier();
                final IFileIdentifier relatedId = viewModel.getRelatedUrlIdentifier();
                final Drawable primaryImage = mDrawableSupplier.get(id, mDrawableAvailabilityListener);
                final Drawable relatedImage = mDrawableSupplier.get(relatedId, mDrawableAvailabilityListener);
                Drawable altImage;
                
                if (relatedImage != null) {
                    altImage = relatedImage;
                } else {
                    // Fallback if the secondary image is not available: use a darkened copy
                    // of the primary image.
                    altImage = mDrawableSupplier.get(id, mDrawableAvailabilityListener);
                    if (altImage != null) {
                        altImage.setColorFilter(mAltScreenFilter);
                    }
                }
    
                // Both layers are needed; otherwise the tile is left unchanged and does not peek.
                if (primaryImage != null && altImage != null) {
                    Drawable[] layers = new Drawable[2];
                    // Layer 0 is shown at rest and layer 1 after startTransition.
                    layers[0] = primaryImage;
                    layers[1] = altImage;
                    TransitionDrawable combinedImage = new TransitionDrawable(layers);
                    view.setCoverDrawable(combinedImage);
                    peekable = true;
                    Profiler.incrementCounter("XRAY_FULL_CAST_VIEW_PEEK_CACHE_HIT");
                } else {
                    // A tile lacking either identifier is not counted as a cache miss.
                    if (id != null && relatedId != null) {
                        Profiler.incrementCounter("XRAY_FULL_CAST_VIEW_PEEK_CACHE_MISS");
                    }
                }
            } else {
                peekable = true;
            }
        }
        return peekable;
    }

    /** Starts a transition in the appropriate direction, given the {@link PeekTiltManager.PeekEventData}.
    */
    private void startTransition(final PeekTiltManager.PeekEventData peekEventData) {
        final int first = mCastGridView.getFirstVisiblePosition();
        final int last = mCastGridView.getLastVisiblePosition();
        for(int position = first; position <= last; position++) {
            final int index = position - first;
            final XrayGridTileView tileview = (XrayGridTileView) mCastGridView.getChildAt(index);
            final BadgeableCoverView view = tileview.getImageView();
            final Drawable image = view.getCoverDrawable();
            
            // Tiles without a TransitionDrawable are skipped here, including their text peek, so a
            // tile's image and labels stay in step.
            if (image != null && (image instanceof TransitionDrawable)) {
                final TransitionDrawable trans = (TransitionDrawable) image;
                // Fade out the first layer while the second fades in.
                trans.setCrossFadeEnabled(true);
                if (peekEventData.getPeekType() == PeekTiltManager.PeekEventData.PeekType.PEEK_ON) {
                    // startTransition moves toward layer 1 (the alt image); reverseTransition goes
                    // back to layer 0.
                    trans.startTransition(mXrayImageTransitionDurationMillis);
                } else {
                    trans.reverseTransition(mXrayImageTransitionDurationMillis);
                }
    
                // Only tiles that listen for peeks also swap their text labels.
                if (tileview instanceof PeekTiltManager.OnPeekListener) {
                    ((PeekTiltManager.OnPeekListener) tileview).onPeek(peekEventData);
                }
            }
        }
    }

    /**
     * Set the listener that will be called when a user clicks on the image.
     *
     * @param listener Listener to notify when images are selected
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        mCastGridView.setOnItemClickListener(listener);
    }

    /** Overriden to help comply with focus requirements.
     */
    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Only on becoming visible; hiding leaves focus alone.
        if (visibility == View.VISIBLE) {
            // Give focus to the grid view when the window becomes visible.
            this.mCastGridView.requestFocus();
        }
    }
}
