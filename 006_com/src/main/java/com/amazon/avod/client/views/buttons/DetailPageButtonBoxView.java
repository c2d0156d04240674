package com.amazon.avod.client.views.buttons;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.PurchaseDialogBuilderFactory;
import com.amazon.avod.client.views.MovieDownloadStatusView;
import com.amazon.avod.client.views.TitleUnavailableViewCreator;
import com.amazon.avod.client.views.WatchNowBigView;
import com.amazon.avod.client.views.models.WatchNowBigViewModel;
import com.amazon.avod.client.views.models.WatchNowBigViewModel.WatchActionType;
import com.amazon.avod.client.views.util.DetailPageATFViewUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.RestrictionType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.metrics.DetailPageTimeToWatchNowMetricsLogger;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.resume.IWatchOption;
import com.amazon.avod.resume.WatchOptionType;
import com.amazon.avod.resume.WatchOptions;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerButtonController;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerUtils;
import com.amazon.avod.util.EnumUtils;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.OfferUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A view that shows the detail page button box. This view contains the following:
 * - Watchlist button (if a watchlist button creator is available).
 * - Purchasable offer buttons with an SD/HD toggle text or, on compact devices, one
 * button for more purchase options.
 * - Download button for downloadable or already downloaded content.
 * - Play buttons for the available watch options.
 * - Optional title
 */
public class DetailPageButtonBoxView extends LinearLayout {

    /**
     * Buy buttons in this box always show the content type.
     */
    private static final boolean SHOW_CONTENT_TYPE = true;
    /**
     * Never a valid list index, so no option is marked as the last resume option when none exists.
     */
    private static final int NO_RESUME_OPTION_INDEX = -1;

    private BuyButtonViewCreator mBuyButtonViewCreator;
    private BuyButtonViewToggleGroup mBuyButtonViewToggleGroup;
    private PurchaseInitiator.OnPurchaseComplete mOnPurchaseComplete;
    private DetailPageTimeToWatchNowMetricsLogger mDPTimeToWatchNowLogger;
    private ClickListenerFactory mClickListenerFactory;
    private TitleUnavailableViewCreator mTitleUnavailableViewCreatorImpl;
    private PurchaseOptionClickListenerCreator mPurchaseOptionClickListenerCreator;
    private OfferUtils mOfferUtils;
    private ContentOffer.Format mBuyButtonPreferredFormat;
    private RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final LinearLayout mWatchlistButtonContainer;
    private final TextView mButtonBoxTitle;
    private final TextView mFSK18Text;
    private final TextView mButtonBoxHDOnlyTitle;
    private final LinearLayout mOffersContainer;
    private final View mShowMoreOffersButtonContainer;
    private final Button mShowMoreOffersButton;
    private final TextView mOfferToggleTextView;
    private final MovieDownloadStatusView mDownloadContentView;
    private final ViewStub mTitleUnavailableStub;
    private final LinearLayout mWatchButtonContainer;
    /**
     * Cached watch buttons, in the same order as the models built on the last update. Entries are
     * appended and hidden, never removed.
     */
    private final List<WatchNowBigView> mWatchButtonViews = Lists.newLinkedList();
    private WatchlistButton mWatchlistButton;
    /**
     * Null until initialize runs, so updateView before initialize fails on isPresent().
     */
    private Optional<WatchlistButtonViewCreator> mWatchlistButtonViewCreator;
    private final boolean mShouldShowTitle;
    @Nullable
    private DevicePickerButtonController mDevicePickerButtonController;

    /**
     * The lookup in updateWatchOptions unboxes the result straight into an int, so a
     * WatchActionType with no entry here would throw a NullPointerException there instead of
     * falling back to a default background.
     */
    private final static ImmutableMap<WatchActionType, Integer> WATCH_ACTION_TYPE_DEVICE_PICKER_BG_RESOURCE_MAP =
            EnumUtils.checkFullMapping(WatchActionType.class,
                    ImmutableMap.of(
                            WatchActionType.START_LOCAL_PLAYBACK_SESSION,
                                R.drawable.btn_device_picker_selector,
                            WatchActionType.START_REMOTE_PLAYBACK_SESSION,
                                R.drawable.btn_device_picker_selector_alt,
                            WatchActionType.JOIN_REMOTE_SESSION,
                                R.drawable.btn_device_picker_selector_alt));

