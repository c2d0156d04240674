/*
 * A controller is created once for each grid tile view, stored on that view as a tag with
 * attachViewController, and found again later with getViewController. Each call to
 * updateToViewModel stores the model, hides the prime status area, then either refreshes or clears
 * the download badges and, when the gutter is expanded, may fill in the prime status area. It
 * finishes by rebuilding the accessibility description from the badge phrases, so the badges must
 * be settled before that step runs.
 */
package com.amazon.avod.client.views.grid;

import amazon.widget.BadgeableCoverView;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.client.views.badges.BadgeWidgetContext;
import com.amazon.avod.client.views.badges.download.DownloadStatusBadgeController;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.client.views.models.CoverArtWithOverlayViewModel;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.drm.DRMAssetLicense;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.AccessibilityDescriptionUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DateTimeUtils;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * A {@link View} controller class that is associated with a single grid tile.
 * </p>
 * Keeps the cover art, download badges and prime download status of the tile in sync with its view model.
 */
public class GridTileViewController {
    /**
     * Cover art and download badges are both drawn on this view, found under R.id.Image in the
     * tile.
     */
    @Nonnull
    public final BadgeableCoverView coverView;

    /**
     * The offline check in updatePrimeStatusUI reads this connection, set in the constructor, not
     * the connection passed to updateToViewModel.
     */
    private final DataConnection mDataConnection;

    private final View mPrimeDownloadStatusLayout;
    private final ImageView mPrimeDownloadStatusImageView;
    private final TextView mPrimeDownloadStatusTextView;
    /**
     * Decides two things: whether the hidden status area keeps its space (INVISIBLE) or collapses
     * (GONE), and whether prime status is worked out at all.
     */
    private final boolean mShowExpandedGutter;

    // Controllers
    private final DownloadStatusBadgeController mDownloadStatusBadgeController;

    /**
     * Starts absent, so the accessibility description reads as loading until the first model
     * arrives.
     */
    @Nonnull
    private Optional<CoverArtViewModel> mViewModel = Optional.absent();

    /**
     * Constructor of the object.
     * @param showExpandedGutter Whether the prime download status area below the cover art is shown.
     * @param gridTileView The grid tile {@link View} that this data is associated with.
     * @param dataConnection A {@link DataConnection} reference.
     */
    public GridTileViewController(final boolean showExpandedGutter,
                                  @Nonnull  final View gridTileView,
                                  @Nonnull  final DataConnection dataConnection) {
        mShowExpandedGutter = showExpandedGutter;
        // The tile view is only checked and searched for child views here; it is not kept as a
        // field.
        Preconditions.checkNotNull(gridTileView,
                "Cannot generate GridTileViewData for a null grid tile view");
        mDataConnection = Preconditions.checkNotNull(dataConnection,
                "Cannot generate GridTileViewData with a null DataConnection reference");
        coverView = ViewUtils.findViewById(gridTileView, R.id.Image, BadgeableCoverView.class);
        // Built after the coverView lookup because the badge controller draws on that view.
        mDownloadStatusBadgeController = new DownloadStatusBadgeController(coverView);
        mPrimeDownloadStatusLayout = ViewUtils.findViewById(gridTileView, R.id.PrimeDownloadStatusMessage, View.class);
        // The text and image views are looked up inside the status layout, so that layout has to
        // be found first.
        mPrimeDownloadStatusTextView = ViewUtils.findViewById(mPrimeDownloadStatusLayout, R.id.StatusText, TextView.class);
        mPrimeDownloadStatusImageView = ViewUtils.findViewById(mPrimeDownloadStatusLayout, R.id.StatusImage, ImageView.class);
    }

    /**
     * Attaches the given view controller to the provided view.
     */
    public static void attachViewController(@Nonnull final View view,
                                            @Nonnull final GridTileViewController viewController) {
        Preconditions.checkNotNull(view, "Must pass non-null view to attachViewController");
        Preconditions.checkNotNull(viewController, "Must pass non-null view to attachViewController");
        // getViewController reads the same R.id.viewHolder key, so both methods must keep using
        // it.
        view.setTag(R.id.viewHolder, viewController);
    }

    /**
     * Retrieves the {@link GridTileViewController} that is attached to the provided {@code view}.
     */
    @Nonnull
    public static GridTileViewController getViewController(@Nonnull final View view) {
        Preconditions.checkNotNull(view, "Must pass non-null view to getViewController");
        final Object viewHolder = view.getTag(R.id.viewHolder);
        Preconditions.checkNotNull(viewHolder, "viewHolder tag must be attached to the provided view");
        // A missing tag fails the check above with a NullPointerException; a tag holding some
        // other type fails here with an IllegalArgumentException.
        Preconditions.checkArgument(viewHolder instanceof GridTileViewController,
                "view holder must be an instance of GridTileViewData");
        return (GridTileViewController) viewHolder;
    }

