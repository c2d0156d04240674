/*
 * Base for controllers that present a title collection as cover art views. The constructor checks
 * its dependencies, registers the optional data status listener and then calls the subclass's
 * createView, so a subclass view exists before the subclass constructor body runs.
 * configureCoverView prepares one tile: the image or a placeholder, badges, ref marker, click and
 * long-click listeners, and an accessibility description. When the model has a remove action, the
 * long-click menu gets a remove option. Choosing it calls the subclass's removeTitle and then
 * posts the removal asynchronously. Subclasses report EMPTY or POPULATED through
 * onDataStatusChange to the registered listeners.
 */
package com.amazon.avod.sections.viewcontrollers;

import amazon.widget.BadgeableCoverView;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.BlackCurtainAgeVerificationListener;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogOption;
import com.amazon.avod.client.dialog.DialogOptionFactory;
import com.amazon.avod.client.dialog.ItemLongClickMenuRefMarkerHolder;
import com.amazon.avod.client.views.badges.BadgeWidgetContext;
import com.amazon.avod.client.views.badges.util.BadgeableCoverViewUtils;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.sections.collections.DataStatusListener;
import com.amazon.avod.sections.collections.RemoveAction;
import com.amazon.avod.sections.collections.TitleCollectionModel;
import com.amazon.avod.sections.viewcontrollers.actions.RemoveActionExecutor;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.util.AccessibilityDescriptionUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * For a particular activity this controller will create the view used
 * to display a list of title items.
 */
@NotThreadSafe
public abstract class TitleCollectionViewController {
    /**
     * Ref marker attached to the remove option in the long-click menu.
     */
    private static final String REMOVAL_REFMARKER = "rp_clct_remove";

    /** The associated data status listeners registered to this {@link TitleCollectionViewController}. */
    private final Set<DataStatusListener> mDataStatusListeners = Sets.newHashSet();
    /**
     * Shared placeholder cache that showPlaceholder uses to get loading drawables at the tile's
     * size.
     */
    private final PlaceholderImageCache mPlaceholderLoader = PlaceholderImageCache.getInstance();

    /**
     * Assigned once, from createView, at the end of the constructor.
     */
    private final View mView;
    protected final TitleCollectionModel mViewModel;
    protected final BaseActivity mActivity;
    private final ClickListenerFactory mClickListenerFactory;
    private final OfflineTransitionFeature mOfflineTransitionFeature;
    private final DialogOptionFactory mDialogOptionFactory;

    private final DeviceCapabilityConfig mDeviceCapabilityConfig = DeviceCapabilityConfig.getInstance();
    /**
     * Runs the asynchronous removal calls posted by the remove option, and is shut down in finish.
     */
    private final RemoveActionExecutor mRemoveActionHandler = new RemoveActionExecutor();

    public TitleCollectionViewController(@Nonnull final BaseActivity activity,
                                         @Nonnull final ClickListenerFactory clickListenerFactory,
                                         @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
                                         @Nonnull final TitleCollectionModel viewModel,
                                         @Nonnull final Optional<DataStatusListener> dataStatusListener) {
        // These fields are assigned before createView is called, so a subclass's createView can
        // rely on mActivity and mViewModel.
        mActivity = Preconditions.checkNotNull(activity, "BaseActivity");
        mClickListenerFactory = Preconditions.checkNotNull(clickListenerFactory, "ClickListenerFactory");
        mOfflineTransitionFeature = Preconditions.checkNotNull(offlineTransitionFeature, "OfflineTransitionFeature");
        mViewModel = Preconditions.checkNotNull(viewModel, "TitleItemCollectionModel");
        mDialogOptionFactory = new DialogOptionFactory(mActivity);

        // An absent Optional registers no listener. Listeners can still be added later through
        // addDataStatusListener.
        if (dataStatusListener.isPresent()) {
            addDataStatusListener(dataStatusListener.get());
        }

        // Called last, while the subclass's own fields are still unassigned.
        mView = createView();
    }