    public interface TitleViewModel {
        String getTitleText();
        boolean hasTitle();
    }

    public DetailPageButtonBoxView(final Context context, final AttributeSet atts) {
        super(context, atts);
        final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(context);
        inflater.inflate(R.layout.detail_page_button_box_view_layout, this);

        mWatchlistButtonContainer = (LinearLayout) findViewById(R.id.WatchListButtonContainer);
        mButtonBoxTitle = (TextView) findViewById(R.id.ButtonBoxTitle);
        mFSK18Text = (TextView) findViewById(R.id.FSK18Text);
        mButtonBoxHDOnlyTitle = (TextView)findViewById(R.id.ButtonBoxHDOnlyTitle);
        mOffersContainer = (LinearLayout) findViewById(R.id.offersLinearLayout);
        mShowMoreOffersButtonContainer = findViewById(R.id.AllPurchaseOption);
        // The button is looked up inside its container, so the id only needs to be unique within
        // that included layout.
        mShowMoreOffersButton = (Button)mShowMoreOffersButtonContainer.findViewById(R.id.AmazonButtonDefault);
        mOfferToggleTextView = (TextView)findViewById(R.id.OfferToggleTextView);
        mOfferToggleTextView.setTextColor(getResources().getColorStateList(R.color.clickable_link));
        // The preferred format lives on the view, not the model, so an SD choice made through the
        // toggle persists across later updateView calls.
        mBuyButtonPreferredFormat = ContentOffer.Format.HD;

        mDownloadContentView = (MovieDownloadStatusView)findViewById(R.id.DownloadView);
        mTitleUnavailableStub = (ViewStub) findViewById(R.id.detail_page_title_unavailable_stub);
        mWatchButtonContainer = (LinearLayout) findViewById(R.id.WatchNowButtonContainer);

        // Allows us to hide/show the optional title with a boolean value
        final TypedArray a = getContext().obtainStyledAttributes(atts, R.styleable.DetailPageButtonBoxView);
        // Index 0 is the first attribute of the DetailPageButtonBoxView styleable. Reordering that
        // styleable changes what is read here. Without the attribute, the title stays hidden.
        mShouldShowTitle = a.getBoolean(0, false);
        // The TypedArray must be recycled once read.
        a.recycle();

        RefMarkerUtils.setRefMarker(mShowMoreOffersButton, context.getString(R.string.ref_buy_see_more));
    }