    /**
     * Sets the cover art {@link Drawable} in the view.
     */
    public void setCoverDrawable(@Nullable final Drawable drawable) {
        coverView.setCoverDrawable(drawable);
    }

    /**
     * @return
     *      The last view model that was provided to {@link #updateToViewModel(DataConnection, Optional)}.
     */
    @Nonnull
    public Optional<CoverArtViewModel> getViewModel() {
        return mViewModel;
    }

    private boolean hasDownloadInformationToShow() {
        // True only for an overlay view model that has at least one download info; a plain
        // CoverArtViewModel or an empty list never shows badges.
        return mViewModel.isPresent() &&
               (mViewModel.get() instanceof CoverArtWithOverlayViewModel) &&
               !((CoverArtWithOverlayViewModel) mViewModel.get()).getDownloadInfos().isEmpty();
    }

    /**
     * Gets called when the Cover Art gets updated by the data adapter.
     * View Holder updates to have the latest information.
     */
    public void updateToViewModel(@Nonnull final DataConnection dataConnection,
            @Nonnull final Optional<CoverArtViewModel> viewModel) {
        Preconditions.checkNotNull(dataConnection, "Must provide a data connection to updateToViewModel");
        Preconditions.checkNotNull(viewModel, "Must provide a viewModel to updateToViewModel");

        // Stored before the check below, because hasDownloadInformationToShow reads this field.
        mViewModel = viewModel;
        // The area is hidden on every update so that status text from an earlier model is gone
        // before anything new is shown.
        if (mShowExpandedGutter) {
            mPrimeDownloadStatusLayout.setVisibility(View.INVISIBLE);
        } else {
            mPrimeDownloadStatusLayout.setVisibility(View.GONE);
        }

        if (hasDownloadInformationToShow()) {
            final CoverArtViewModel viewModelCopy = mViewModel.get();
            final CoverArtTitleModel title = viewModelCopy.getTitleModel();
            final CoverArtWithOverlayViewModel withDownloadState = (CoverArtWithOverlayViewModel) viewModelCopy;
            final BadgeWidgetContext widgetContext =
                    BadgeWidgetContext.obtain(BadgeWidgetContext.WidgetContext.GRID, title.getContentType());

            mDownloadStatusBadgeController.updateBadges(withDownloadState.getDownloadInfos(), title.getAsin(),
                                                        widgetContext);
            // Prime status is only worked out when the gutter is expanded, since otherwise the
            // status area stays GONE.
            if (mShowExpandedGutter) {
                updatePrimeStatusUI(withDownloadState.getDownloadInfos(), title.getContentType(),
                                    title.isPrimeDownload(), title.getPrimeOfferAsin(),
                                    title.getPrimeOfferEnd(), withDownloadState.getLicenseInfos());
            }
        } else {
            // Clearing here removes badges left by an earlier model that had downloads.
            mDownloadStatusBadgeController.clear();
        }

        // Runs last because it reads the content description phrases from the badge controller,
        // which were just updated or cleared.
        updateAccessibilityDescription();
    }

    /**
     * Updates the cover view's accessibility description from the current view model and download badges.
     */
    private void updateAccessibilityDescription() {
        if (mViewModel.isPresent()) {
            AccessibilityDescriptionUtils.setCoverArtDescription(coverView,
                                                                 mViewModel.get().getTitleModel(),
                                                                 mDownloadStatusBadgeController.getContentDescriptionPhrases());
        } else {
            AccessibilityUtils.setDescription(coverView, true, R.string.description_loading_please_wait);
        }
    }

