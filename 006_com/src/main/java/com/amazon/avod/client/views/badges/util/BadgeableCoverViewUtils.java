package com.amazon.avod.client.views.badges.util;

import amazon.widget.BadgeOptions;
import amazon.widget.BadgeableCoverView;
import amazon.widget.DownloadedBadgeOptions;
import amazon.widget.ErrorBadgeOptions;
import amazon.widget.HDPrimeBadgeOptions;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.amazon.avod.R;
import com.amazon.avod.client.views.badges.BadgeWidgetContext;
import com.amazon.avod.client.views.badges.BadgeWidgetContext.WidgetContext;
import com.amazon.avod.client.views.badges.PlaceholderTextBadgeOptions;
import com.amazon.avod.client.views.badges.PlayProgressBarBadgeOptions;
import com.amazon.avod.client.views.badges.RatingsBadgeOptions;
import com.amazon.avod.client.views.badges.TemporaryNotificationTextBadgeOptions;
import com.amazon.avod.client.views.badges.TextOverlayBadgeOptions;
import com.amazon.avod.client.views.badges.download.DownloadProgressBarBadgeOptions;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.SearchResultTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class exists to perform common operations on a {@link BadgeableCoverView} so that we maintain consistency and drive backwards/forwards compatibility from one place.
 * As new {@link BadgeOptions} for the cover view are added, they should be added to the necessary Apply/Remove/Initialize methods.
 * Alternatively, if a simple placeholder/cover art operation is needed, it may be added as necessary.
 */
public class BadgeableCoverViewUtils {

    /**
     * Static and mutable so tests can swap it through setDeviceCapabilityConfig. Every later HD
     * badge decision reads the current value.
     */
    private static DeviceCapabilityConfig sDeviceCapabilityConfig = DeviceCapabilityConfig.getInstance();

    /**
     * Both methods are looked up by reflection and stay null when BadgeableCoverView does not
     * declare them. Callers check for null and then do nothing, so badges keep the view's default
     * order and focusability.
     */
    private static final Method SET_BADGE_Z_INDEX_ORDER;
    private static final Method SET_BADGE_FOCUSABLE;
    private static final ImmutableList<Class<? extends BadgeOptions>> BADGE_Z_INDEX_ORDER_LIST;
    static {
        Method setBadgeZIndexOrderMethod = null;
        Method setBadgeFocusableMethod = null;

        // Separate try blocks let one method resolve even when the other is missing.
        try {
            setBadgeZIndexOrderMethod = BadgeableCoverView.class.getDeclaredMethod(
                    "setBadgeZIndexOrder", List.class);

        } catch (final NoSuchMethodException e) {
            DLog.exception(e, "Will not be able to set badge z-index order; could not find "
                    + "method (note, on 2012 devices, this is currently expected)");
        }
        try {
            setBadgeFocusableMethod =
                    BadgeableCoverView.class.getDeclaredMethod("setBadgeFocusable", Class.class,
                            boolean.class);
        } catch (final NoSuchMethodException e) {
            DLog.exception(e, "Will not be able to set badge's focusability; could not find "
                    + "method (note, on 2012 devices, this is currently expected)");
        }

        SET_BADGE_Z_INDEX_ORDER = setBadgeZIndexOrderMethod;
        SET_BADGE_FOCUSABLE = setBadgeFocusableMethod;
        // Order runs from background to top: HDPrime draws lowest and the play progress bar draws
        // over everything. A new badge type must be added here, or it gets no place in the order.
        BADGE_Z_INDEX_ORDER_LIST = ImmutableList.<Class<? extends BadgeOptions>>of(
                HDPrimeBadgeOptions.class,
                PlaceholderTextBadgeOptions.class,
                TemporaryNotificationTextBadgeOptions.class,
                RatingsBadgeOptions.class,
                TextOverlayBadgeOptions.class,
                DownloadProgressBarBadgeOptions.class,
                DownloadedBadgeOptions.class,
                ErrorBadgeOptions.class,
                PlayProgressBarBadgeOptions.class);
    }

    @VisibleForTesting
    static void setDeviceCapabilityConfig(@Nonnull final DeviceCapabilityConfig deviceCapabilityConfig) {
        sDeviceCapabilityConfig = deviceCapabilityConfig;
    }

    /**
     * Sets the z-index order of badges, from background to top.
     */
    public static void setBadgeZIndexOrder(final BadgeableCoverView coverView) {
        if (SET_BADGE_Z_INDEX_ORDER != null) {
            try {

                // Any failure is logged and swallowed, leaving the view's previous ordering in
                // place.
                SET_BADGE_Z_INDEX_ORDER.invoke(coverView, BADGE_Z_INDEX_ORDER_LIST);

            } catch (final IllegalArgumentException e) {
                DLog.exception(e, "Unable to set badge z-index order");
            } catch (final IllegalAccessException e) {
                DLog.exception(e, "Unable to set badge z-index order");
            } catch (final InvocationTargetException e) {
                DLog.exception(e, "Unable to set badge z-index order");
            }
        }
    }

