/*
 * Shows one episode as an expandable row: synopsis, air date, runtime, rating, purchase buttons, a
 * download options label, a device picker button and an ads privacy notice. Callers construct it
 * from XML, call initializeInjectedMembers and initializeLayout, and only then call setData, which
 * uses the injected helpers and the views found during inflation. setData resolves the download
 * asin and replays any existing download status into mCurrentDownloadStatus. It then fills the
 * text views, builds the purchase and download options, and toggles the privacy notice stub. Later
 * download callbacks from the superclass update the same status field, which the options dialog
 * reads when the label is clicked.
 */
package com.amazon.avod.client.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.ads.AdsConfig;
import com.amazon.avod.ads.AdsTreatmentUx;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.purchase.PurchaseDialogRefmarkers;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.ContentOfferDialogOption;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogOption;
import com.amazon.avod.client.dialog.DialogOptionFactory;
import com.amazon.avod.client.dialog.PurchaseDialogBuilderFactory;
import com.amazon.avod.client.views.ads.AVODPrivacyPolicyViewUtils;
import com.amazon.avod.client.views.buttons.BuyButtonView;
import com.amazon.avod.client.views.buttons.BuyButtonViewCreator;
import com.amazon.avod.client.views.buttons.BuyButtonViewToggleGroup;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.core.purchase.ContentOfferTransformer;
import com.amazon.avod.core.titlemodel.PurchasableOfferTransformBuilder;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.resume.IWatchOption;
import com.amazon.avod.secondscreen.devicepicker.ConstantTimeDataSource;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerButtonController;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerButtonModel;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DateTimeUtils;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.StringUtils;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.widget.AbstractDownloadAwareLinearLayout;
import com.amazon.avod.widget.RentalExpiryAwareView;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Episode detail view for episode
 */
public class EpisodeDetailView extends AbstractDownloadAwareLinearLayout implements RentalExpiryAwareView {

    /**
     * Passed or negated at each configureDownloadOptions call, so the flag's meaning is visible at
     * the call site.
     */
    private static final boolean INCLUDE_QUALITY_BUTTON = true;
    /**
     * Passed as shouldShowContentType when a non-errored download already exists, which collapses
     * the purchase area to the single see-more link.
     */
    private static final boolean SHOW_CONTENT_TYPE = true;
    /**
     * Page action given to every download option created by createDialogOption.
     */
    private static final PageAction DEFAULT_OPTION_CLICK_PAGE_ACTION = PageAction.CLICK;
    private final Context mContext;
    private final DateTimeUtils mDateTimeUtils;

    /**
     * Guards initializeLayout so the row layout is inflated only once; the view fields below stay
     * null until that happens.
     */
    private boolean           mIsInitialized = false;
    /**
     * Tracks whether the privacy stub is currently inflated, so setData only acts on off-to-on and
     * on-to-off changes. Binding again with the same state does nothing.
     */
    private boolean            mIsShowingAVODPrivacyPolicyView = false;
    private TextView           mOptionsLabel;
    private ViewGroup          mPurchaseContainer;
    private View               mDevicePickerButton;
    private View               mAVODPrivacyPolicyView;
    private ViewStub           mAVODPrivacyPolicyStub;

    /**
     * Null until setData runs; the relevance check, setExpirationDate and the change-quality and
     * pause actions test it before use.
     */
    private Item               mItem;
    private AdsConfig          mAdsConfig;
    @Nullable
    private DownloadStatus     mCurrentDownloadStatus;
    /**
     * Set by initDownloadInfo and read at click time by the resume, delete and cancel actions and
     * by the relevance check.
     */
    private String             mDownloadAsin;

    /**
     * These collaborators are copied from EpisodeDetailViewDependencies in
     * initializeInjectedMembers and stay null until then.
     */
    private PurchaseInitiator       mPurchaseInitator;
    private ClientDownloadManager   mDownloadManager;
    private DialogBuilderFactory    mDialogBuilderFactory;
    private ClickListenerFactory    mClickListenerFactory;
    private BuyButtonViewCreator    mBuyButtonViewCreator;
    private AsinResolver            mAsinResolver;
    private View                    mMorePurchaseOptionsView;
    private View                    mMorePurchaseOptionsContainer;
    private PurchaseDialogBuilderFactory mPurchaseDialogBuilderFactory;
    private MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;

    /**
     * Only the context and the date formatter helper are set here. Dependencies and child views
     * arrive through the two initialize methods, which must run before setData.
     */
    public EpisodeDetailView(final Context context, final AttributeSet attr) {
        super(context, attr);
        mContext = context;
        mDateTimeUtils = new DateTimeUtils(mContext);
    }

    /**
     * Copies references from the dependencies holder. This must happen before setData, which calls
     * mAsinResolver, mDownloadManager and mAdsConfig straight away.
     */
    public void initializeInjectedMembers(EpisodeDetailViewDependencies dependencies) {
        mPurchaseInitator = dependencies.mPurchaseInitiator;
        mDownloadManager = dependencies.mDownloadManager;
        mDialogBuilderFactory = dependencies.mDialogBuilderFactory;
        mPurchaseDialogBuilderFactory = dependencies.mPurchaseDialogBuilderFactory;
        mClickListenerFactory = dependencies.mClickListenerFactory;
        mBuyButtonViewCreator = dependencies.mBuyButtonViewCreator;
        mMarketplaceAwarePriceFormatter = dependencies.mMarketplaceAwarePriceFormatter;
        mAsinResolver = dependencies.mAsinResolver;
        mAdsConfig = dependencies.mAdsConfig;
    }