    private void updatePrimeStatusUI(@Nonnull final ImmutableList<ClientDownloadInfo> downloadInfos,
            @Nonnull final ContentType contentType, final boolean isPrimeDownload,
            @Nullable final String primeOfferAsin, final long primeOfferEnd,
            @Nonnull final ImmutableList<DRMAssetLicense> licenseInfos) {
        /*
         * For prime movie downloads, show the offer end date when the offer is about to end, and while offline
         * show the expiry state of the downloaded license, overriding the download badges if it has expired.
         */
        if (ContentType.isMovie(contentType) && isPrimeDownload) {
            // An offer end of zero or less counts as no end date, so no end-date text is shown.
            final boolean isValidOfferEnd = primeOfferEnd > 0;
            final boolean isOfferExpired = primeOfferEnd <= System.currentTimeMillis();
            final long notificationWindowMillis = TimeUnit.DAYS.toMillis(coverView.getContext().getResources()
                    .getInteger(R.integer.prime_offer_ending_notification_window_days));
            // This difference is also negative once the offer has passed, which is why
            // isOfferExpired is checked too. For example, if the window resource were 7 days, an
            // offer ending in 3 days gives true and one ending in 10 days gives false.
            final boolean isOfferAboutToExpire = primeOfferEnd - System.currentTimeMillis() < notificationWindowMillis;

            if (isValidOfferEnd && !isOfferExpired && isOfferAboutToExpire) {

                final String dateFormat = coverView.getContext().getString(R.string.prime_subscribed_ending_soon_overlay_date_format);
                // A new formatter is built on each call from the localized pattern string, using
                // the default locale.
                final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                final String offerEndTime = sdf.format(new Date(primeOfferEnd));
                mPrimeDownloadStatusTextView.setText(offerEndTime);
                mPrimeDownloadStatusImageView.setVisibility(View.GONE);
                mPrimeDownloadStatusTextView.setVisibility(View.VISIBLE);
                mPrimeDownloadStatusLayout.setVisibility(View.VISIBLE);
            }

            // The offline block runs whether or not the offer-end text was shown, and may
            // overwrite that text.
            if (!mDataConnection.hasDataConnection()) {
                boolean foundPrimeAsin = false;
                for (final ClientDownloadInfo downloadInfo : downloadInfos) {
                    // The search looks for the offer asin among the download infos. If getAsin
                    // returns a string, a null primeOfferAsin matches nothing.
                    if (downloadInfo.getAsin().equals(primeOfferAsin)) {
                        foundPrimeAsin = true;
                        break;
                    }
                }

                if (foundPrimeAsin) {
                    // Only the first license in the list is consulted.
                    final DRMAssetLicense license = licenseInfos.isEmpty() ? null : licenseInfos.get(0);
                    if (license == null) {
                        // Returns with any offer-end text from above still showing.
                        DLog.error("no license found for GridTileView for prime download asin %s", primeOfferAsin);
                        return;
                    }

                    // A license that is neither started nor expired adds nothing, so the status
                    // area keeps whatever the offer-end step set.
                    if (!license.isPlaybackStarted() && !license.isExpired()) {
                        return;
                    }

                    // An expired license replaces the status with the expired message and icon,
                    // and clears the badges. The accessibility description built afterwards then
                    // has no badge phrases.
                    if (license.isExpired()) {
                        final String text = coverView.getContext().getString(R.string.prime_offline_download_expired_overlay_message);
                        mPrimeDownloadStatusTextView.setText(text);
                        mPrimeDownloadStatusImageView.setImageResource(R.drawable.dl_prime_unavailable);
                        // The icon is forced to the small download status size in both width and
                        // height.
                        ViewGroup.LayoutParams imageViewLp = mPrimeDownloadStatusImageView.getLayoutParams();
                        int dimension = coverView.getContext().getResources().getDimensionPixelSize(R.dimen.download_status_image_size_small);
                        imageViewLp.width = dimension;
                        imageViewLp.height = dimension;
                        mPrimeDownloadStatusImageView.setLayoutParams(imageViewLp);
                        mPrimeDownloadStatusImageView.setVisibility(View.VISIBLE);
                        mPrimeDownloadStatusTextView.setVisibility(View.VISIBLE);
                        mPrimeDownloadStatusLayout.setVisibility(View.VISIBLE);

                        //hide other download status overlays
                        mDownloadStatusBadgeController.clear();
                    } else {
                        // The hours window is turned into seconds to match
                        // getLicenseRemainingSeconds. For example, 48 hours gives 172800 seconds.
                        final long notificationWindowSeconds =  TimeUnit.HOURS.toSeconds(
                                coverView.getContext().getResources().getInteger(
                                    R.integer.prime_download_expiring_notification_window_hours));
                        // With a 48-hour window, a license with 3600 seconds left passes this
                        // check and is formatted from 3,600,000 milliseconds.
                        if (license.getLicenseRemainingSeconds() < notificationWindowSeconds) {
                            final long licenseRemainingMillis =
                                TimeUnit.SECONDS.toMillis(license.getLicenseRemainingSeconds());
                            final DateTimeUtils dateTimeUtils = new DateTimeUtils(coverView.getContext());
                            // The remaining time is formatted as a rental period and then inserted
                            // into the localized format string.
                            final String timeToExpiry = dateTimeUtils.formatRentalPeriod(licenseRemainingMillis,
                                    DateTimeUtils.RentalPeriodFormatting.PLURAL_RENTAL_PERIOD_MODE);
                            final String format = coverView.getContext().getString(R.string.prime_offline_download_overlay_time_to_expiry_format);
                            final String text = String.format(format, timeToExpiry);
                            mPrimeDownloadStatusTextView.setText(text);
                            // Only text is shown for time to expiry, so the icon, which may hold
                            // the expired image from an earlier update, is hidden.
                            mPrimeDownloadStatusImageView.setVisibility(View.GONE);
                            mPrimeDownloadStatusTextView.setVisibility(View.VISIBLE);
                            mPrimeDownloadStatusLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
}