    /**
     * Applies the Ratings Badge
     */
    public static void addRatingsBadge(@Nonnull final CoverArtViewModel viewModel, @Nonnull final BadgeableCoverView coverView,
            @Nonnull final WidgetContext widgetContext) {
        Preconditions.checkNotNull(viewModel, "ViewModel");
        Preconditions.checkNotNull(coverView, "BadgeableCoverView");
        Preconditions.checkNotNull(widgetContext, "WidgetContext");

        // When the resource is false, nothing is applied and gesture detection is not enabled
        // either, so an existing ratings badge is left as it is.
        if (!coverView.getResources().getBoolean(R.bool.isPeekTiltSupported)) {
            // Early return if we are not supposed to show for the given device;
            return;
        }

        // On/off-screen detection is used only in the homescreen and X-Ray carousels.
        // notXrayCarousel is false only for the X-Ray carousel.
        final boolean useOnOffScreenDetection = (widgetContext == WidgetContext.HOMESCREEN_CAROUSEL
                || widgetContext == WidgetContext.XRAY_CAROUSEL);
        final boolean notXrayCarousel = widgetContext != WidgetContext.XRAY_CAROUSEL;

        final CoverArtTitleModel titleModel = viewModel.getTitleModel();
        final RatingsBadgeOptions ratingsBadgeOptions = new RatingsBadgeOptions(coverView.getContext(),
                BadgeWidgetContext.obtain(widgetContext, titleModel.getContentType()),
                titleModel.getAmazonAverageRating(),
                // Note that Ratings count corresponds to the count number of Amazon Average rating; NOT the IMDB number of reviews.
                titleModel.getAmazonRatingsCount(),
                titleModel.getImdbRating(),
                useOnOffScreenDetection,
                notXrayCarousel);
        coverView.applyBadge(ratingsBadgeOptions);
        // Gesture detection is enabled after the badge is applied and is still gated separately on
        // isPeekBadgingEnabled.
        enableGestureDetection(coverView);
    }

    public static void removeRatingsBadge(@Nonnull final BadgeableCoverView coverView) {
        Preconditions.checkNotNull(coverView, "BadgeableCoverView");
        // The options are fetched before removal so they receive onRemoved. removeBadge still runs
        // when no ratings badge was present.
        final RatingsBadgeOptions badgeOptions = (RatingsBadgeOptions) coverView.getBadgeOptions(RatingsBadgeOptions.class);
        if (badgeOptions != null) {
            badgeOptions.onRemoved();
        }
        coverView.removeBadge(RatingsBadgeOptions.class);
    }

    /**
     * Enables gesture detection on a cover view if the device configuration allows it.
     * @param coverView - The BadgeableCoverView to enable or not enable gesture detection on.
     */
    public static void enableGestureDetection(@Nonnull final BadgeableCoverView coverView) {
        Preconditions.checkNotNull(coverView, "BadgeableCoverView");
        if (coverView.getResources().getBoolean(R.bool.isPeekBadgingEnabled)) {
            coverView.enableGestureDetection();
        }
    }

    /**
     * Sets the supplied {@link BadgeableCoverView} to the default title cover placeholder.
     *
     * @param placeholderImageCache The {@link PlaceholderImageCache} to acquire an appropriate image from.
     * @param coverView The {@link BadgeableCoverView} to set the placeholder on.
     * @param widgetContext The {@link WidgetContext} containing information about where the {@link BadgeableCoverView} is being called from.
     * @param viewModel The {@link CoverArtViewModel} containing information about the title we are acquiring a placeholder for.
     */
    public static void setToCoverPlaceholder(@Nonnull final PlaceholderImageCache placeholderImageCache,
            @Nonnull final BadgeableCoverView coverView, @Nonnull final WidgetContext widgetContext, @Nonnull final CoverArtViewModel viewModel) {
        Preconditions.checkNotNull(placeholderImageCache, "PlaceholderImageCache");
        Preconditions.checkNotNull(coverView, "BadgeableCoverView");
        Preconditions.checkNotNull(widgetContext, "BadgeWidgetContext");
        Preconditions.checkNotNull(viewModel, "CoverArtViewModel");

        final ContentType contentType = viewModel.getTitleModel().getContentType();
        final boolean isMovie = ContentType.isMovie(contentType);
        // Any content type that isContentType.isMovie rejects falls back to the TV placeholder.
        final int placeholderResId = isMovie ? R.drawable.loading_movie : R.drawable.loading_tv;

        final ImageSizeSpec imageSizeSpec = viewModel.getImageSize();
        // The placeholder is sized with the view model's image size spec, so the same resource can
        // give different drawables for different sizes.
        final Drawable placeholderDrawable = placeholderImageCache.getPlaceholderDrawable(placeholderResId, imageSizeSpec);
        coverView.setCoverDrawable(placeholderDrawable);

        // Always apply a placeholder text with the title to the cover art.
        final BadgeWidgetContext badgeWidgetContext = BadgeWidgetContext.obtain(WidgetContext.CAROUSEL, contentType);
        final String title = viewModel.getTitleModel().getTitle();

        applyPlaceholderTextBadge(coverView, badgeWidgetContext, title);
    }