    /**
     * Initializes the layout. Note: if the layout is already initialized, this method will do
     * nothing.
     */
    public void initializeLayout() {
        if (!mIsInitialized) {
            // attachToRoot is true, so the inflated children become children of this layout and
            // the findViewById calls below can find them.
            ProfiledLayoutInflater.from(getContext())
                    .inflate(R.layout.title_episode_detail_row, this, true);
            mOptionsLabel          = (TextView)  findViewById(R.id.EpisodeListOptionsLabel);
            mPurchaseContainer = (ViewGroup) findViewById(R.id.EpisodeListPurchaseOptionsContainer);
            mMorePurchaseOptionsView = findViewById(R.id.EpisodeListPurchaseOptionsText);
            mMorePurchaseOptionsContainer = findViewById(R.id.EpisodePurchaseOptionsButtonContainer);
            mDevicePickerButton = findViewById(R.id.EpisodeListDevicePickerButton);

            // Clears any item so callbacks arriving before setData find no bound item.
            mItem              = null;

            mIsInitialized   = true;
        }
    }

    /**
     * Populates the view with data
     */
    public void setData(@Nonnull final Activity activity,
                        @Nonnull final Item item,
                        @Nonnull final PurchaseInitiator.OnPurchaseComplete onPurchaseComplete,
                        @Nonnull final BuyButtonViewToggleGroup buyButtonViewToggleGroup,
                        @Nonnull final String privacyNoticeURL,
                        @Nullable final DevicePickerButtonController devicePickerButtonController,
                        @Nullable final IWatchOption iWatchOption) {
        // checkNotNull returns its argument, so mItem is assigned before the remaining checks run.
        // If a later check throws, mItem stays set to this item.
        mItem = Preconditions.checkNotNull(item, "item must not be null");
        Preconditions.checkNotNull(activity, "activity must not be null");
        Preconditions.checkNotNull(onPurchaseComplete, "onPurchaseComplete must not be null");
        Preconditions.checkNotNull(buyButtonViewToggleGroup, "buyButtonViewToggleGroup must not be null");
        Preconditions.checkNotNull(privacyNoticeURL, "privacyNoticeURL must not be null");
        // A non-episode content type throws IllegalArgumentException here, before any view is
        // touched.
        Preconditions.checkArgument(ContentType.isEpisode(mItem.getContentType()),
                "Only episodes should be in episode detail view");

        // The same asin resolution is repeated inside setOptionsContainer.
        final String downloadAsin = mAsinResolver.getDownloadAsinToUse(mItem);
        final ContentType contentType  = mItem.getContentType();

        final TitleOwnershipModel ownershipModel = new TitleOwnershipModel(mItem);

        // The list holds zero or one entry, depending on whether the download manager knows this
        // asin.
        final ImmutableList.Builder<ClientDownloadInfo> downloadInfoListBuilder = ImmutableList
                .builder();
        final ClientDownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(
                downloadAsin);

        if (downloadInfo != null) {
            downloadInfoListBuilder.add(downloadInfo);
        }

        // Throws if the resolved download asin is null, so setData stops before filling any text.
        initDownloadInfo(downloadInfoListBuilder.build(), downloadAsin, contentType);

        final TextView synopsisView = ((TextView) this
                .findViewById(R.id.EpisodeListSynopsisView));
        synopsisView.setText(mItem.getSynopsis());
        AccessibilityUtils.setDescriptionToText(synopsisView);

        // A release date of 0 or less skips this block, so the air date view keeps whatever
        // visibility it already had.
        if (mItem.getReleaseDate() > 0) {
            final TextView airdateView = (TextView) this.findViewById(R.id.EpisodeListAirdateView);
            airdateView.setVisibility(View.VISIBLE);
            setEpisodeReleaseDateViewText(airdateView, mItem.getReleaseDate());
        }

        final TextView durationView = (TextView) this.findViewById(R.id.EpisodeListDurationView);
        setEpisodeDurationViewText(durationView, mItem.getRuntime());

        final ATVTextBubbleView episodeRatingView = (ATVTextBubbleView) this.findViewById(R.id.EpisodeRatingView);
        episodeRatingView.setBubbleText(mItem.getMPAARating(), R.string.description_rated);

        // Runs after initDownloadInfo, so mCurrentDownloadStatus already reflects an existing
        // download when the options label becomes clickable.
        setOptionsContainer(
                activity,
                ownershipModel,
                onPurchaseComplete,
                buyButtonViewToggleGroup,
                devicePickerButtonController,
                iWatchOption);

        // determine whether AVODPrivacyPolicyView is available for streaming of this item
        boolean isAVODPrivacyPolicyViewEnabled = false;
        // With no playback ad treatment the flag stays false. Otherwise it is true only when the
        // ads config maps the treatment to the AVOD UX.
        Optional<String> adTreatment = mAsinResolver.getPlaybackAdTreatmentToUse(mItem);
        if (adTreatment.isPresent()) {
            isAVODPrivacyPolicyViewEnabled = (mAdsConfig.getAdTreatmentUx(adTreatment.get()) == AdsTreatmentUx.AVOD);
        }

        //
        // Ads - AVOD Privacy Policy Notice View toggle logic
        //

        if (isAVODPrivacyPolicyViewEnabled && !mIsShowingAVODPrivacyPolicyView) {
            // toggle mAVODPrivacyPolicyView visibility to ON

            mAVODPrivacyPolicyStub = (ViewStub) findViewById(R.id.EpisodeDetailAVODPrivacyPolicyStub);
            // The stub is looked up and inflated only on the off-to-on change. The resulting view
            // is kept so the on-to-off branch can reset it.
            mAVODPrivacyPolicyView = AVODPrivacyPolicyViewUtils
                    .createAVODPrivacyPolicyViewFromStub(mAVODPrivacyPolicyStub,
                            privacyNoticeURL);
            mIsShowingAVODPrivacyPolicyView = true;
        } else if (!isAVODPrivacyPolicyViewEnabled && mIsShowingAVODPrivacyPolicyView) {
            // unmark the AVOD Privacy Policy view from visibility
            ViewUtils.resetViewStub(mAVODPrivacyPolicyView, mAVODPrivacyPolicyStub);
            // Clearing the flag lets a later bind with an AVOD treatment inflate the stub again.
            mIsShowingAVODPrivacyPolicyView = false;
        }
    }

