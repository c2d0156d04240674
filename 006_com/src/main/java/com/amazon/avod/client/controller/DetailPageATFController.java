package com.amazon.avod.client.controller;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnPause;
import amazon.android.di.events.OnStop;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.DetailPageActivity;
import com.amazon.avod.client.data.DetailPageDataFetcher;
import com.amazon.avod.client.data.DetailPageItemFetcher;
import com.amazon.avod.client.views.TitleView;
import com.amazon.avod.client.views.buttons.DetailPageButtonBoxController;
import com.amazon.avod.client.views.buttons.DetailPageButtonBoxView;
import com.amazon.avod.client.views.buttons.DetailPagePrimeLearnMoreBoxController;
import com.amazon.avod.client.views.buttons.WatchlistButtonController;
import com.amazon.avod.client.views.buttons.WatchlistButtonView;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.LicenseExpirationInfo;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates all of the Above the Fold (ATF) behavior of the Detail Page.
 * 
 * Usage notes:
 * 
 * <pre>
 * - Set the view using {@link #inflateView(ContentType)}
 * - Update the model, view state and display for the detail page using {@link #updateModel}
 * </pre>
 */
public class DetailPageATFController {
	private FrameLayout mATFViewGroup;
	private ContentType mContentType;

	private final TitleController mTitleViewController;
	private final DetailPageCoverArtController mCoverArtController;
	private final DetailPageButtonBoxController mButtonBoxController;
	private final DetailPagePrimeLearnMoreBoxController mPrimeBoxController;
	private final AmazonStudiosFeedbackController mAmazonStudiosFeedbackController;
	private final DetailPageVideoSynopsisController mDetailPageSynopsisController;
	private final VideoMetadataViewController mMetadataViewController;
	private final SeasonSelectorController mSeasonSelectorController;
	private final OwnershipBannerController mOwnershipBannerController;
	private final FadableHeroImageController mFadableHeroImageController;
	private final Optional<WatchlistButtonController> mWatchlistButtonController;
	private final Context mContext;
	
	private View mOfflineHeaderView;

	/**
	 * @param titleController The Controller for managing the title and the rating (if applicable)
	 * @param coverartController Controller for managing cover art and trailer video capabilities
	 * @param buttonBoxController The controller managing the Watch options, download (if applicable) etc.
	 * @param primeBoxController The controller managing the Prime eligibility messaging and Prime learn more dialog.
	 * @param amazonStudiosFeedbackController If applicable, the controller managing the Amazon Studio feedback
	 * @param videoSynopsisController Synopsis for the video plus additional information if it is an episode
	 * @param videoMetadataController Viewer for movie/video information like director/producer/runtime etc.
	 * @param seasonSelectorController Season Selector control to change current season being viewed
	 * @param ownershipBannerController Ownership banner controller
	 * @param fadableHeroImageController controller to move and fade the hero image
	 * @param watchlistButtonController optional controller for the watchlist button for videos
	 * @param activity activity to use for resources
	 */
	public DetailPageATFController(@Nonnull final TitleController titleController,
			@Nonnull final DetailPageCoverArtController coverartController,
			@Nonnull final DetailPageButtonBoxController buttonBoxController,
			@Nonnull final DetailPagePrimeLearnMoreBoxController primeBoxController,
			@Nonnull final AmazonStudiosFeedbackController amazonStudiosFeedbackController,
			@Nonnull final DetailPageVideoSynopsisController videoSynopsisController,
			@Nonnull final VideoMetadataViewController videoMetadataController,
			@Nonnull final SeasonSelectorController seasonSelectorController,
			@Nonnull final OwnershipBannerController ownershipBannerController,
			@Nonnull final FadableHeroImageController fadableHeroImageController,
			@Nullable final WatchlistButtonController watchlistButtonController,
			@Nonnull final Activity activity) {
		mTitleViewController = Preconditions.checkNotNull(titleController);
		mCoverArtController = Preconditions.checkNotNull(coverartController);
		mButtonBoxController = Preconditions.checkNotNull(buttonBoxController);
		mPrimeBoxController = Preconditions.checkNotNull(primeBoxController);
		mAmazonStudiosFeedbackController = Preconditions.checkNotNull(amazonStudiosFeedbackController);
		mDetailPageSynopsisController = Preconditions.checkNotNull(videoSynopsisController);
		mMetadataViewController = Preconditions.checkNotNull(videoMetadataController);
		mSeasonSelectorController = Preconditions.checkNotNull(seasonSelectorController);
		mOwnershipBannerController = Preconditions.checkNotNull(ownershipBannerController);
		mFadableHeroImageController = Preconditions.checkNotNull(fadableHeroImageController);
		// The watchlist controller is the only optional dependency. Every other collaborator is
		// required and is rejected if null.
		mWatchlistButtonController = Optional.fromNullable(watchlistButtonController);
		// The activity is kept only as a Context, for inflating layouts and creating the
		// container.
		mContext = Preconditions.checkNotNull(activity);
	}
	
	/**
	 * @return The View hierarchy associated with this View Group or null if the View hierarchy hasn't been inflated.
	 */
	public View getView() {
		// This stays null until the first inflateView call. After onOrientationChanged it may be
		// an empty container.
		return mATFViewGroup;
	}
	
	/**
	 * Inflates the View based on type if it hasn't been inflated previously or the content type has changed.
	 *
	 * @param contentType the types of video this View represents
	 * @return The topmost view of the view heirarchy associated with this controller. 
	 */
	public View inflateView(@Nonnull final ContentType contentType) {
		Preconditions.checkNotNull(contentType);		
		
		// The first call only creates the container. Later calls reuse the existing views only if
		// the type is unchanged and children are still attached. onOrientationChanged empties the
		// container, which forces a fresh inflate even for the same type.
		if (mATFViewGroup == null) {
			mATFViewGroup = new FrameLayout(mContext);
		} else if (mATFViewGroup.getChildCount() > 0 && mContentType == contentType) {
			return mATFViewGroup;
		}
		
		// This must be set before initializeChildControllers and the season-selector branch in
		// updateModel, because both read mContentType rather than the argument.
		mContentType = contentType;
		if (ContentType.isMovie(contentType)) {
			// The container must hold exactly one header layout, so any previous header is removed
			// before the movie or season layout is attached.
			mATFViewGroup.removeAllViews();
			ProfiledLayoutInflater.from(mContext).inflate(R.layout.detail_page_list_header_movie, mATFViewGroup, /* attachRoot= */true);
		} else {
			mATFViewGroup.removeAllViews();
			ProfiledLayoutInflater.from(mContext).inflate(R.layout.detail_page_list_header_season, mATFViewGroup, /* attachRoot= */true);
		}
		
		final View listHeader = mATFViewGroup.findViewById(R.id.DetailPageListHeader);
		// The header container itself is kept silent for accessibility. The spoken description is
		// set separately in setAccessibilityDescription.
		AccessibilityUtils.setDescriptionToNotRead(listHeader);
		
		// Every inflate creates new views, so each child controller must be rebound here.
		// Otherwise the children would keep pointing at detached views.
		initializeChildControllers();

		return mATFViewGroup;	
	}	

	/**
	 * Updates this controller and its views with the specified model.
	 * This should be called in the main thread.
	 * 
	 * @param coreDetailPageData data object containing the Item for the current detail page, and collection items
	 * @param activity Activity to use for ui operations
	 * @param justPurchasedOffer Indicates whether or not an offer was just purchased.
	 * @param data an object containing the user's data connection information
	 */
	public void updateModel(@Nonnull final DetailPageDataFetcher.CoreDetailPageData coreDetailPageData, @Nonnull final Activity activity,
			@Nullable final ContentOffer justPurchasedOffer, @Nonnull final DataConnection data) {
		Preconditions.checkNotNull(coreDetailPageData);
		Preconditions.checkNotNull(activity);
		
		final Item item = coreDetailPageData.getPrimaryItem().getItem();
		final OwnershipModel ownershipModel = coreDetailPageData.getOwnershipInformation();
		final ImmutableList<DetailPageItemFetcher.DetailPageItem> siblingItems = coreDetailPageData.getSiblingItems();
		
		// This inflates or reuses the views for the item's type before any child is updated, so
		// every child controller has views bound to the current layout.
		inflateView(item.getContentType());
		
		mTitleViewController.updateModel(item);
		// The button box must be updated before canWatchForFree is read below, because the Prime
		// box depends on that result.
		mButtonBoxController.updateModel(item, coreDetailPageData.getRawChildItems(), ownershipModel);
		if (mWatchlistButtonController.isPresent()) {
			mWatchlistButtonController.get().updateWatchlistButton(item);
		}
		final boolean canWatchForFree = mButtonBoxController.canWatchForFree();
		mPrimeBoxController.updateModel(item.getAsin(), ownershipModel, item.getContentType(), siblingItems, canWatchForFree);
		mCoverArtController.updateModel(item, ownershipModel);
		mAmazonStudiosFeedbackController.updateModel(item);
		mDetailPageSynopsisController.updateModel(item.getContentType(), item.getSynopsis(), item.getTitle());
		mMetadataViewController.updateModel(item);

		// mContentType now matches the item's type because of the inflateView call above. Movies
		// have no season selector, so it is reset instead of populated.
		if (ContentType.isMovie(mContentType)) {
			mSeasonSelectorController.resetSeasonSelectorView();
		} else {
			mSeasonSelectorController.updateModel(item.getSeriesAsin(), item.getSeasonNumber(), item.getContentType(), siblingItems);
		}

		// Here "online" means the data connection reports a connection.
		// onNetworkConnectivityChanged instead requires full network access.
		setOfflineHeaderVisibility(data.hasDataConnection());
		
		setAccessibilityDescription(item, justPurchasedOffer, activity);
	}
	
	public void updateOwnershipModels(final OwnershipModel callbackOwnershipModel,
							  final LicenseExpirationInfo licenseExpirationInfo,
							  final TitleOffers titleOffers,
							  final ContentType contentType) {
		// Ownership updates that arrive before the banner views exist are logged and dropped, not
		// queued.
		if (mOwnershipBannerController.hasViewsInflated()) {
			mOwnershipBannerController.updateModel(callbackOwnershipModel, licenseExpirationInfo, titleOffers, contentType);
		} else {
			DLog.error("OwnershipBannerController was not updated because its views have not been inflated");
		}
	}

	/**
	 * When the network status changes, we should update our display accordingly.
	 * @param toNetwork object representing the new network.
	 */
	public void onNetworkConnectivityChanged(final DetailedNetworkInfo toNetwork) {
		// Only a full network access state counts as online here, so partial connectivity still
		// shows the offline header.
		if (mOfflineHeaderView != null) {
			final boolean hasFullNetworkAccess = toNetwork.getNetworkState().isFullNetworkAccessState();
			setOfflineHeaderVisibility(hasFullNetworkAccess);
		} else {
			DLog.error("The OfflineHeaderView was not updated because it has not been inflated");
		}
	}

	/*
	 * Retrieves the references to the underlying views and passes those to the children for further view inflation.
	 */
	private void initializeChildControllers() {
		mTitleViewController.setView((TitleView) mATFViewGroup.findViewById(R.id.TitleView));
		mCoverArtController.setViewsFrom(mATFViewGroup);

		final View buttonBoxView = mATFViewGroup.findViewById(R.id.ButtonBox);
		mButtonBoxController.setView((DetailPageButtonBoxView) buttonBoxView);
		
		// The watchlist view is only looked up when a watchlist controller was supplied. Without
		// one, that view is never bound.
		if (mWatchlistButtonController.isPresent()) {
			final View watchlistButtonView = mATFViewGroup.findViewById(R.id.WatchListButtonView);
			mWatchlistButtonController.get().setView((WatchlistButtonView) watchlistButtonView);
		}

		// The Prime box finds its views inside the button box, so this lookup depends on the
		// ButtonBox view found above.
		mPrimeBoxController.setViewsFrom(buttonBoxView);
		mAmazonStudiosFeedbackController.setViewsFrom(mATFViewGroup);
		
		// Only season layouts have the season selector and bottom divider stubs. For movies, the
		// selector is reset instead of bound.
		if (!ContentType.isMovie(mContentType)) {
			mSeasonSelectorController.setView(
					ViewUtils.findViewById(mATFViewGroup, R.id.SeasonSelectorStub, ViewStub.class),
					ViewUtils.findViewById(mATFViewGroup, R.id.DetailPageListHeaderBottomDividerStub, ViewStub.class));
		} else {
			mSeasonSelectorController.resetSeasonSelectorView();
		}

		mOwnershipBannerController.setViews((TextView) mATFViewGroup.findViewById(R.id.OwnershipHeaderView),
				(TextView) mATFViewGroup.findViewById(R.id.IncludedWithPrime));
		
		mFadableHeroImageController.setFadeAnchors(mATFViewGroup.findViewById(R.id.heroImageFadeAnchor));
		
		// This reference is replaced on every inflate. It stays null until the first inflate, and
		// network changes are ignored while it is null.
		mOfflineHeaderView = mATFViewGroup.findViewById(R.id.OfflineHeaderView);
	}
	
	/*
	 * Sets all of the content descriptions.
	 */
	private void setAccessibilityDescription(final Item item, 
			final ContentOffer justPurchasedOffer, final Activity activity) {
		// The banner's description is read as it stands at this call. Later ownership updates do
		// not refresh this text.
		AccessibilityUtils.setDescription(activity, 
				item.getTitle(),
				activity.getString(R.string.description_details_and_viewing_options), 
				getJustPurchasedDescription(activity, justPurchasedOffer),
				mOwnershipBannerController.getContentDescription());
	}

	/*
	 * @param isOnline indicates if the app is online, used to determine if the offline header should be displayed or
	 * not.
	 */
	private void setOfflineHeaderVisibility(boolean isOnline) {
		// The header is the inverse of connectivity: it is visible only when offline.
		ViewUtils.setViewVisibility(mOfflineHeaderView, !isOnline);
	}

	/*
	 * @return the just purchased content description.
	 */
	private String getJustPurchasedDescription(final Context context, final ContentOffer justPurchasedOffer) {
		// This is an identity comparison against the activity's sentinel. When it matches, there
		// is no purchase line and null is returned.
		if (justPurchasedOffer == DetailPageActivity.NO_OFFER_PURCHASED) {
			return null;
		}
		
		boolean isRental = false;
		String descriptionString = null;
		
		final ContentOffer.Type justPurchasedOfferType = justPurchasedOffer.getOfferType();
		// Season rentals count as rentals, so both use the "rented" wording.
		isRental = justPurchasedOfferType.isRental() || justPurchasedOfferType.isSeasonRental();
		
		// Episodes get their own strings, and anything else uses the generic wording. The result
		// covers four cases: episode or not, crossed with rental or purchase.
		if (ContentType.isEpisode(justPurchasedOffer.getContentType())) {
			if (isRental) {
				descriptionString = context.getString(R.string.description_successfully_rented_episode);
			} else {
				descriptionString = context.getString(R.string.description_successfully_purchased_episode);
			}
		} else {
			// not an episode
			if (isRental) {
				descriptionString = context.getString(R.string.description_successfully_rented);
			} else {
				descriptionString = context.getString(R.string.description_successfully_purchased);
			}
		}
		
		return descriptionString;
	}

	@ListensTo(OnCreate.class)
	public void doCreationTasks(LifecycleEvent event) {
		mCoverArtController.initializeOnActivityCreation(event);
		mButtonBoxController.initializeOnActivityCreation(event);
		mAmazonStudiosFeedbackController.onActivityCreate(event);
	} 

	public void onOrientationChanged() {
		if (mATFViewGroup != null) {
			// Clearing the children makes the next inflateView rebuild the layout and rebind all
			// child controllers, even when the content type is unchanged.
			mATFViewGroup.removeAllViews();
			mMetadataViewController.onOrientationChanged();
			mDetailPageSynopsisController.onOrientationChanged();
			mCoverArtController.clearTrailerButton();
			mButtonBoxController.onOrientationChanged();
		}
	}
	
	@ListensTo(OnPause.class)
	public void doPauseTasks(LifecycleEvent event) {
		// If nothing was ever inflated, the child controllers have no views, so the pause, stop
		// and destroy handlers do nothing. Creation tasks run regardless.
		if (mATFViewGroup != null) {
			mButtonBoxController.onPause();
		}
	} 

	@ListensTo(OnStop.class)
	public void doStopTasks(LifecycleEvent event) {
		if (mATFViewGroup != null) {
			mCoverArtController.clearCache(event);
			mButtonBoxController.cancelWatchOptionsTaskOnStop(event);
			mSeasonSelectorController.cancelSeasonListDataTask(event);
		}
	}

	@ListensTo(OnDestroy.class)
	public void doDestroyTasks(LifecycleEvent event) {
		if (mATFViewGroup != null) {
			mCoverArtController.destroyCache(event);
			mButtonBoxController.destroy(event);
		}
	}

	public void onDownloadStatusChanged(final String asin, final DownloadStatus status) {
		// Download events that arrive before the button box view exists are logged and dropped.
		if (mButtonBoxController.hasViewInflated()) {
			mButtonBoxController.onDownloadStatusChanged(asin, status);
		} else {
			DLog.error("The ButtonBoxController's DownloadStatus was not updated because its view has not been inflated");
		}
	}

	public void onDownloadProgressChanged(final String asin) {
		if (mButtonBoxController.hasViewInflated()) {
			mButtonBoxController.onDownloadProgressChanged(asin);
		} else {
			DLog.error("The ButtonBoxController's DownloadProgress was not updated because its view has not been inflated");
		}
	}
}
