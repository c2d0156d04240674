/*
 * Turns a list of in-scene view models into pages of a ViewPagerGallery. Each page is a layout
 * taken from a per-type recycler and filled with text, an optional spoiler warning, a cover image
 * and click handlers. ModelItem wraps each model and serves as the pager's page key, with its
 * flags deciding page positions and the entry transform. Incoming lists are matched against the
 * current items by their common prefix: items past the first difference are truncated, or faded,
 * marked, hidden and swept, and the rest are appended. setViewPager must run before doCatchUp,
 * updateTo or page sizing, because it creates the interaction state machine and stores the pager
 * they use.
 */
package com.amazon.avod.xray.card.view;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPagerGallery;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.animation.AnimationEndListener;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.SimpleImagePagerAdapter;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.policy.ViewPagerCachePolicy;
import com.amazon.avod.graphics.supplier.DrawableSupplier;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.IdSetLoadTracker;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.widget.MultitypeViewRecycler;
import com.amazon.avod.widget.ViewPagerGalleryFlingController;
import com.amazon.avod.widget.ViewPagerGalleryScrollStateMachine;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.card.view.InSceneInteractionStateMachine.InSceneInteractionStateMachineFactory;
import com.amazon.avod.xray.card.view.InSceneInteractionStateMachine.UpdateType;
import com.amazon.avod.xray.listener.OnViewInStoreListener;
import com.amazon.avod.xray.model.XrayImageViewModel;
import com.amazon.avod.xray.model.XrayInSceneAbstractViewModel;
import com.amazon.avod.xray.model.XrayInSceneAbstractViewModel.InSceneViewModelType;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher.OnSelectXrayElementListener;
import com.amazon.avod.xray.util.XrayPageInfoUtils;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Pager adapter for the in-scene panel
 */
public class XrayInSceneAdapter extends PagerAdapter {
    /**
     * Supplies the page ref prefix used to build each tile's ref marker, and the page info
     * reported when a tile or store link is clicked.
     */
    @Nonnull
    private final XrayClickstreamContext mClickstreamContext;

    /**
     * Gets the tile's selection and ref marker, but only after the click fade animation has ended.
     */
    @Nonnull
    private final XrayDetailCardLauncher.OnSelectXrayElementListener mOnSelectionListener;

    /** Track image load events from page change and calculate image count for ATF */
    @Nonnull
    private final IdSetLoadTracker mImageLoadTracker;

    /** The placeholder image cache. */
    @Nonnull
    private final PlaceholderImageCache mPlaceholderImageCache;

    /** Data model */
    @Nonnull
    private final ArrayList<ModelItem> mModelItemList = Lists.newArrayList();

    /**
     * Written into both labels before a view goes back to the recycler, so a reused view shows no
     * stale text.
     */
    private static final String EMPTY_STRING = "";

    /** Supplies the cover art drawables */
    @Nonnull
    private final DrawableSupplier mDrawableSupplier;

    /** Caches the cover art Image Bitmaps */
    @Nonnull
    private final ViewPagerCachePolicy mCachePolicy;

    /**
     * Null until setViewPager runs; computePageWidth reads its measured width and borrows views
     * with it as parent.
     */
    private ViewPagerGallery mViewPager;

    @Nonnull
    private final InSceneInteractionStateMachineFactory mInteractionStateMachineFactory;

    /**
     * Rebuilt on every setViewPager call; doCatchUp and updateTo delegate to it, so calling them
     * first would fail on null.
     */
    private InSceneInteractionStateMachine mInteractionStateMachine;

    /**
     * Gets scroll state changes from the proxy listener, gets fling events through the controller
     * built in setViewPager, and is reset by clear.
     */
    private ViewPagerGalleryScrollStateMachine mScrollStateMachine;

    /**
     * Both velocities only reach the ViewPagerGalleryFlingController that setViewPager creates.
     */
    private int mMinimumFlingVelocity;

    private int mMaximumFlingVelocity;

    /**
     * Keeps one view pool per InSceneViewModelType; setLayoutType registers the layout each type
     * is inflated from.
     */
    @Nonnull
    private final MultitypeViewRecycler<InSceneViewModelType> mRecycler;