    /**
     * Initializes the view by populating the views button view creator instances and providing a callback instance for
     * handling purchase completion related events.
     */
    public void initialize(@Nonnull final TitleUnavailableViewCreator titleUnavailableViewCreatorImpl,
                           @Nonnull final BuyButtonViewCreator buyButtonViewCreator,
                           @Nonnull final BuyButtonViewToggleGroup buyButtonViewToggleGroup,
                           @Nonnull final PurchaseInitiator.OnPurchaseComplete onPurchaseComplete,
                           @Nonnull final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
                           @Nonnull final PurchaseDialogBuilderFactory purchaseDialogBuilderFactory,
                           @Nonnull final DetailPageTimeToWatchNowMetricsLogger detailPageTimeToWatchNowLogger,
                           @Nonnull final OfferUtils offerUtils,
                           @Nonnull final ClickListenerFactory clickListenerFactory,
                           @Nonnull final PurchaseInitiator purchaseInitiator,
                           @Nonnull final Optional<WatchlistButtonViewCreator> watchlistButtonViewCreator,
                           @Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
                           @Nullable final DevicePickerButtonController devicePickerButtonController) {
        mTitleUnavailableViewCreatorImpl = Preconditions.checkNotNull(titleUnavailableViewCreatorImpl,
                                                                    "titleUnavailableViewCreatorImpl must not be null");
        mBuyButtonViewCreator = Preconditions.checkNotNull(buyButtonViewCreator,
                                                                    "buyButtonViewCreator must not be null");
        mBuyButtonViewToggleGroup = Preconditions.checkNotNull(buyButtonViewToggleGroup,
                                                               "buyButtonViewToggleGroup must not be null");
        mOnPurchaseComplete = Preconditions.checkNotNull(onPurchaseComplete, "onPurchaseComplete must not be null");
        mDPTimeToWatchNowLogger = Preconditions.checkNotNull(detailPageTimeToWatchNowLogger,
                                                                "detailPageTimeToWatchLogger must not be null");
        mOfferUtils = Preconditions.checkNotNull(offerUtils, "offerUtils must not be null");
        mClickListenerFactory = Preconditions.checkNotNull(clickListenerFactory, "clickListenerFactory must not be null");
        mWatchlistButtonViewCreator = Preconditions.checkNotNull(watchlistButtonViewCreator,
                                                                    "watchlistButtonViewCreator must not be null");
        mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry, "remoteDeviceRegistry");
        mDevicePickerButtonController = devicePickerButtonController;
        mPurchaseOptionClickListenerCreator =
                new PurchaseOptionClickListenerCreator(clickListenerFactory,
                                                       purchaseInitiator,
                                                       purchaseDialogBuilderFactory,
                                                       onPurchaseComplete,
                                                       marketplaceAwarePriceFormatter);
    }

    /**
     * Updates the view if the availability of purchase options for a Title has changed.
     *
     * @param detailPageButtonBoxViewModel The set of purchasable offers for the paired Title and other data to display.
     */
    public void updateView(final DetailPageButtonBoxViewModel detailPageButtonBoxViewModel) {
        updateTitleView(detailPageButtonBoxViewModel.mTitleViewModel);
        final boolean hasPurchaseButtons = updatePurchaseButtons(detailPageButtonBoxViewModel);
        final boolean hasDownloadButtons = updateDownloadButtons(detailPageButtonBoxViewModel.mDownloadInfo,
                detailPageButtonBoxViewModel.mPrimaryItem,
                detailPageButtonBoxViewModel.mIsContentDownloadable);
        final boolean hasContentUnavailableButton = updateContentUnavailableButton(
                detailPageButtonBoxViewModel.mPrimaryItem,
                detailPageButtonBoxViewModel.mIsContentDownloadedAndReadyToWatch);

        boolean hasWatchlistButton = false;
        // Without a watchlist creator, the watchlist never counts toward showing the box.
        if (mWatchlistButtonViewCreator.isPresent()) {
            hasWatchlistButton = updateWatchlistButton(detailPageButtonBoxViewModel.mCanModifyWatchlistState,
                    detailPageButtonBoxViewModel.mPrimaryItem);
        }

        // If any button is available, show the view
        if (hasWatchlistButton || hasPurchaseButtons || hasDownloadButtons || hasContentUnavailableButton) {
            setVisibility(View.VISIBLE);
            // FSK18 content shows its age verification notice
            if (RestrictionType.isFSK18Content(detailPageButtonBoxViewModel.mPrimaryItem.getPurchaseRestriction())) {
                mFSK18Text.setVisibility(View.VISIBLE);
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the watch options available in the view.
     *
     * @param watchOptions to use in rendering the view.
     * @param item for which to render play buttons.
     * @param ownershipModel representing the ownership status for this item.
     */
    public void updateWatchOptions(@Nonnull final WatchOptions watchOptions,
        @Nonnull final Item item, @Nonnull final OwnershipModel ownershipModel) {
        Preconditions.checkNotNull(watchOptions, "watchOptions");
        Preconditions.checkNotNull(item, "item");
        Preconditions.checkNotNull(ownershipModel, "ownershipModel");
        // An empty list is rejected before any view is touched, so cached views stay as they were.
        Preconditions.checkArgument(!watchOptions.isEmpty(), "watchOptions must not be empty.");

        final List<WatchNowBigViewModel> watchNowBigViewModels = createWatchButtonViewModels(watchOptions, item,
                ownershipModel);
        int i = 0;
        for (final WatchNowBigViewModel model : watchNowBigViewModels) {
            final WatchNowBigView watchNowBigView;
            final boolean newView;

            // If a view doesn't exist, create it
            if (mWatchButtonViews.size() <= i) {
                newView = true;

                watchNowBigView = new WatchNowBigView(getContext(), mDPTimeToWatchNowLogger, mClickListenerFactory);
                setWatchNowButtonLayoutParams(watchNowBigView);
                mWatchButtonViews.add(watchNowBigView);
            } else {
                newView = false;

                watchNowBigView = mWatchButtonViews.get(i);
                watchNowBigView.setVisibility(View.VISIBLE);
            }

            watchNowBigView.setData(model);

            // The controller is optional. The device picker is configured only when both the
            // controller and this model's picker model exist.
            if (mDevicePickerButtonController != null && model.getDevicePickerButtonModel() != null) {
                final View devicePickerButton = watchNowBigView.getDevicePickerButton();

                int bgResId = WATCH_ACTION_TYPE_DEVICE_PICKER_BG_RESOURCE_MAP.get(model.getWatchActionType());
                devicePickerButton.setBackgroundResource(bgResId);

                mDevicePickerButtonController.registerViewWithModel(devicePickerButton, model.getDevicePickerButtonModel());
            }

            // Add view if newly created
            if (newView) {
                // Only new views are added to the container, because reused views are already in
                // it. Adding a reused one again would fail, since it already has a parent.
                mWatchButtonContainer.addView(watchNowBigView);
            }

            i++;
        }

        // This counts models, not watch options. It can be smaller than watchOptions.size() when
        // prime upsell skips remote options, and it can be zero, in which case every cached view
        // is hidden.
        final int numberOfWatchOptions = i;
        // Hide the views beyond the current number of watch options
        for (final ListIterator<WatchNowBigView> iter = mWatchButtonViews.listIterator(); iter.hasNext(); ) {
            if (iter.nextIndex() < numberOfWatchOptions) {
                iter.next();
            } else {
                iter.next().setVisibility(View.GONE);
            }
        }

        setVisibility(View.VISIBLE);

        mWatchButtonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the watch options available in the view.
     */
    public void hideWatchOptions() {
        for (final WatchNowBigView watchNowBigView : mWatchButtonViews) {
            watchNowBigView.setVisibility(View.GONE);
        }

        mWatchButtonContainer.setVisibility(View.GONE);
    }

    /**
     * To be called when the status of a download changes; for example: a new download has started
     * or a paused download has resumed.
     * @param clientDownloadInfo the relevant ClientDownloadInfo.
     * @param item the relevant Item.
     * @param isContentDownloadable whether the current title is downloadable.
     */
    public void onDownloadStatusChanged(final ClientDownloadInfo clientDownloadInfo,
                                        final Item item,
                                        final boolean isContentDownloadable) {
        if (mDownloadContentView != null) {
            mDownloadContentView.setData(clientDownloadInfo, item, isContentDownloadable);
        }

        for (final WatchNowBigView watchNowBigView : mWatchButtonViews) {
            watchNowBigView.update();
        }
    }

    /**
     * To be called when the progress of a download updates.
     */
    public void onDownloadProgressChanged() {
        if (mDownloadContentView != null) {
            mDownloadContentView.onProgressChanged();
        }

        for (final WatchNowBigView watchNowBigView : mWatchButtonViews) {
            // Let the views know about the download progress change event so they can update
            watchNowBigView.update();
        }
    }

    /**
     * To be called when the device orientation changes.
     */
    public void onOrientationChanged() {
        mDownloadContentView.onOrientatonChanged();
    }

    /**
     * To be called when the activity is paused.
     */
    public void onPause() {
        mDownloadContentView.onPause();
    }

    private void setWatchNowButtonLayoutParams(final WatchNowBigView watchNowBigView) {
        // Set the correct layout for the button to match the layout characteristics of the other buttons
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        watchNowBigView.setLayoutParams(lp);
    }

    private void updateTitleView(final TitleViewModel titleViewModel) {
        // If title/content type should be shown and there is relevant data, display it. Otherwise hide title.
        if (!mShouldShowTitle || !titleViewModel.hasTitle()) {
            mButtonBoxTitle.setVisibility(View.GONE);
        } else {
            mButtonBoxTitle.setText(titleViewModel.getTitleText());
            mButtonBoxTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method to create/update watch list button
     * @param canModifyWatchlistState Whether watchlist button can be shown/can be modified.
     * @param primaryItem the primary item
     * @return whether the button was added as visible to the view.
     */
    private boolean updateWatchlistButton(final boolean canModifyWatchlistState, final Item primaryItem) {
        // The button is removed and nulled so that a later call with modifiable state creates a
        // fresh one. That path also sets the container visible again.
        if (!canModifyWatchlistState) {
            if (mWatchlistButton != null) {
                mWatchlistButtonContainer.removeView(mWatchlistButton);
                mWatchlistButton = null;
            }
            mWatchlistButtonContainer.setVisibility(View.GONE);
            return false;
        }
        // The view must be inflated with an Activity context; otherwise this cast, and the ones in
        // the purchase methods, throw ClassCastException.
        final Activity activity = (Activity)this.getContext();
        if (mWatchlistButtonViewCreator.isPresent()) {
            if (mWatchlistButton != null) {
                // An existing button is updated in place. The container's visibility was already
                // set when it was created.
                mWatchlistButtonViewCreator.get().updateWatchlistButton(activity, primaryItem, mWatchlistButton);
            } else {
            mWatchlistButton = mWatchlistButtonViewCreator.get().createWatchlistButton(activity, primaryItem);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mWatchlistButton.setLayoutParams(lp);
            mWatchlistButtonContainer.addView(mWatchlistButton);
            mWatchlistButtonContainer.setVisibility(View.VISIBLE);
            }
        }
        // Also returns true when no creator is present. updateView only calls this after checking
        // isPresent().
        return true;
    }

    /**
     * Method to create/update buy button with next preferred format so that
     * the purchase options per selected preferred format are maintained as the decisions
     * on the purchase options availability are made.
     * @param detailPageButtonBoxViewModel the details to create the purchase options with.
     * @return whether any purchase button was added to the view.
     */
    private boolean updatePurchaseButtons(final DetailPageButtonBoxViewModel detailPageButtonBoxViewModel) {
        // Update the rest of the purchase buttons, for the best offer
        mShowMoreOffersButtonContainer.setVisibility(View.GONE);
        // The container's visibility acts as the "buy buttons shown" flag read below, so it must
        // be reset to GONE before rebuilding. Only updatePurchaseButton turns it back on, and only
        // when it adds a button.
        mOffersContainer.setVisibility(View.GONE);
        // Cleared on every call because the SD/HD toggle calls this method again. Without this,
        // buttons from the previous format would stay alongside the new ones.
        mOffersContainer.removeAllViews();
        // Returns whether any button is visible
        boolean isAnyButtonVisible = false;
        // Collect models of the offers that are not shown as buy buttons, per item
        final ImmutableList.Builder<DetailPageButtonBoxViewModel.DetailPageButtonBoxItemOffersModel>
            additionalPurchaseOptionBuilder = ImmutableList.builder();

        // Populate the button box
        for (final DetailPageButtonBoxViewModel.DetailPageButtonBoxItem detailPageButtonItem :
                detailPageButtonBoxViewModel.mButtonBoxItems) {
            // Items with no unowned buyable offers add neither buttons nor dialog entries.
            if (detailPageButtonItem.mUnownedBuyableOffers.isEmpty()) {
                // This item isn't buyable (unowned but can't buy). Do nothing.
                continue;
            }
            // List copy of the offers available to display on the purchase options dialog
            List<ContentOffer> remainingOfferList = Lists.newArrayList(detailPageButtonItem.mUnownedBuyableOffers);
            // Display Purchase Button only if the item does not have rights to watch.
            // It is possible to have a case where the customer is entitled to the item but also has a buyable offer
            if (!detailPageButtonItem.mHasRightsToWatch) {
                ImmutableList<ContentOffer> offersForBuyButtons = updatePurchaseButton(detailPageButtonItem);
                if (!offersForBuyButtons.isEmpty()) {
                    isAnyButtonVisible = true;
                }
                // Removal relies on ContentOffer equality. Example: 3 buyable offers with 1 shown
                // as a buy button leaves 2 for the options dialog.
                remainingOfferList.removeAll(offersForBuyButtons);
            }
            // Create a model for offers dialog for remaining offers - ones that don't have the buy now button display
            if (!remainingOfferList.isEmpty()) {
                // Counted as visible because a non-empty remainder always produces either the
                // toggle text or the more-options button below.
                isAnyButtonVisible = true;
                final DetailPageButtonBoxViewModel.DetailPageButtonBoxItemOffersModel
                    detailPageButtonBoxItemOffersModel =
                        new DetailPageButtonBoxViewModel.DetailPageButtonBoxItemOffersModel(
                                ImmutableList.copyOf(remainingOfferList), detailPageButtonItem.mItem);
                additionalPurchaseOptionBuilder.add(detailPageButtonBoxItemOffersModel);
            }
        }

        // Decides which control represents the extra offers when buy buttons are shown.
        final boolean isCompactDevice = getContext().getResources().getBoolean(R.bool.is_sw360dp_device);

        // display text/button to tap on to show dialog with additional purchase options available
        // for each of the items with at least one additional offer
        if (mOffersContainer.getVisibility() == View.VISIBLE) {
            if (isCompactDevice) {
                updateAdditionalPurchaseOptionsButton(additionalPurchaseOptionBuilder.build(), (Activity)getContext(), true);
            } else {
                updateBuyButtonToggleTextView(additionalPurchaseOptionBuilder.build(), detailPageButtonBoxViewModel);
            }
        }  else {
            updateAdditionalPurchaseOptionsButton(additionalPurchaseOptionBuilder.build(), (Activity)getContext(), false);
        }
        return isAnyButtonVisible;
    }

    /**
     * Update buy button.
     * @param detailPageButtonBoxItem the buy button box details
     * @return the offers shown as buy buttons. Can be empty, cannot be null.
     */
    private ImmutableList<ContentOffer> updatePurchaseButton(
            final DetailPageButtonBoxViewModel.DetailPageButtonBoxItem detailPageButtonBoxItem) {
        final ImmutableList<ContentOffer> unOwnedBuyableOffers = detailPageButtonBoxItem.mUnownedBuyableOffers;
        final Item item = detailPageButtonBoxItem.mItem;
        final Activity activity = (Activity) getContext();

        // The full offer count is passed along with the preferred format. The offers returned are
        // the ones removed from the dialog list by the caller.
        ImmutableList<ContentOffer> offersForBuyButtons = mOfferUtils.getOffersForBuyBox(unOwnedBuyableOffers,
                unOwnedBuyableOffers.size(), mBuyButtonPreferredFormat);
        List<BuyButtonView> buyButtonViews = mBuyButtonViewCreator.createBestOfferBuyButtons(activity, item,
                offersForBuyButtons, mOnPurchaseComplete, SHOW_CONTENT_TYPE);

        // Show the HD-only notice when there is no SD offer
        boolean availableInSD = mOfferUtils.isSDOfferAvailable(unOwnedBuyableOffers);
        // Nothing in this class sets this notice back to GONE. Once shown, it stays visible across
        // later updates.
        if (!availableInSD) {
            mButtonBoxHDOnlyTitle.setVisibility(View.VISIBLE);
        }

        int buyButtonCount = 0;
        for (BuyButtonView buyButtonView : buyButtonViews) {
            // The creator may return null entries. Those are skipped for layout, but the whole
            // list, nulls included, is still passed to the toggle group below.
            if (buyButtonView != null) {
                mOffersContainer.addView(buyButtonView);
                buyButtonCount++;
            }
        }
        // The container is shown only when at least one non-null button was added. An empty result
        // leaves it GONE, so the caller falls back to the more-options button.
        if (buyButtonCount > 0) {
            mOffersContainer.setVisibility(View.VISIBLE);
        }

        // Registering the buttons lets the toggle group act on this call's set of buy buttons.
        mBuyButtonViewToggleGroup.registerAll(buyButtonViews);

        return offersForBuyButtons;
    }

    /**
     * Update download buttons.
     * @param downloadInfo the download information.
     * @param item Item object.
     * @param isContentDownloadable whether the content is downloadable.
     */
    private boolean updateDownloadButtons(
            final ClientDownloadInfo downloadInfo,
            final Item item,
            final boolean isContentDownloadable) {
        boolean downloadButtonsVisible = false;
        // A non-null download info means the content is already on the device. It is then shown
        // even when it is no longer downloadable.
        final boolean isContentOnDevice = downloadInfo != null;
        final boolean displayDownloadButtons = isContentDownloadable || isContentOnDevice;

        if (!displayDownloadButtons) {
            mDownloadContentView.setVisibility(View.GONE);
        } else {
            mDownloadContentView.setVisibility(View.VISIBLE);
            mDownloadContentView.setData(downloadInfo, item, isContentDownloadable);
            mDownloadContentView.setClickable(true);
            downloadButtonsVisible = true;
        }

        return downloadButtonsVisible;
    }

    /**
     * Update the SD/HD toggle text that switches the preferred offer format of the buy buttons.
     * @param detailPageButtonBoxItems the offers not shown as buy buttons.
     * @param viewModel additional information to display.
     */
    private void updateBuyButtonToggleTextView(
            final ImmutableList<DetailPageButtonBoxViewModel.DetailPageButtonBoxItemOffersModel>
                    detailPageButtonBoxItems, 
                    final DetailPageButtonBoxViewModel viewModel) {
        // The toggle text replaces the more-options button; updateAdditionalPurchaseOptionsButton
        // does the reverse.
        mShowMoreOffersButtonContainer.setVisibility(View.GONE);
        if (!detailPageButtonBoxItems.isEmpty()) {
            // Add "more purchase options" button
            mOfferToggleTextView.setText(getMorePurchaseOptionsText(detailPageButtonBoxItems));

            mOfferToggleTextView.setOnClickListener(mClickListenerFactory.newConnectionAwareOnClickListener(
                    Clickstream.newOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Switches between HD and SD; any other current format goes to HD. The
                            // viewModel captured here is the one from the last updateView call.
                            // Rebuilding replaces this listener with a new one holding the same
                            // model.
                            if (mBuyButtonPreferredFormat == ContentOffer.Format.HD) {
                                mBuyButtonPreferredFormat = ContentOffer.Format.SD;
                            } else {
                                mBuyButtonPreferredFormat = ContentOffer.Format.HD;
                            }
                            // This re-runs the whole purchase section with the new preferred
                            // format, including this toggle text and its listener.
                            updatePurchaseButtons(viewModel);
                        }
                    })));
            mOfferToggleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update the button that opens the dialog with more purchase options.
     * @param detailPageButtonBoxItems the offers not shown as buy buttons.
     * @param activity reference to the parent activity.
     * @param buyButtonsVisible whether the purchase buy buttons are shown.
     */
    private void updateAdditionalPurchaseOptionsButton(
            final ImmutableList<DetailPageButtonBoxViewModel.DetailPageButtonBoxItemOffersModel>
                    detailPageButtonBoxItems,
            final Activity activity,
            final boolean buyButtonsVisible) {
        // The more-options button replaces the toggle text; only one of the two is ever left
        // visible by these methods.
        mOfferToggleTextView.setVisibility(View.GONE);
        if (!detailPageButtonBoxItems.isEmpty()) {

            final String title = activity.getString(R.string.morepurchase_options_diag_title);
            // With buy buttons shown, the text names the other format. Without them, a generic
            // text is used.
            if (buyButtonsVisible) {
                mShowMoreOffersButton.setText(getMorePurchaseOptionsText(detailPageButtonBoxItems));
            } else {
                // We should display different text
                mShowMoreOffersButton.setText(getResources().getString(
                        R.string.fancy_season_dp_more_purchase_options_txt));
            }
            final OnClickListener purchaseDialogListener =
                    mPurchaseOptionClickListenerCreator.createShowMoreOffersButtonClickListener(
                        detailPageButtonBoxItems, activity, title);
            mShowMoreOffersButton.setOnClickListener(purchaseDialogListener);
            mShowMoreOffersButtonContainer.setVisibility(View.VISIBLE);
        }
    }

    private boolean updateContentUnavailableButton(final Item primaryItem, final boolean isContentDownloadedAndReadyToWatch) {
        boolean isContentUnavailableButtonVisible = false;

        // The stub is reset on every call, before the early return. A previously created
        // unavailable view is cleared even when none should be shown now.
        mTitleUnavailableViewCreatorImpl.resetViewToStub(mTitleUnavailableStub);

        // Don't show a "title unavailable" button when the content is available on device or 
        // if it's a season / series title.
        if (isContentDownloadedAndReadyToWatch || ContentType.isSeason(primaryItem.getContentType())
                || ContentType.isSeries(primaryItem.getContentType())) {
            return false;
        }

        // A null result means the creator produced no view for this item, so the button does not
        // count toward showing the box.
        View titleUnavailableButton = mTitleUnavailableViewCreatorImpl.createViewFromStub(mTitleUnavailableStub, primaryItem);
        if (titleUnavailableButton != null) {
            isContentUnavailableButtonVisible = true;
        }

        return isContentUnavailableButtonVisible;
    }

    // Returns the SD or HD "more purchase options" text, or null when there are no items
    private String getMorePurchaseOptionsText(
            final ImmutableList<DetailPageButtonBoxViewModel.DetailPageButtonBoxItemOffersModel> detailPageButtonBoxItems) {
        String text;
        // Callers only pass non-empty lists, so the null result is not normally reached.
        if (detailPageButtonBoxItems.isEmpty()) {
            text = null;
        } else {
            final String availableInSDText = getResources().getString(R.string.fancy_more_purchase_options_btn_text_sd);
            final String availableInHDText = getResources().getString(R.string.fancy_more_purchase_options_btn_text_hd);
            // Only the first offer of the first item decides which text is shown
            ContentOffer startOffer = detailPageButtonBoxItems.get(0).mUnownedBuyableOffers.get(0);
            ContentOffer.Format offerFormat = startOffer.getOfferFormat();
            text = offerFormat.isHD() ? availableInHDText : availableInSDText;
        }
        return text;
    }

    /**
     * @param ownershipModel representing the ownership statuses for the item.
     * @return a list <code>WatchNowBigViewModel</code>s to be used to create/update watch button views.
     */
    @Nonnull
    private ImmutableList<WatchNowBigViewModel> createWatchButtonViewModels(
            @Nonnull final WatchOptions watchOptions,
            @Nonnull final Item item,
            @Nonnull final OwnershipModel ownershipModel) {

        final ImmutableList.Builder<WatchNowBigViewModel> modelBuilder = ImmutableList.builder();

        // Computed once before the loop, because every model needs the same values.
        final int lastResumeOptionIndex = findLastResumeOptionIndex(watchOptions);
        boolean isOneTapFlingOptionPresent = this.determineOneTapFlingOptionPresent(watchOptions);
        final int availablePrimaryScreens =
                DevicePickerUtils.computeNumAvailablePrimaryScreens(mRemoteDeviceRegistry);
        boolean shouldShowPrimeUpsell = DetailPageATFViewUtils.shouldShowPrimeUpsell(ownershipModel);

        for (int index = 0; index < watchOptions.size(); index++) {
            final IWatchOption watchOption = watchOptions.get(index);
            // During a prime upsell, options that target a remote device get no button.
            if (shouldShowPrimeUpsell && watchOption.getRemoteDeviceDetails() != null) {
                continue;
            }

            // index counts positions in the unfiltered watchOptions. If option 0 was skipped for
            // prime upsell, no model is marked primary. The last resume index and the one-tap
            // fling flag are also computed over the full list, including skipped options.
            final boolean isPrimaryWatchOption = index == 0;
            final boolean isLastResumeOption = index == lastResumeOptionIndex;
            final WatchNowBigViewModel viewModel
                    = new WatchNowBigViewModel(getContext(), item, watchOption, isPrimaryWatchOption,
                    isLastResumeOption, isOneTapFlingOptionPresent, availablePrimaryScreens);
            modelBuilder.add(viewModel);
        }

        return modelBuilder.build();
    }

    /**
     * Scans from the end, so it returns the highest RESUME index. Example: types RESUME, PLAY,
     * RESUME give 2. It returns -1 when there is none, which never equals a loop index.
     */
    private int findLastResumeOptionIndex(@Nonnull final WatchOptions watchOptions) {
        for (int index = watchOptions.size() - 1; index >= 0; index--) {
            final IWatchOption watchOption = watchOptions.get(index);
            if (watchOption.getType() == WatchOptionType.RESUME) {
                return index;
            }
        }

        return NO_RESUME_OPTION_INDEX;
    }

    /**
     * True if any option, including one later skipped for prime upsell, targets a remote device.
     */
    private boolean determineOneTapFlingOptionPresent(@Nonnull final WatchOptions watchOptions) {
        for (IWatchOption watchOption : watchOptions) {
            if (watchOption.getRemoteDeviceDetails() != null) {
                return true;
            }
        }
        return false;
    }
}