    @Override
    public void initDownloadInfo(final ImmutableList<ClientDownloadInfo> downloadInfoList, 
                                 final String downloadAsin, final ContentType contentType) 
            throws IllegalArgumentException {
        // A null asin or a non-episode type throws before mDownloadAsin or the superclass state
        // changes.
        if (downloadAsin == null || !ContentType.isEpisode(contentType)) {
            throw new IllegalArgumentException("Invalid download configuration info for episode");
        }
        // isDownloadAsinRelevant compares incoming asins with this value.
        mDownloadAsin = downloadAsin;
        super.initDownloadInfo(downloadInfoList, downloadAsin, contentType);

        // Exactly one entry replays its current status. An empty or null list leaves
        // mCurrentDownloadStatus unchanged from any earlier bind.
        if (downloadInfoList != null && downloadInfoList.size() == 1) {
            //change button text and functionality based on the current state of this download
            onDownloadStatusChanged(downloadAsin, downloadInfoList.get(0).getDownloadInfo().getStatus());
        }
    }

    @Override
    public void onDownloadStatusChanged(final String asin, final DownloadStatus downloadStatus) {
        // Recorded before the superclass handles the change; createOptionsDialog reads it when the
        // options label is clicked.
        mCurrentDownloadStatus = downloadStatus;
        super.onDownloadStatusChanged(asin, downloadStatus);
    }