    /**
     * Forwards page change events to the listener set by the image pager adapter, and
     * scroll state changes to the scroll state machine.
     */
    private final ProxyOnPageChangeListener mOnPageChangeListener = new ProxyOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(final int state) {
            // The super call forwards the event to the registered listener before the scroll state
            // machine sees it, so one pager listener serves both.
            super.onPageScrollStateChanged(state);
            mScrollStateMachine.onPageScrollStateChanged(state);
        }
    };

    /**
     * Bound to the cache policy in the constructor and tracks the image identifiers of
     * instantiated pages; its listener setter is redirected into the proxy so the pager keeps a
     * single page change listener.
     */
    private final SimpleImagePagerAdapter mImagePagerAdapter = new SimpleImagePagerAdapter() {
        @Override
        public void setOnPageChangeListener(@Nonnull final ViewPager.OnPageChangeListener listener) {
            mOnPageChangeListener.setOnPageChangeListener(listener);
        }
    };

    /**
     * Grows and fades a tile in as it scrolls toward the current position. With
     * AccelerateInterpolator(1) the factor is progress squared: at position 0.5 progress is 0.5,
     * factor 0.25, scale 0.5 + 0.5 * 0.25 = 0.625 and alpha 0.25.
     */
    private final ViewPager.PageTransformer mPageTransform = new ViewPager.PageTransformer() {
        private static final float MINIMUM_SCALE = 0.5f;
        private static final float MINIMUM_ALPHA = 0.f;
        private static final float FULLY_VISIBLE = 1.f;
        private static final float EPSILON = 0.0001f;
        private final Interpolator mTransformerInterpolator = new AccelerateInterpolator(FULLY_VISIBLE);

        @Override
        public void transformPage(@Nonnull final View view, final float position) {
            final Object tag = view.getTag();
            // Only views tagged with a ViewHolder by getTaggedView are transformed; any other
            // child is left as it is.
            if  (tag instanceof ViewHolder) {
                final ViewHolder holder = (ViewHolder) tag;
                final XrayInSceneAdapter.ModelItem item = holder.getModelItem();
                // Items added as visible, or that have already reached full size, keep whatever
                // transform they last got and skip the work.
                if (item.mHasCompletedAnimation) {
                    // No need to do any more work once the transform is complete
                } else {
                    // Positions at or left of zero clamp to progress 1, so the current page and
                    // those before it show fully.
                    final float progress = FULLY_VISIBLE - Math.max(0F, position);
                    final float scaleFactor;
                    final float alpha;

                    // The tolerance check catches progress values within EPSILON of 1; reaching
                    // this branch latches the item as done so later calls skip it.
                    if (isApproximatelyEqual(progress, FULLY_VISIBLE)) {
                        scaleFactor = FULLY_VISIBLE;
                        alpha = FULLY_VISIBLE;
                        item.mHasCompletedAnimation = true;
                    } else {
                        final float factor = mTransformerInterpolator.getInterpolation(progress);
                        scaleFactor = MINIMUM_SCALE + ((FULLY_VISIBLE - MINIMUM_SCALE) * factor);
                        alpha = MINIMUM_ALPHA + ((FULLY_VISIBLE - MINIMUM_ALPHA) * factor);
                    }

                    // The pivot sits at the left edge and vertical centre, so a shrunken tile
                    // stays left-aligned and centred in height.
                    view.setPivotX(0F);
                    view.setPivotY(view.getHeight() / 2F);
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                    view.setAlpha(alpha);

                    // Invalidation is posted so the changed scale and alpha get drawn.
                    view.postInvalidate();
                }
            }
        }

        // Absolute difference below EPSILON (0.0001) counts as equal, which avoids exact float
        // comparison.
        private boolean isApproximatelyEqual(final float lhs, final float rhs) {
            return Math.abs(lhs - rhs) < EPSILON;
        }
    };

    /**
     * Takes every collaborator directly so tests can inject them; each reference is null-checked.
     */
    @VisibleForTesting
    XrayInSceneAdapter(@Nonnull final XrayClickstreamContext clickstreamContext,
                       @Nonnull final OnSelectXrayElementListener onSelectionListener,
                       @Nonnull final PlaceholderImageCache placeholderImageCache,
                       @Nonnull final DrawableSupplier drawableSupplier,
                       @Nonnull final ViewPagerCachePolicy cachePolicy,
                       @Nonnull final InSceneInteractionStateMachineFactory interactionStateMachineFactory,
                       @Nonnull final ViewPagerGalleryScrollStateMachine scrollStateMachine,
                       @Nonnull final IdSetLoadTracker imageLoadTracker,
                       @Nonnull final MultitypeViewRecycler<InSceneViewModelType> recycler,
                       final int mimimumFingVelocity,
                       final int maximumFlingVelocity) {
        mClickstreamContext = Preconditions.checkNotNull(clickstreamContext);
        mOnSelectionListener = Preconditions.checkNotNull(onSelectionListener);
        mPlaceholderImageCache = Preconditions.checkNotNull(placeholderImageCache);
        mImageLoadTracker = Preconditions.checkNotNull(imageLoadTracker);
        mRecycler = Preconditions.checkNotNull(recycler);
        mDrawableSupplier = Preconditions.checkNotNull(drawableSupplier);
        mCachePolicy = Preconditions.checkNotNull(cachePolicy);
        mInteractionStateMachineFactory = Preconditions.checkNotNull(interactionStateMachineFactory);
        mScrollStateMachine = Preconditions.checkNotNull(scrollStateMachine);
        mMinimumFlingVelocity = mimimumFingVelocity;
        mMaximumFlingVelocity = maximumFlingVelocity;
        // The cache policy gets the image pager adapter, whose cached-image list instantiateItem
        // and destroyItem keep up to date.
        mCachePolicy.setAdapter(mImagePagerAdapter);
    }

    /**
     * Uses the shared placeholder cache and builds a fresh scroll state machine, load tracker and
     * a recycler that inflates from the given context.
     */
    public XrayInSceneAdapter(@Nonnull final Context context,
                              @Nonnull final XrayClickstreamContext clickstreamContext,
                              @Nonnull final OnSelectXrayElementListener onSelectionListener,
                              @Nonnull final DrawableSupplier drawableSupplier,
                              @Nonnull final ViewPagerCachePolicy cachePolicy,
                              @Nonnull final InSceneInteractionStateMachineFactory interactionStateMachineFactory,
                              final int minimumFlingVelocity,
                              final int maxFlingVelocity) {
        this(clickstreamContext, onSelectionListener, PlaceholderImageCache.getInstance(), drawableSupplier,
                cachePolicy, interactionStateMachineFactory, new ViewPagerGalleryScrollStateMachine(),
                new IdSetLoadTracker(),
                new MultitypeViewRecycler<>(LayoutInflater.from(context), InSceneViewModelType.class),
                minimumFlingVelocity, maxFlingVelocity);
    }

    /** Attaches this adapter, the scroll state machine and the page transformer to the given pager. */
    public void setViewPager(@Nonnull final ViewPagerGallery pager) {
        // If this is a new assignment, reset the recycler
        if (mViewPager != pager) {
            mRecycler.reset();
        }
        mViewPager = Preconditions.checkNotNull(pager);
        // A new interaction state machine is built on every call, bound to this adapter and to the
        // one scroll state machine kept for the adapter's lifetime.
        mInteractionStateMachine = mInteractionStateMachineFactory.createInteractionStateMachine(this,
                mScrollStateMachine);

        // The scroll state machine observes flings and drives the interaction state machine.
        final ViewPagerGalleryFlingController flingController = new
                ViewPagerGalleryFlingController(mMinimumFlingVelocity, mMaximumFlingVelocity);
        // The scroll state machine is set up with the pager and interaction machine before the
        // fling controller reports to it and the gallery starts using it.
        mScrollStateMachine.initialize(mViewPager, mInteractionStateMachine);
        flingController.setViewPagerGalleryObserver(mScrollStateMachine);
        mViewPager.initialize(mScrollStateMachine, flingController, mPageTransform);

        // The proxy is the pager's listener, so scroll states reach the scroll state machine and
        // page changes reach any listener set through the image pager adapter.
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(this);
        mInteractionStateMachine.setViewPager(pager);
    }

    /**
     * Must be called for each model type the data will contain, since getTaggedView and
     * computePageWidth ask the recycler for views by type.
     */
    public void setLayoutType(@Nonnull final InSceneViewModelType type, final int layout) {
        mRecycler.createViewRecycler(type, layout);
    }

    /**
     * Delegates to the image load tracker, which counts image loads for the above-the-fold figure.
     */
    public void lockInImageTracker() {
        mImageLoadTracker.lockInViews();
    }

    public int getNumberOfImagesTracked() {
        return  mImageLoadTracker.getNumberOfImagesTracked();
    }

    public void setATFLoadListener(@Nonnull final LoadEventListener listener) {
        mImageLoadTracker.setLoadListener(listener);
    }

    /**
     * Clears the load tracker's state so tracking can begin again.
     */
    public void resetLoading() {
        mImageLoadTracker.reset();
    }

    /**
     * The new item's index is the list size before the append, so it matches its position.
     * isVisible=true marks the entry transform as done. The pager is not notified here; callers do
     * that.
     */
    public void add(@Nonnull final XrayInSceneAbstractViewModel viewModel, final boolean isVisible) {
        final ModelItem item = new ModelItem(viewModel, mModelItemList.size());
        mModelItemList.add(item);
        item.mIsInList = true;
        item.mHasCompletedAnimation = isVisible;
    }

    /**
     * Out-of-range positions give null instead of throwing; instantiateItem and getPageWidth rely
     * on this.
     */
    @Nullable
    ModelItem getItem(int position) {
        ModelItem item;
        try {
            item = mModelItemList.get(position);
        } catch (@Nonnull final IndexOutOfBoundsException exception) {
            item = null;
        }
        return item;
    }

    public void clear() {
        // Items are flagged out of the list before clearing, so getItemPosition reports
        // POSITION_NONE for any page the pager still holds.
        for (final ModelItem item : mModelItemList) {
            item.mIsInList = false;
        }

        mModelItemList.clear();
        mScrollStateMachine.reset();
        notifyDataSetChanged();
    }

    public void doCatchUp(final int scene, @Nonnull final List<XrayInSceneAbstractViewModel> resultList) {
        mInteractionStateMachine.doCatchUp(scene, resultList);
    }

    /**
     * Works out whether the list differs from current contents and lets the interaction state
     * machine decide how to apply the update.
     */
    public boolean updateTo(final int scene,
                            @Nonnull final List<XrayInSceneAbstractViewModel> resultList,
                            @Nonnull final UpdateType updateType) {
        final boolean didListChange = doesListContainChanges(resultList);
        return mInteractionStateMachine.updateTo(scene, resultList, updateType, didListChange);
    }

    /** Are there any changes between the list and our adapter contents? */
    private boolean doesListContainChanges(@Nonnull final List<XrayInSceneAbstractViewModel> resultList) {
        final int adapterLength = getCount();
        // A change means different lengths, or a first mismatch before the end. Current [A,B,C] vs
        // [A,B,C] gives length 3 and point 3, no change; vs [A,X,C] the point is 1, so it changed.
        return adapterLength != resultList.size() || findTruncationPoint(resultList) != adapterLength;
    }

    /**
     * Keeps the common prefix, drops the rest and appends the remaining models. Current [A,B,C]
     * with [A,B,D,E]: point 2, C removed, D and E added at indices 2 and 3. The pager is not
     * notified here.
     */
    public void doUpdate(final int scene, @Nonnull final List<XrayInSceneAbstractViewModel> resultList,
            @Nonnull final UpdateType updateType) {
        final int truncationPoint = findTruncationPoint(resultList);
        truncateAt(truncationPoint);

        // During scrubs, new items are added as already visible so they skip the entry animation.
        final boolean toVisible = (updateType == UpdateType.SCRUB);
        for (int newItemIndex = mModelItemList.size(); newItemIndex < resultList.size(); ++newItemIndex) {
            final XrayInSceneAbstractViewModel viewModel = resultList.get(newItemIndex);
            add(viewModel, toVisible);
        }
    }

    /** Find the position where our items differ from the given list */
    private int findTruncationPoint(@Nonnull final List<XrayInSceneAbstractViewModel> resultList) {
        // Models are compared with equals. [A,B] against [A,B,C] matches both and returns 2; an
        // empty list on either side returns 0.
        final int maximumPossibleMatch = Math.min(mModelItemList.size(), resultList.size());

        for (int i = 0; i < maximumPossibleMatch; ++i) {
            final XrayInSceneAbstractViewModel lhs = mModelItemList.get(i).mViewModel;
            final XrayInSceneAbstractViewModel rhs = resultList.get(i);
            if (!lhs.equals(rhs)) {
                return i;
            }
        }
        return maximumPossibleMatch;
    }

    /** Truncate our list to the given length without notifying of the data set change. */
    private boolean truncateAt(final int length) {
        final boolean didTruncate = (mModelItemList.size()) > length;

        // Remove length .. (mModelItemList.size() - 1)
        if (didTruncate) {
            for (int i = mModelItemList.size() - 1; i >= length; --i) {
                final ModelItem item = mModelItemList.remove(i);
                item.mIsInList = false;
            }
        }
        return didTruncate;
    }

    @Override
    public Object instantiateItem(@Nonnull final ViewGroup container, final int position) {
        // Returns the ModelItem itself as the page key; an out-of-range position gives null.
        final ModelItem modelItem = getItem(position);
        if (modelItem == null) {
            return null;
        }

        // An item that still has a view is returned as it is, without being rebound or added to
        // the container again.
        if (modelItem.mView != null) {
            DLog.devf("Already instantiated %s", modelItem);
        } else {
            final XrayInSceneAbstractViewModel viewModel = modelItem.mViewModel;
            final View view = getTaggedView(modelItem, container);

            final ViewHolder holder = (ViewHolder) view.getTag();

            // Ref marker is page prefix + model prefix + position, so it depends on where the item
            // sits when it is instantiated.
            final String refMarker = mClickstreamContext.getPageRefPrefix()
                    + viewModel.getRefMarkerPrefix() + String.valueOf(position);
            RefMarkerUtils.setRefMarker(view, refMarker);

            modelItem.mView = view;

            holder.mPrimaryLabel.setText(viewModel.getPrimaryText());
            holder.mSecondaryLabel.setText(viewModel.getSecondaryText());

            // Show the spoiler warning on facts, giving up one line of the body text for it.
            if (holder.mModelType == InSceneViewModelType.FACT && holder.mSpoilerAlertView != null) {
                final boolean isSpoiler = viewModel.isSpoiler();
                ViewUtils.setViewVisibility(holder.mSpoilerAlertView, isSpoiler);
                final int maximumLines = view.getContext().getResources()
                        .getInteger(R.integer.xray_in_scene_fact_body_maxlines);
                // A shown spoiler warning takes one line from the body limit, so the body gets the
                // configured maximum minus one.
                final int extraSpoilerLine = isSpoiler ? 1 : 0;
                holder.mSecondaryLabel.setMaxLines(maximumLines - extraSpoilerLine);
            }

            // Get the image for this view.
            final XrayImageViewModel imageViewModel = viewModel.getImageViewModel();
            if (imageViewModel != null && holder.mImageView != null) {
                final IFileIdentifier mIdentifer = imageViewModel.getUrlIdentifier();
                // Registering the identifier marks the image as on a live page; destroyItem
                // removes it again.
                mImagePagerAdapter.addImageToCachedList(mIdentifer);

                // Start a download of the bitmap now or later.
                final DrawableAvailabilityListener updater = new DrawableAvailabilityListener() {
                    @Override
                    public void onDrawableAvailable(@Nonnull final IFileIdentifier sicsId,
                            @Nonnull final Drawable bitmap) {
                        // The view may have been recycled and bound to another item before the
                        // drawable arrives, so it is applied only while the holder still points at
                        // this item.
                        if (holder.getModelItem() == modelItem) {
                            holder.mImageView.setCoverDrawable(bitmap);
                        }
                    }
                };

                final Drawable drawable = mDrawableSupplier.get(mIdentifer, updater);
                // A drawable that is ready is shown at once; otherwise a placeholder of the
                // model's resource and desired size fills the cover.
                if (drawable != null) {
                    holder.mImageView.setCoverDrawable(drawable);
                } else {
                    holder.mImageView.setCoverDrawable(getPlaceholder(imageViewModel));
                }
            }

            if (holder.mViewInStoreView != null) {
                // The store link is shown and wired only when the model has a store listener, with
                // its own ref marker built like the tile's.
                if (viewModel.getOnViewInStoreListener() != null) {
                    final String viewInStoreRefMarker = mClickstreamContext.getPageRefPrefix()
                            + viewModel.getViewInStoreRefMarkerPrefix() + String.valueOf(position);
                    RefMarkerUtils.setRefMarker(holder.mViewInStoreView, viewInStoreRefMarker);
                    holder.mViewInStoreView.setOnClickListener(wrapViewInStoreClickListener(viewModel));
                    holder.mViewInStoreView.setVisibility(View.VISIBLE);
                } else {
                    holder.mViewInStoreView.setVisibility(View.GONE);
                }
            }

            // Tiles without a selection get a null listener so a recycled view drops the previous
            // item's handler.
            if (viewModel.getSelection() != null) {
                view.setOnClickListener(createFadeToSelectionClickListener(viewModel));
            } else {
                view.setOnClickListener(null);
            }

            container.addView(view);
            DLog.devf("Instantiate %s", modelItem);
        }
        return modelItem;
    }

    @Override
    public void destroyItem(@Nonnull final ViewGroup container, final int position, @Nonnull final Object object) {
        // The object is the ModelItem returned by instantiateItem, and its view is expected to be
        // set.
        final ModelItem modelItem = (ModelItem) object;
        DLog.devf("Destroy %s", modelItem);

        final XrayInSceneAbstractViewModel viewModel = modelItem.mViewModel;

        // Drop the image from the cached list.
        final XrayImageViewModel imageViewModel = viewModel.getImageViewModel();
        if (imageViewModel != null) {
            final IFileIdentifier mIdentifer = imageViewModel.getUrlIdentifier();
            mImagePagerAdapter.removeImageFromCachedList(mIdentifer);
        }

        // Stop the animation and remove the page.
        modelItem.mView.setAnimation(null);
        container.removeView(modelItem.mView);

        // Prepare to recycle the view.
        clearViewContentsAndRecycle(modelItem.mView);
        // With no view, the item counts as not instantiated: instantiateItem rebuilds it and the
        // fade methods skip it.
        modelItem.mView = null;
    }

    @Override
    public void setPrimaryItem(@Nonnull ViewGroup container, int position, @Nonnull Object object) {
        super.setPrimaryItem(container, position, object);
        // The cache policy refreshes each time the pager reports a primary page.
        mCachePolicy.refreshCache();
    }

    /** Clear the view contents in preparation for recycling. */
    private void clearViewContentsAndRecycle(@Nonnull final View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Unbinding the holder makes pending drawable callbacks for the old item do nothing.
        // Visibility is reset because hideRemovedItems may have made the view invisible.
        holder.setModelItem(null);
        view.setVisibility(View.VISIBLE);
        holder.mPrimaryLabel.setText(EMPTY_STRING);
        holder.mSecondaryLabel.setText(EMPTY_STRING);
        if (holder.mImageView != null) {
            holder.mImageView.setCoverDrawable(null);
        }
        if (holder.mViewInStoreView != null) {
            holder.mViewInStoreView.setOnClickListener(null);
        }
        view.setOnClickListener(null);
        // The view goes back to the pool of its holder's model type.
        mRecycler.recycle(view, holder.mModelType);
    }

    /** Get a view tagged with its holder */
    private View getTaggedView(@Nonnull final ModelItem modelItem,
                               @Nonnull final ViewGroup container) {
        final XrayInSceneAbstractViewModel viewModel = modelItem.mViewModel;
        final InSceneViewModelType layoutType = viewModel.getModelType();
        // A ViewHolder is created only the first time a view is seen; recycled views reuse the
        // holder stored in their tag.
        final View view = mRecycler.getView(layoutType, container);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view, layoutType);
            view.setTag(holder);
        }

        holder.setModelItem(modelItem);
        return view;
    }

    @Override
    public float getPageWidth(final int position) {
        // Positions outside the list get width 0.
        final ModelItem modelItem = getItem(position);
        if (modelItem == null) {
            return 0.0f;
        }
        return computePageWidth(modelItem);
    }

    /**
     * Page width is the tile's fixed layout width divided by the pager's measured width, for
     * example 300 / 1000 = 0.3. A borrowed view is returned to its pool afterwards.
     */
    private float computePageWidth(@Nonnull final ModelItem modelItem) {
        final XrayInSceneAbstractViewModel viewModel = modelItem.mViewModel;
        final InSceneViewModelType layoutType = viewModel.getModelType();
        final int pagerWidth = mViewPager.getMeasuredWidth();
        final View view;
        if (modelItem.mView != null) {
            view = modelItem.mView;
        } else {
            view = mRecycler.getView(layoutType, mViewPager);
        }
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // The layout must set a positive fixed width; otherwise an IllegalStateException is
        // thrown.
        Preconditions.checkState(layoutParams != null && layoutParams.width > 0);
        final float width = layoutParams.width;

        if (modelItem.mView == null) {
            mRecycler.recycle(view, layoutType);
        }
        return (width / ((float) pagerWidth));
    }

    @Override
    public int getCount() {
        return mModelItemList.size();
    }

    @Override
    public boolean isViewFromObject(@Nonnull final View view, @Nonnull final Object item) {
        // A page matches the item only while the item still holds that exact view.
        return view == ((ModelItem) item).mView;
    }

    /**
     * Items still in the list keep the index they got when added; removed items report
     * POSITION_NONE so the pager drops their pages on the next data set change.
     */
    public int getItemPosition(@Nonnull final Object object) {
        final ModelItem item = (ModelItem) object;
        return item.mIsInList ? item.mIndex : POSITION_NONE;
    }

    /**
     * The placeholder comes from the shared cache, keyed by the model's resource id and desired
     * size.
     */
    private Drawable getPlaceholder(@Nonnull final XrayImageViewModel imageViewModel) {
        return mPlaceholderImageCache.getPlaceholderDrawable(
                imageViewModel.getPlaceholderResourceId(), imageViewModel.getDesiredSize());
    }

    /** Create a listener that fades the view and then goes to the XrayDetailCard for the selection */
    private OnClickListener createFadeToSelectionClickListener(@Nonnull final XrayInSceneAbstractViewModel viewModel) {
        final XraySelection selection = viewModel.getSelection();
        Preconditions.checkArgument(selection != null,
                "This method should only be called for models with a valid selection");
        return new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate. Logged as pageHit at target page.")
            @Override
            public void onClick(@Nonnull final View view) {
                final Animation fadeAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.cast_onclick);
                fadeAnimation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(@Nonnull final Animation animation) {
                        final String refMarker = RefMarkerUtils.getRefMarker(view);
                        XrayPageInfoUtils.reportDataOnlyPageIdOverride(
                                mClickstreamContext.getPageInfo(),
                                viewModel,
                                refMarker);
                        mOnSelectionListener.onSelected(selection, refMarker);
                    }
                });
                view.startAnimation(fadeAnimation);
            }
        };
    }

    /** Wraps the model's view in store listener in a click listener that also reports clickstream */
    private OnClickListener wrapViewInStoreClickListener(@Nonnull final XrayInSceneAbstractViewModel viewModel) {
        final OnViewInStoreListener viewInStoreListener = viewModel.getOnViewInStoreListener();
        Preconditions.checkArgument(viewInStoreListener != null,
                "This method should only be called for models with non-null listeners");
        return new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate. Logged as pageHit at target page.")
            @Override
            public void onClick(@Nonnull final View view) {
                final String refMarker = RefMarkerUtils.getRefMarker(view);
                XrayPageInfoUtils.reportPageIdOverrideForExternalStore(
                        mClickstreamContext.getPageInfo(),
                        viewModel,
                        refMarker
                );
                viewInStoreListener.onViewInStore(view.getContext());
            }
        };
    }

    /** Animate our items. */
    public boolean fadeOutShownTiles(@Nonnull final Animation fadeAnimation) {
        boolean didAnimate = false;

        for (final ModelItem item : mModelItemList) {
            if (item.mView != null) {
                item.mView.startAnimation(fadeAnimation);
                didAnimate = true;
            }
        }
        return didAnimate;
    }

    /** animate items that are removed from or not in the updated list. */
    public boolean markRemovedItems(final int scene, @Nonnull final List<XrayInSceneAbstractViewModel> resultList,
            @Nonnull final UpdateType updateType, @Nonnull final Animation fadeAnimation) {
        final int adapterLength = mModelItemList.size();
        final int truncationPoint = findTruncationPoint(resultList);
        boolean didAnimate = false;

        if (truncationPoint < adapterLength) {
            // Animate the removed items
            for (int removedItemIndex = truncationPoint; removedItemIndex < adapterLength; ++removedItemIndex) {
                final ModelItem item = mModelItemList.get(removedItemIndex);
                item.mIsMarkedForRemoval = true;
                if (item.mView != null) {
                    item.mView.startAnimation(fadeAnimation);
                    item.mView.invalidate();
                    didAnimate = true;
                }
            }
        }
        return didAnimate;
    }

    /**
     * Marked tiles stay invisible while they remain in the list; the notification makes the pager
     * re-query positions.
     */
    public void hideRemovedItems() {
        for (final ModelItem item : mModelItemList) {
            if (item.mIsMarkedForRemoval && item.mView != null) {
                item.mView.setVisibility(View.INVISIBLE);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only a trailing run past the truncation point is ever marked, so the remaining items keep
     * indices equal to their positions; removed ones report POSITION_NONE once the pager is
     * notified.
     */
    public void sweepRemovedItems() {
        final Iterator<ModelItem> iterator = mModelItemList.iterator();
        while (iterator.hasNext()) {
            final ModelItem item = iterator.next();
            if (item.mIsMarkedForRemoval) {
                item.mIsInList = false;
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Caches a recycled view's child views and records which ModelItem the view is showing now.
     */
    private static class ViewHolder {
        final InSceneViewModelType mModelType;

        ModelItem mItem;

        @Nonnull
        final TextView mPrimaryLabel;

        @Nonnull
        final TextView mSecondaryLabel;

        /** Image view; present only on layouts with a photo */
        @Nullable
        final BadgeableCoverView mImageView;

        /** Spoiler warning; may be absent from the layout. */
        @Nullable
        final View mSpoilerAlertView;

        @Nullable
        final View mViewInStoreView;

        /**
         * Both labels must exist in every layout; the image, spoiler warning and store link are
         * looked up but may be missing.
         */
        ViewHolder(@Nonnull final View view, @Nonnull final InSceneViewModelType modelType) {
            mModelType = modelType;

            mPrimaryLabel = Preconditions.checkNotNull(view.findViewById(R.id.primary_label));
            mSecondaryLabel = Preconditions.checkNotNull(view.findViewById(R.id.secondary_label));

            final View imageViewContainer = view.findViewById(R.id.xray_in_scene_photo);
            if (imageViewContainer != null) {
                mImageView = (BadgeableCoverView) imageViewContainer.findViewById(R.id.Image);
            } else {
                mImageView = null;
            }

            mSpoilerAlertView = view.findViewById(R.id.spoiler_alert);
            mViewInStoreView = view.findViewById(R.id.link_label);
        }

        void setModelItem(@Nullable final ModelItem item) {
            mItem = item;
        }

        ModelItem getModelItem() {
            return mItem;
        }
    }

    /**
     * The pager's page key: one model, its index at append time, and flags for list membership,
     * removal and entry transform.
     */
    static class ModelItem {
        final XrayInSceneAbstractViewModel mViewModel;

        final int mIndex;

        /**
         * Set only by markRemovedItems; sweepRemovedItems removes flagged items.
         */
        boolean mIsMarkedForRemoval;

        /**
         * True from add until the item is truncated, cleared or swept; getItemPosition uses it.
         */
        boolean mIsInList;

        /**
         * Starts true for items added as visible; the page transformer sets it once a tile reaches
         * full size.
         */
        boolean mHasCompletedAnimation;

        /** Set when the item is instantiated; null once it is destroyed. */
        View mView;

        ModelItem(@Nonnull final XrayInSceneAbstractViewModel viewModel, final int index) {
            mViewModel = viewModel;
            mIndex = index;
        }

        @Override
        public String toString() {
            // The flags print as L (in list), R (marked for removal), V (has view), or a dot when
            // unset; the secondary text is cut to 40 characters.
            return String.format("ModelItem[%d,%c%c%c] %s %.40s", mIndex, mIsInList ? 'L' : '.',
                    mIsMarkedForRemoval ? 'R' : '.', (mView != null) ? 'V' : '.',
                    mViewModel.getPrimaryText(), mViewModel.getSecondaryText());
        }
    }
}