    public static void applyPlaceholderTextBadge(@Nonnull final BadgeableCoverView coverView,
            @Nonnull final BadgeWidgetContext widgetContext, @Nullable final String text) {
        Preconditions.checkNotNull(coverView, "BadgeableCoverView");
        Preconditions.checkNotNull(widgetContext, "BadgeWidgetContext");

        PlaceholderTextBadgeOptions currentBadgeOptions =
                (PlaceholderTextBadgeOptions) coverView.getBadgeOptions(
                        PlaceholderTextBadgeOptions.class);

        // The first call creates the badge. Later calls reuse it, since removePlaceholderTextBadge
        // only hides it. The text may be null.
        if (currentBadgeOptions == null) {
            final PlaceholderTextBadgeOptions textBadge =
                    new PlaceholderTextBadgeOptions(widgetContext, text,
                            R.id.TitleTextBadge);
            coverView.applyBadge(textBadge);
        } else {
            currentBadgeOptions.setText(text);
            // Visibility is restored because an earlier removal may have hidden this instance.
            currentBadgeOptions.setVisible(true);
        }
    }

    public static void removePlaceholderTextBadge(@Nonnull final BadgeableCoverView coverView) {
        Preconditions.checkNotNull(coverView, "BadgeableCoverView");

        PlaceholderTextBadgeOptions currentBadgeOptions =
                (PlaceholderTextBadgeOptions) coverView.getBadgeOptions(
                        PlaceholderTextBadgeOptions.class);

        if (currentBadgeOptions != null) {
            // The badge is hidden rather than removed so the next apply can reuse the same
            // options. This does nothing if the badge was never applied.
            currentBadgeOptions.setVisible(false);
        }
    }

    /**
     * Applies or removes a Prime or HD badge to a cover view. This handles 3 cases:
     * 1) There are no badges on the cover. The badge will be added
     * 2) The current badge on the cover is different than the desired badge. The existing badge
     * will be replaced by the desired badge
     * 3) The current badge on the cover is the same as the desired badge. The desired badge will
     * not be added to the cover because it is already a badge on the desired cover.
     *
     * @param coverArtTitleModel Used to determine whether or not the title is a Prime or HD title.
     * @param coverView The cover view that the badge is added to or removed
     */
    public static void applyPrimeHdBadge(@Nonnull final CoverArtTitleModel coverArtTitleModel, @Nonnull final BadgeableCoverView coverView){
        Preconditions.checkNotNull(coverArtTitleModel, "CoverArtTitleModel");
        Preconditions.checkNotNull(coverView, "BadgeableCoverView cannot be null");
        // showHdEmblem maps to the HD flag and showPrimeEmblem to the Prime flag of the private
        // overload.
        applyPrimeHdBadge(coverArtTitleModel.showHdEmblem(), coverArtTitleModel.showPrimeEmblem(), coverView);
    }

    public static void removePrimeHdBadge(@Nonnull final BadgeableCoverView coverView) {
        Preconditions.checkNotNull(coverView, "BadgeableCoverView");
        coverView.removeBadge(HDPrimeBadgeOptions.class);
    }

    /**
     * This method helps in selecting the correct HD/PRIME offer based on the availability of the offer and device
     * supported playback of video and displays the HDPrimeBadgeOptions. It also helps removing the
     * HDPrimeBadgeOptions when no badge is needed
     * @param searchResultTitleModel Used to determine whether or not the title is a Prime or HD title.
     * @param coverView The cover view that the badge is added to or removed
     */
    public static void applyPrimeHdBadge(@Nullable final SearchResultTitleModel searchResultTitleModel, @Nonnull final BadgeableCoverView coverView){
        Preconditions.checkNotNull(coverView, "BadgeableCoverView cannot be null");
        // A null search model clears any HD/Prime badge instead of failing.
        if (searchResultTitleModel == null){
            coverView.removeBadge(HDPrimeBadgeOptions.class);
        } else {
            applyPrimeHdBadge(searchResultTitleModel.showHdEmblem(), searchResultTitleModel.showPrimeEmblem(), coverView);
        }
    }