    /**
     * Prepare this view to be removed from being visible to the user.
     */
    public void readyForClose() {
        // Only views that are currently visible switch to INVISIBLE, which keeps their layout
        // space. GONE views stay GONE.
        View buttonView = mPurchaseContainer;
        if (buttonView.getVisibility() == View.VISIBLE) {
            buttonView.setVisibility(View.INVISIBLE);
        }
        buttonView = mDevicePickerButton;
        if (buttonView.getVisibility() == View.VISIBLE) {
            buttonView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Colours only the label prefix of the already formatted text, measuring its length on the
     * unformatted template. For "Rented: %s" the end index is 7, so the first seven characters of
     * the formatted text are coloured.
     */
    private SpannableStringBuilder colorLabelText(final int colorID, final String formattedString, final String unformattedString) {
    	int labelEndIndex = getLabelEndIndex(unformattedString);
    	int color = getResources().getColor(colorID);
    	return StringUtils.setColorText(formattedString, color, 0, labelEndIndex);
    }
    
    /**
     * Colours the whole string, from index 0 to its length.
     */
    private SpannableStringBuilder colorFullText(final int colorID, final String plainString) {
    	int color = getResources().getColor(colorID);
    	return StringUtils.setColorText(plainString, color, 0, plainString.length());    	
    }
    
    /**
     * Get the end index of the label to color in an unformatted string: one before the
     * first "%s" insertion point, or 0 if there is none.
     */
    private int getLabelEndIndex(String fullString) {
    	int substringEndIndex;
    	// For "Rented: %s", indexOf returns 8, so the method returns 7. A template without "%s"
    	// returns 0, which gives an empty colour range.
    	int insertionPoint = fullString.indexOf("%s");
    	if(insertionPoint == -1) {
    		substringEndIndex = 0;
    	} else {
    		substringEndIndex = insertionPoint - 1;
    	}
    	return substringEndIndex;
    }

    private void setEpisodeReleaseDateViewText(final TextView rentalInfoView, final long releaseDate) {
        final String rentalInfo = mDateTimeUtils.getReleaseDateText(releaseDate);
        rentalInfoView.setText(colorFullText(R.color.avod_medium_grey, rentalInfo));
        AccessibilityUtils.setDescriptionToText(rentalInfoView);
    }

    private void setEpisodeDurationViewText(final TextView durationView, final long duration) {
        final String durationText = mDateTimeUtils.getRuntimeText(duration);
        durationView.setText(colorFullText(R.color.avod_medium_grey, durationText));
        AccessibilityUtils.setDescriptionToText(durationView);
    }
    
    /**
     * Each line is set to GONE when its text is null or empty, and is otherwise filled and made
     * visible. Both views are updated on every call.
     */
    private void setRentalInfo(final String rentalPeriod, final String expiryDate) {
    	TextView rentalPeriodTextView = (TextView)findViewById(R.id.EpisodeListRentalPeriodView);
    	TextView rentalExpiryPeriodTextView = (TextView)findViewById(R.id.EpisodeListRentalExpiryDateView);
    	
    	// set view for rental period information
    	if(TextUtils.isEmpty(rentalPeriod)) {
    		rentalPeriodTextView.setVisibility(View.GONE);
    	} else { 
    		// The template string is used only to measure the label length; rentalPeriod is the
    		// text actually shown.
    		final String fullString = getResources().getString(R.string.episode_rental_info_on_detail_page);    		
    		rentalPeriodTextView.setText(colorLabelText(R.color.avod_medium_grey, rentalPeriod, fullString));
    		rentalPeriodTextView.setVisibility(View.VISIBLE);
    		AccessibilityUtils.setDescriptionToText(rentalPeriodTextView);
    	}
    	
    	// set view for rental expiration information
    	if(TextUtils.isEmpty(expiryDate)) {
    		rentalExpiryPeriodTextView.setVisibility(View.GONE);
    	} else {
    		rentalExpiryPeriodTextView.setText(expiryDate);
    		rentalExpiryPeriodTextView.setVisibility(View.VISIBLE);
    		AccessibilityUtils.setDescriptionToText(rentalExpiryPeriodTextView);
    	}
    }

    private void setOptionsContainer(@Nonnull final Activity activity,
                                     @Nonnull final TitleOwnershipModel ownershipModel,
                                     @Nonnull final PurchaseInitiator.OnPurchaseComplete onPurchaseComplete,
                                     @Nonnull final BuyButtonViewToggleGroup buyButtonViewToggleGroup,
                                     @Nullable final DevicePickerButtonController devicePickerButtonController,
                                     @Nullable final IWatchOption iWatchOption) {
        // All four views start each bind as GONE, so leftovers from an earlier item never remain.
        // The steps below show only what applies.
        mDevicePickerButton.setVisibility(View.GONE);
        mOptionsLabel.setVisibility(View.GONE);
        mMorePurchaseOptionsView.setVisibility(View.GONE);
        mPurchaseContainer.setVisibility(View.GONE);

        // The picker is registered only when a controller is given and the user is entitled to
        // watch. Otherwise nothing here touches it after the reset above.
        if (devicePickerButtonController != null && ownershipModel.isEntitledToWatch()) {
            setEpisodeDevicePickerButton(devicePickerButtonController, iWatchOption);
        }

        final ClientDownloadInfo downloadInfo = mDownloadManager
                .getDownloadInfo(mAsinResolver.getDownloadAsinToUse(mItem));

        // A download that exists and is not errored turns the label into a download options entry.
        // The purchase area is then built in collapsed mode.
        if (downloadInfo != null && !downloadInfo.getDownloadInfo().isErrored()) {
            //a download exists for this episode and is not in an error state
            mOptionsLabel.setText(R.string.download_options_title);
            AccessibilityUtils.setDescriptionToText(mOptionsLabel);
            // The activity is taken from the clicked view's context at click time, so this cast
            // needs the view to be hosted directly in an Activity context.
            mOptionsLabel.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final Activity activity = (Activity)view.getContext();
                    final Dialog downloadOptionDialog = createOptionsDialog(activity);
                    downloadOptionDialog.show();

                }
            }));
            mOptionsLabel.setVisibility(View.VISIBLE);
            // Replays the download's current status through onDownloadStatusChanged, which updates
            // mCurrentDownloadStatus.
            populateDownloadOptions(downloadInfo);
            populatePurchaseOptions(activity, onPurchaseComplete, buyButtonViewToggleGroup,
                    SHOW_CONTENT_TYPE);
        } else {
            // With no usable download, the purchase area collapses to the see-more link only when
            // the item is bought or subscribed, and shows full buy buttons otherwise.
            populatePurchaseOptions(activity, onPurchaseComplete, buyButtonViewToggleGroup,
                    mItem.getIsBought() || mItem.getIsSubscribed());

            if (mPurchaseContainer.getVisibility() == GONE) {
                mOptionsLabel.setVisibility(View.GONE);
            }
        }
    }

    private void setEpisodeDevicePickerButton(@Nonnull final DevicePickerButtonController devicePickerButtonController,
                                              @Nullable final IWatchOption iWatchOption) {
        // A missing watch option starts the second screen at 0. Otherwise the timecode is narrowed
        // to int.
        final int resumeTimeInMillis = iWatchOption != null ? (int)iWatchOption.getTimecode() : 0;
        final ConstantTimeDataSource timeDataSource = new ConstantTimeDataSource(resumeTimeInMillis);
        // The fling ref marker is formatted with this episode's number.
        final String refMarker = getResources().
                getString(R.string.ref_fmt_fling_from_episode_detail, mItem.getEpisodeNumber());
        final DevicePickerButtonModel model = new DevicePickerButtonModel(mItem, timeDataSource, refMarker);
        devicePickerButtonController.registerViewWithModel(mDevicePickerButton, model);
    }

    private void populatePurchaseOptions(final Activity activity,
                                         final PurchaseInitiator.OnPurchaseComplete onPurchaseComplete,
                                         final BuyButtonViewToggleGroup toggleGroup,
                                         final boolean shouldShowContentType) {

        // initialSize is later compared with the number of buttons created, to decide whether a
        // see-more link is needed.
        final List<TitleOffer> titleOffers = mItem.getTitleOffers().getBuyableUnownedOffers();
        final int initialSize = titleOffers.size();

        // All four conditions must hold, or the container keeps the GONE set in
        // setOptionsContainer. For example, when every offer is owned the list is empty and
        // nothing is shown.
        if (activity != null && mItem.isOwnershipInfoValid() && initialSize != 0 && mItem.getIsContentAvailable()) {
            //pass condition that ownership data is valid AND there are buyable unowned offers
            //for available content

            final ContentType contentType = mItem.getContentType();

            final Function<TitleOffer, ContentOffer> titleToOfferFunction = PurchasableOfferTransformBuilder
                    .startSingleItemPurchase(contentType).build();

            // Guava's Lists.transform returns a lazy view, so the function runs each time an
            // element is read.
            final List<ContentOffer> purchaseOffers = Lists.transform(titleOffers, titleToOfferFunction);

            // When fewer buttons come back than there were offers, the see-more link is added
            // below.
            final List<BuyButtonView> purchasButtons = mBuyButtonViewCreator
                    .createBestOfferBuyButtons(activity, mItem, purchaseOffers, onPurchaseComplete, false);

            // Clearing first means binding again replaces earlier buttons instead of stacking
            // them.
            mPurchaseContainer.removeAllViews();

            // In collapsed mode the buttons created above are never added; the container holds
            // only the see-more link.
            if (shouldShowContentType) {
                // the user already owns content, so we just give them 1 "see more options" button
                ((LinearLayout)mPurchaseContainer).setGravity(Gravity.LEFT);
                createMorePurchaseOptionsLink(mPurchaseContainer, activity, onPurchaseComplete);
            } else {
                for (final BuyButtonView buyBtn : purchasButtons) {
                    // Each button gets weight 1, so the buttons share the container's free space
                    // equally.
                    buyBtn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                    mPurchaseContainer.addView(buyBtn);
                    Button priceButton = (Button)buyBtn.findViewById(R.id.PriceButton);
                    priceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_primary_amazon_dark));
                    priceButton.setTextColor(getResources().getColor(R.color.avod_white));
                    // Each added button is registered with the toggle group passed down from
                    // setData.
                    toggleGroup.register(buyBtn);
                }
                // For example, three offers with two buttons created gives 2 < 3, so the link is
                // added after the buttons.
                if (purchasButtons.size() < initialSize) {
                    createMorePurchaseOptionsLink(mPurchaseContainer, activity, onPurchaseComplete);
                }
            }
            mPurchaseContainer.setVisibility(View.VISIBLE);
        }
    }

    private void createMorePurchaseOptionsLink(
            final ViewGroup buttonContainer,
            final Activity activity,
            final PurchaseInitiator.OnPurchaseComplete onPurchaseComplete) {
        // Both see-more views are made visible because setOptionsContainer reset
        // mMorePurchaseOptionsView to GONE.
        mMorePurchaseOptionsView.setVisibility(View.VISIBLE);
        mMorePurchaseOptionsContainer.setVisibility(View.VISIBLE);

        final ContentOfferTransformer contentOfferTransformer = new ContentOfferTransformer();
        final ImmutableList.Builder<ContentOffer> listContentOffers = ImmutableList.builder();
        final ContentType contentType = mItem.getContentType();
        // This walks every title offer and keeps the buyable, unowned ones. It uses
        // ContentOfferTransformer rather than the single-item transform, and an offer that fails
        // to transform is logged and skipped.
        for (final TitleOffer titleOffer : mItem.getTitleOffers()) {
            if (titleOffer.isBuyable() && !titleOffer.isOwned()) {
                final ContentOffer contentOffer = contentOfferTransformer
                        .from(titleOffer, contentType, titleOffer.hasEncodes());
                if (contentOffer != null) {
                    listContentOffers.add(contentOffer);
                } else {
                    DLog.log("TitleOffer failed to transform, OfferType: %s",
                             titleOffer.getOfferType());
                }
            }
        }

        // The offer list is captured when the link is built. The dialog options, ref markers and
        // dialog itself are created anew on each click.
        final View.OnClickListener seeMoreOptionsListener = 
                Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final PurchaseDialogRefmarkers detailPagePurchaseRefmarkers = PurchaseDialogRefmarkers.Factory
                        .create("dp_seas")
                        .forItem(mItem);
                // The list passed in is built from the builder captured at bind time; Guava allows
                // build to be called more than once.
                final ImmutableList<ContentOfferDialogOption> optionsList = mPurchaseInitator.getPurchaseDialogOptions(
                        activity,
                        mItem,
                        true,
                        listContentOffers.build(),
                        onPurchaseComplete,
                        PurchaseInitiator.NULL_ON_PROCESS_CANCEL_LISTENER,
                        detailPagePurchaseRefmarkers);

                final String title = getResources().getString(
                        R.string.fancy_season_dp_more_purchase_options_txt);
                // The purchase dialog formats prices with the marketplace-aware formatter, and its
                // close action simply dismisses it.
                Dialog seeMoreOptionsDialog = mPurchaseDialogBuilderFactory
                        .newBuilder(activity, mMarketplaceAwarePriceFormatter)
                        .setTitle(title).addListItems(optionsList)
                        .setCloseAction(DialogClickAction.DISMISS_ACTION).create();
                seeMoreOptionsDialog.show();
            }
        });
        // The plain listener is wrapped by the click listener factory's connection-aware variant
        // before it is installed.
        mMorePurchaseOptionsView.setOnClickListener(mClickListenerFactory
                .newConnectionAwareOnClickListener(seeMoreOptionsListener));
        // The ref marker comes from the ref_buy_see_more format, filled with the episode number by
        // getRefTagForEpisode.
        RefMarkerUtils.setRefMarker(mMorePurchaseOptionsView,
                getRefTagForEpisode(getResources().getString(R.string.ref_buy_see_more)));
        // Added as the last child of buttonContainer, after any buy buttons.
        buttonContainer.addView(mMorePurchaseOptionsContainer);
    }

    private Dialog createOptionsDialog(final Activity activity) {
        final List<DialogOption> dialogOptionList = new LinkedList<DialogOption>();

        // QUEUED gives resume, change quality and cancel. DOWNLOADING gives pause, change quality
        // and cancel. DOWNLOADED gives delete only. Any other status, including null, gives change
        // quality and cancel.
        if (mCurrentDownloadStatus == DownloadStatus.QUEUED) {
            dialogOptionList.add(createDialogOption(Option.RESUME, activity));
        } else if (mCurrentDownloadStatus == DownloadStatus.DOWNLOADING) {
            dialogOptionList.add(createDialogOption(Option.PAUSE, activity));
        }

        if (mCurrentDownloadStatus == DownloadStatus.DOWNLOADED) {
            dialogOptionList.add(createDialogOption(Option.DELETE, activity));
        } else {
            dialogOptionList.add(createDialogOption(Option.CHANGE_QUALITY, activity));
            dialogOptionList.add(createDialogOption(Option.CANCEL, activity));
        }

        // No footer is passed, so the dialog shows only the title and the option list.
        final Dialog downloadOptionsDialog = buildOptionsDialog(activity,
                activity.getString(R.string.download_action_options), null,
                dialogOptionList, R.string.ref_download_options_close_from_detail);

        return downloadOptionsDialog;
    }

    /**
     * Each value selects both an option's label and ref marker and its click behaviour in
     * createDialogOption.
     */
    private enum Option {
        RESUME, PAUSE, DELETE, CHANGE_QUALITY, CANCEL
    };

    /**
     * The option is switched on twice: once when the item is clicked, to pick the action, and once
     * now, to pick its text and ref marker.
     */
    private DialogOption createDialogOption(final Option option,
                                            final Activity activity) {
        final DialogOptionFactory dialogOptionFactory = new DialogOptionFactory(mContext);
        final DialogClickAction onDownloadStatus = new DialogClickAction() {
            @Override
            public void executeAction(@Nonnull final DialogInterface dialog) {
                // The action runs when the dialog item is clicked, so mDownloadAsin is read then
                // and reflects the latest bind.
                switch (option) {
                case RESUME:
                    actionResumeDownload(activity);
                    break;
                case PAUSE:
                    actionPauseDownload();
                    break;
                case DELETE:
                    showDownloadDeleteConfirmationMessage(activity, mDownloadAsin);
                    break;
                case CHANGE_QUALITY:
                    actionChangeQuality(activity);
                    break;
                // The default branch handles CANCEL, the only remaining value.
                default:
                    showDownloadCancelConfirmationMessage(activity, mDownloadAsin);
                    break;
                }
            }
        };

        final int stringResourceId;
        final int refMarker;
        // The default branch again covers CANCEL, which assigns both final locals on every path.
        switch (option) {
        case RESUME:
            stringResourceId = R.string.download_action_resume;
            refMarker = R.string.ref_download_resume_from_detail;
            break;
        case PAUSE:
            stringResourceId = R.string.download_action_pause;
            refMarker = R.string.ref_download_pause_from_detail;
            break;
        case DELETE:
            stringResourceId = R.string.download_action_delete;
            refMarker = R.string.ref_download_delete_from_detail;
            break;
        case CHANGE_QUALITY:
            stringResourceId = R.string.download_action_change_quality;
            refMarker = R.string.ref_download_change_quality_from_detail;
            break;
        default:
            stringResourceId = R.string.download_action_cancel_download;
            refMarker = R.string.ref_download_cancel_from_detail;
            break;
        }

        return dialogOptionFactory.create(stringResourceId, refMarker,
                DEFAULT_OPTION_CLICK_PAGE_ACTION, onDownloadStatus);
    }

    /**
     * Resolves the dismiss ref marker from its string resource, then delegates to the String
     * overload.
     */
    private Dialog buildOptionsDialog(final Activity activity,
                                      final String title, final String footerText,
                                      final List<DialogOption> clickListenerList,
                                      final int dismissButtonCopyId) {
        final String mRefMarker = activity.getString(dismissButtonCopyId);
        return buildOptionsDialog(activity, title, footerText, clickListenerList, mRefMarker);
    }

    private Dialog buildOptionsDialog(final Activity activity,
                                      final String title, final String footerText,
                                      final List<DialogOption> clickListenerList,
                                      final String dismissButtonRefMarker) {
        //build the custom title layout for the dialog window
        final LinearLayout titleLayout = new LinearLayout(activity);
        // A vertical layout stacks the title above the optional footer.
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        //put header title at the top
        final TextView tv = new TextView(activity);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        tv.setText(title);
        // setPadding takes raw pixels, not density-independent units.
        tv.setPadding(20, 10, 0, 20); //int left, int top, int right, int bottom
        titleLayout.addView(tv);

        // The footer is added only for non-empty text, so a null footer leaves just the title.
        if (!TextUtils.isEmpty(footerText)) {
            final TextView ftv = new TextView(activity);
            final Resources resources = activity.getResources();
            ftv.setTextColor(resources.getColor(R.color.avod_white));
            ftv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            ftv.setText(footerText);
            ftv.setPadding(20, 0, 20, 20);
            titleLayout.addView(ftv);
        }

        // The close button carries the dismiss ref marker; the option list supplies the other
        // actions.
        return mDialogBuilderFactory.newBuilder(activity)
                .setCustomTitle(titleLayout)
                .addListItems(clickListenerList)
                .setCancelButtonText(R.string.close)
                .setCancelRefMarker(dismissButtonRefMarker)
                .create();
    }

    /**
     * Uses the asin stored in the download info and replays its status as a status change.
     */
    private void populateDownloadOptions(final ClientDownloadInfo clientDownloadInfo) {
        final String asin = clientDownloadInfo.getAsin();
        onDownloadStatusChanged(asin, clientDownloadInfo.getDownloadInfo().getStatus());
    }

    @Override
    protected boolean isDownloadAsinRelevant(final String asin) {
        // Returns false until both an item and a download asin are bound, and after that requires
        // exact string equality.
        return mDownloadAsin != null && mItem != null ? asin.equals(mDownloadAsin) : false;
    }

    //Download options
    @Override
    protected void onDownloadQueued(final String asin) {
        // Queued, started, error and finished all go through configureDownloadOptions, which shows
        // the options label when it is not yet visible.
        configureDownloadOptions(
                asin,
                R.string.download_action_cancel,
                R.string.ref_fmt_download_cancel_from_episode_detail,
                INCLUDE_QUALITY_BUTTON);
    }

    @Override
    protected void onDownloadStarted(final String asin) {
        configureDownloadOptions(
                asin,
                R.string.download_action_cancel,
                R.string.ref_fmt_download_cancel_from_episode_detail,
                INCLUDE_QUALITY_BUTTON);
    }

    @Override
    protected void onDownloadError(final String asin) {
        configureDownloadOptions(
                asin,
                R.string.download_action_cancel,
                R.string.ref_fmt_download_cancel_from_episode_detail,
                !INCLUDE_QUALITY_BUTTON);
    }

    @Override
    protected void onDownloadFinished(final String asin) {
        configureDownloadOptions(
                asin,
                R.string.download_action_delete,
                R.string.ref_fmt_download_delete_from_episode_detail,
                !INCLUDE_QUALITY_BUTTON);
    }

    /**
     * Logs and does nothing when no item is bound.
     */
    private void actionChangeQuality(final Activity activity) {
        if (mItem == null) {
            DLog.warn("Unexpected null item");
            return;
        }
        mDownloadManager.changeQualityOfDownload(activity, mItem);
    }
    
    /**
     * Logs and does nothing when no item is bound.
     */
    private void actionPauseDownload() {
        if (mItem == null) {
            DLog.warn("Unexpected null item");
            return;
        }
        // pausing is done by disabling all downloads
        mDownloadManager.disableAllDownloads();
    }

    private void actionResumeDownload(final Activity activity) {
        // Resumes by retrying the download for the asin stored at the last bind.
        mDownloadManager.retryDownload(activity, mDownloadAsin);
    }

    private void showDownloadCancelConfirmationMessage(final Activity activity, final String asin) {
        // The download is removed only when the accept action runs; the close button just closes
        // the dialog.
        mDialogBuilderFactory.newBuilder(activity)
            .setTitle(R.string.download_status_cancel_confirm)
            .setMessage(R.string.download_status_cancel_confirm_message)
            .setCancelButtonText(R.string.close)
            .setCancelRefMarker(R.string.ref_download_remove_decline)
            .setAcceptButtonText(R.string.confirm)
            .setAcceptRefMarker(R.string.ref_download_remove_confirm)
            .setAcceptAction(new DialogClickAction(){
                @Override
                public void executeAction(@Nonnull final DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    mDownloadManager.removeDownload(asin);
                }
            })
            .create().show();
    }

    private void showDownloadDeleteConfirmationMessage(final Activity activity, final String asin) {
        // Same flow as the cancel confirmation, but the accept button reads delete and the decline
        // button reads cancel.
        mDialogBuilderFactory.newBuilder(activity)
            .setTitle(R.string.download_status_delete_confirm)
            .setMessage(R.string.download_status_delete_confirm_message)
            .setCancelButtonText(R.string.download_action_cancel)
            .setCancelRefMarker(R.string.ref_download_remove_decline)
            .setAcceptButtonText(R.string.download_action_delete)
            .setAcceptRefMarker(R.string.ref_download_remove_confirm)
            .setAcceptAction(new DialogClickAction(){
                @Override
                public void executeAction(@Nonnull final DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    mDownloadManager.removeDownload(asin);
                }
            })
            .create().show();
    }

    private void configureDownloadOptions(final String downloadAsin,
                                          final int buttonTextId,
                                          final int buttonRefMarkId,
                                          final boolean includeQualityButton) {
        // Acts only when the label is hidden, installing the same click handler that
        // setOptionsContainer uses. An already visible label is left as it is.
        if (mOptionsLabel.getVisibility() != View.VISIBLE) {
            mOptionsLabel.setText(R.string.download_options_title);
            AccessibilityUtils.setDescriptionToText(mOptionsLabel);
            mOptionsLabel.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final Activity activity = (Activity) view.getContext();
                    final Dialog downloadOptionDialog = createOptionsDialog(activity);
                    downloadOptionDialog.show();
                }
            }));
            mOptionsLabel.setVisibility(View.VISIBLE);
        }
    }

    private String getRefTagForEpisode(final String refTagFormat) {
        // String.format ignores surplus arguments, so a format without a specifier comes back
        // unchanged.
        return String.format(refTagFormat, mItem.getEpisodeNumber());
    }

    @Override
    protected void onDownloadCanceled(final String asin) {
        // A cancelled download hides the options label again.
        if (mOptionsLabel.getVisibility() == View.VISIBLE) {
            mOptionsLabel.setVisibility(GONE);
        }
    }

    @Override
    public void setExpirationDate(final String asin, final String rentalPeriod, final String expiryDate) {
        // Rental info is applied only when a bound item's asin exactly matches the one given;
        // calls arriving before setData are ignored.
        if (mItem != null && mItem.getAsin().equals(asin))
            setRentalInfo(rentalPeriod, expiryDate);
    }

    /**
     * Dependencies injected into {@link EpisodeDetailView}
     */
    public static class EpisodeDetailViewDependencies {

        public final PurchaseInitiator mPurchaseInitiator;
        public final ClientDownloadManager mDownloadManager;
        public final DialogBuilderFactory mDialogBuilderFactory;
        public final PurchaseDialogBuilderFactory mPurchaseDialogBuilderFactory;
        public final ClickListenerFactory mClickListenerFactory;
        public final BuyButtonViewCreator mBuyButtonViewCreator;
        public final MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;
        public final AsinResolver mAsinResolver;
        public final AdsConfig mAdsConfig;
        public final DeviceCapabilityConfig mDeviceCapabilityConfig;

        /**
         * Dagger supplies the five parameters. The other five fields are filled here from shared
         * getInstance instances or newly created objects.
         */
        @Inject
        public EpisodeDetailViewDependencies(final PurchaseInitiator iPurchaseInitiator,
                                             final ClientDownloadManager iDownloadManager,
                                             final DialogBuilderFactory iDialogBuilderFactory,
                                             final ClickListenerFactory iClickListenerFactory,
                                             final MarketplaceAwarePriceFormatter iMarketplaceAwarePriceFormatter) {
            mPurchaseInitiator = iPurchaseInitiator;
            mDownloadManager = iDownloadManager;
            mDialogBuilderFactory = iDialogBuilderFactory;
            mPurchaseDialogBuilderFactory = PurchaseDialogBuilderFactory.getInstance();
            mClickListenerFactory = iClickListenerFactory;
            // The buy button creator is built from the same initiator, click listener factory and
            // price formatter that the view receives.
            mBuyButtonViewCreator = new BuyButtonViewCreator(iPurchaseInitiator,
                    iClickListenerFactory, iMarketplaceAwarePriceFormatter);
            mMarketplaceAwarePriceFormatter = iMarketplaceAwarePriceFormatter;
            // Each dependencies object gets its own AsinResolver, while the ads and device
            // capability configs come from shared getInstance instances.
            mAsinResolver = new AsinResolver();
            mAdsConfig = AdsConfig.getInstance();
            mDeviceCapabilityConfig = DeviceCapabilityConfig.getInstance();
        }
    }
}