    /**
     * Listeners are kept in a hash set, so adding the same listener twice registers it only once.
     */
    public void addDataStatusListener(@Nonnull final DataStatusListener dataStatusListener) {
        mDataStatusListeners.add(dataStatusListener);
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeDataStatusListener(@Nonnull final DataStatusListener dataStatusListener) {
        mDataStatusListeners.remove(dataStatusListener);
    }

    /**
     * Iterates a HashSet, so the order in which listeners are notified is unspecified.
     */
    protected void onDataStatusChange(final DataStatusListener.Status status) {
        // Notify all registered listeners
        for (final DataStatusListener dataStatusListener : mDataStatusListeners) {
            dataStatusListener.onDataStatusChange(status);
        }
    }

    /**
     * Create the view. Based on specific controller implementation which can be header, Grid Layout.
     */
    protected abstract View createView();

    /**
     * Removes the title of the viewModel from the presentation.
     */
    protected abstract void removeTitle(@Nonnull final CoverArtViewModel viewModel);

    /**
     * Carries out start up operations.
     */
    public abstract void start();

    /**
     * Carries out shut down operations minimally - i.e. release large resources.
     */
    public abstract void stop();

    /**
     * Carries out permanent shut down.
     */
    public void finish() {
        // Stops the removal executor; removals can no longer be posted through it after this.
        mRemoveActionHandler.shutdown();
    }

    /**
     * Gets the views that constitute this section.
     */
    @Nonnull
    public View getView() {
        return mView;
    }

    /**
     * Configures the cover art view to show the content from the provided cover art view model.
     */
    protected void configureCoverView(@Nonnull final BadgeableCoverView coverView,
                                      @Nonnull final CoverArtViewModel viewModel,
                                      @Nullable final Drawable cover) {
        // When a drawable is ready, any placeholder title badge left from an earlier placeholder
        // is removed before the image is set.
        if (cover != null) {
            BadgeableCoverViewUtils.removePlaceholderTextBadge(coverView);
            coverView.setCoverDrawable(cover);
        } else {
            showPlaceholder(coverView, viewModel);
        }

        // The Prime HD badge is added only when the device capability config enables it, while the
        // ratings badge is always added, with the GRID context.
        if (mDeviceCapabilityConfig.shouldUseEACPrimeHDBadge()) {
            BadgeableCoverViewUtils.applyPrimeHdBadge(viewModel.getTitleModel(), coverView);
        }
        BadgeableCoverViewUtils.addRatingsBadge(viewModel, coverView, BadgeWidgetContext.WidgetContext.GRID);

        if (viewModel.getTitleModel().getRefMarker() == null) {
            // Do not send up a placeholder for refmarker, instead set the refmarker to a recognizable fallback
            // state, "no_analytics"
            RefMarkerUtils.setRefMarker(coverView, "no_analytics");
        } else {
            RefMarkerUtils.setRefMarker(coverView, viewModel.getTitleModel().getRefMarker());
        }

        attachOnClickListener(coverView, viewModel);
        attachOnLongClickListener(coverView, viewModel);
        AccessibilityDescriptionUtils.setCoverArtDescription(coverView, viewModel.getTitleModel());
    }

    private void attachOnClickListener(final BadgeableCoverView coverView, final CoverArtViewModel viewModel) {
        final String asin = viewModel.getTitleModel().getAsin();
        final ContentType contentType = viewModel.getTitleModel().getContentType();
        final boolean isAdultContent = viewModel.getTitleModel().isAdultContent();
        final String imageUrl = viewModel.getTitleModel().getRawImageUrl();

        // The launch listener is wrapped by a black-curtain-aware listener only for adult content.
        // In every case the connection-aware listener is the outermost wrapper.
        View.OnClickListener listener = mClickListenerFactory.newLaunchDetailPageOnClickListener(asin, contentType,
                imageUrl);
        if (isAdultContent) {
            listener = mClickListenerFactory.newBlackCurtainAwareOnClickListener(listener);
        }
        listener = mClickListenerFactory.newConnectionAwareOnClickListener(listener);

        coverView.setOnClickListener(listener);
    }

    private void attachOnLongClickListener(final BadgeableCoverView coverView, final CoverArtViewModel viewModel) {
        // The extra options list stays empty when the model has no remove action, so the menu then
        // gets no remove option.
        final ImmutableList.Builder<DialogOption> dialogOptionsBuilder = ImmutableList.builder();

        if (mViewModel.getRemoveAction().isPresent()) {
            final RemoveAction removeAction = mViewModel.getRemoveAction().get();

            /* Creation of the removeOption that allows removal from manageable collections */
            final DialogOption removeOption = mDialogOptionFactory.create(removeAction.getDescriptiveText(),
                    REMOVAL_REFMARKER, PageAction.CLICK, new DialogClickAction() {
                        @Override
                        public void executeAction(final DialogInterface dialog) {
                            // The tile is removed from the view at once, before the asynchronous
                            // removal call is posted.
                            removeTitle(viewModel);
                            mRemoveActionHandler.postRemovalCallAsync(viewModel, removeAction);
                        }
                    });

            dialogOptionsBuilder.add(removeOption);
        }

        // Each long-click listener gets a new ref marker holder, the null age verification
        // listener, no smartlist options and the options built above.
        final View.OnLongClickListener listener = mClickListenerFactory
                .newWatchOptionsLongClickListener(
                        mActivity,
                        viewModel.getTitleModel(),
                        mOfflineTransitionFeature,
                        new ItemLongClickMenuRefMarkerHolder(),
                        BlackCurtainAgeVerificationListener.NULL_LISTENER,
                        SmartlistOptionsModel.NO_SMARTLIST_OPTIONS,
                        dialogOptionsBuilder.build()
                );

        coverView.setOnLongClickListener(listener);
    }

    /**
     * Chooses the movie or TV loading drawable and sizes it from viewModel.getImageSize(), so the
     * size must be set on the view model first, as GridPreviewViewController does in setCoverView.
     * The title text is shown as a badge over the placeholder.
     */
    protected void showPlaceholder(final BadgeableCoverView coverView, @Nonnull final CoverArtViewModel viewModel) {
        final ContentType contentType = viewModel.getTitleModel().getContentType();
        final boolean isMovie = ContentType.isMovie(contentType);
        final int drawableId = isMovie ? R.drawable.loading_movie : R.drawable.loading_tv;
        final ImageSizeSpec sizeSpec = viewModel.getImageSize();
        final Drawable placeholder = mPlaceholderLoader.getPlaceholderDrawable(drawableId, sizeSpec);
        final BadgeWidgetContext widgetContext =
                BadgeWidgetContext.obtain(BadgeWidgetContext.WidgetContext.GRID, contentType);

        BadgeableCoverViewUtils.applyPlaceholderTextBadge(coverView, widgetContext,
                viewModel.getTitleModel().getTitle());
        coverView.setCoverDrawable(placeholder);
    }
}