    private static void applyPrimeHdBadge(boolean primeHd, boolean primePass, final BadgeableCoverView coverView) {
        // The HD emblem needs device support, but the Prime emblem does not. For example, a title
        // with both emblems on a device that cannot play HD gets the Prime badge only.
        final boolean shouldDisplayHdBadge = primeHd && sDeviceCapabilityConfig.canPlayHD();
        final boolean shouldDisplayPrimeBadge = primePass;
        final HDPrimeBadgeOptions badge = getHDPrimeBadgeOptions(shouldDisplayHdBadge, shouldDisplayPrimeBadge);
        if (badge != null) {
            final HDPrimeBadgeOptions currentBadgeOptions = (HDPrimeBadgeOptions) coverView
                    .getBadgeOptions(HDPrimeBadgeOptions.class);
            // The badge is reapplied only when its state changes, so rebinding the same title
            // leaves the existing badge untouched. Focusability is turned off only on this
            // fresh-apply path.
            if (currentBadgeOptions == null ||
                    currentBadgeOptions.getHDPrimeBadgeState() != badge.getHDPrimeBadgeState()) {
                coverView.applyBadge(badge);
                disableBadgeFocusability(coverView, badge);
            }
        } else {
            // No badge is needed, so any old PrimeHd badge is removed
            coverView.removeBadge(HDPrimeBadgeOptions.class);
        }
    }

    /**
     * Determines whether a HD, Prime, HD PRIME or no badge is needed
     * @param shouldDisplayHdOffer is true if an HD badge should be shown.
     * @param shouldDisplayPrimeOffer is true if a Prime badge should be shown.
     * @return reference to the badge that should be shown, or null if none
     */
    @Nullable
    private static HDPrimeBadgeOptions getHDPrimeBadgeOptions(final boolean shouldDisplayHdOffer,
                                                           final boolean shouldDisplayPrimeOffer) {
        // HD and Prime give HDPrime, HD alone gives HD, Prime alone gives Prime, and neither gives
        // null, which makes the caller remove the badge.
        return shouldDisplayHdOffer && shouldDisplayPrimeOffer
                ? new HDPrimeBadgeOptions(HDPrimeBadgeOptions.HDPrimeBadgeState.HDPrime)
                : shouldDisplayHdOffer ? new HDPrimeBadgeOptions(HDPrimeBadgeOptions.HDPrimeBadgeState.HD)
                : shouldDisplayPrimeOffer ? new HDPrimeBadgeOptions(HDPrimeBadgeOptions.HDPrimeBadgeState.Prime)
                : null;
    }

    private static void disableBadgeFocusability(final BadgeableCoverView coverView,
                                                 final BadgeOptions badge) {
        if (SET_BADGE_FOCUSABLE != null) {
            try {

                // The badge's runtime class is the key the view uses to find the badge. Passing
                // false makes that badge non-focusable.
                SET_BADGE_FOCUSABLE.invoke(coverView, badge.getClass(), false);

            } catch (final IllegalArgumentException e) {
                DLog.exception(e, "Unable to set badge focusability");
            } catch (final IllegalAccessException e) {
                DLog.exception(e, "Unable to set badge focusability");
            } catch (final InvocationTargetException e) {
                DLog.exception(e, "Unable to set badge focusability");
            }
        }
    }

    /**
     * Will set the {@link BadgeableCoverView} width and height to the values from {@link ImageSizeSpec}.
     *
     * @param coverView The {@link BadgeableCoverView} to update.
     * @param sizeSpec The {@link ImageSizeSpec} containing information about the size of the {@link BadgeableCoverView}.
     *
     * @throws NullPointerException if any method inputs are null.
     */
    public static void updateCoverViewToSize(@Nonnull final BadgeableCoverView coverView,
                                             @Nonnull final ImageSizeSpec sizeSpec) {
        // There are no explicit null checks here. A null argument fails with a
        // NullPointerException at the first dereference.
        final ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();

        if (layoutParams == null) {
            // New params are created only when the view has none yet.
            coverView.setLayoutParams(new ViewGroup.LayoutParams(sizeSpec.getWidth(), sizeSpec.getHeight()));
        } else {
            // Check to see if we actually need to change anything first.
            if (layoutParams.width != sizeSpec.getWidth() || layoutParams.height != sizeSpec.getHeight()) {
                // The existing params object is changed in place rather than replaced, so it keeps
                // its concrete type and any extra fields such as margins.
                layoutParams.width = sizeSpec.getWidth();
                layoutParams.height = sizeSpec.getHeight();
            }
        }
    }
}
