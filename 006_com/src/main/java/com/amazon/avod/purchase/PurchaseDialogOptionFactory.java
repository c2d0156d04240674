/*
 * Turns a list of content offers into dialog options, each pairing display text and clickstream
 * data with the action that runs when the option is chosen. Purchasable and rentable offers get a
 * PurchaseAction, which logs the click and then runs the purchase stage chain on the given
 * executor. Its OnPurchaseInitiated callback wraps an OnPurchaseCompleted that carries the
 * history, watchlist and clickstream collaborators held by the factory. Subscribable offers get a
 * PrimeUpsellAction that only launches Prime sign-up. Any other offer type fails the whole call.
 */
package com.amazon.avod.purchase;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import android.app.Activity;
import android.content.DialogInterface;

import com.amazon.avod.actionchain.ExecutorStageRunner;
import com.amazon.avod.actionchain.StageChain;
import com.amazon.avod.actionchain.StageRunner.OnProcessCancelListener;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.ClickstreamPurchaseUtils;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.purchase.PurchaseDialogRefmarkers;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.client.dialog.ContentOfferDialogOption;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.core.purchase.PurchasableOffer;
import com.amazon.avod.core.purchase.RentableOffer;
import com.amazon.avod.core.purchase.SubscribableOffer;
import com.amazon.avod.history.UserActivityHistory;
import com.amazon.avod.prime.PrimeSignUpLauncher;
import com.amazon.avod.purchase.stagechain.PurchaseChainContext;
import com.amazon.avod.service.PurchaseServiceClient;
import com.amazon.avod.smartlist.SmartlistChangeManager;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DateTimeUtils;
import com.amazon.avod.util.TitleUtils;
import com.amazon.avod.util.YVLDataManager;
import com.amazon.avod.util.actions.Action;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * Class to create purchase options for {@link ContentOffer}s.
 */
public class PurchaseDialogOptionFactory {
    private final UserActivityHistory mUserActivityHistory;
    private final YVLSyncServiceManager mYVLSyncServiceManager;
    private final ClickstreamUILogger mClickstreamUILogger;
    private final SmartlistChangeManager mSmartlistChangeManager;
    private final Provider<YVLDataManager> mYVLDataManagerProvider;
    private final PurchaseServiceClient mPurchaseServiceClient;
    private final AssociateTagManager mAssociateTagManager;
    private final PurchaseResolver mPurchaseResolver;
    private final TitleUtils mTitleUtils;
    private final DateTimeUtils mDateTimeUtils;
    private final PrimeSignUpLauncher mPrimeSignUpLauncher;

    /**
     * Set when the first subscribable option is added and never cleared, so every later
     * subscribable offer, in the same call or in later calls on this instance, is skipped.
     */
    private boolean mHasSubscribableOffer;

    /**
     * All collaborators are required and are checked for null here, so a missing one fails at
     * construction rather than when an option is chosen.
     */
    PurchaseDialogOptionFactory(@Nonnull final UserActivityHistory userActivityHistory,
                                @Nonnull final YVLSyncServiceManager yvlSyncServiceManager,
                                @Nonnull final ClickstreamUILogger clickstreamUILogger,
                                @Nonnull final SmartlistChangeManager smartlistChangeManager,
                                @Nonnull final Provider<YVLDataManager> yvlDataManagerProvider,
                                @Nonnull final PurchaseServiceClient purchaseServiceClient,
                                @Nonnull final AssociateTagManager associateTagManager,
                                @Nonnull final PurchaseResolver purchaseResolver,
                                @Nonnull final TitleUtils titleUtils,
                                @Nonnull final DateTimeUtils dateTimeUtils,
                                @Nonnull final PrimeSignUpLauncher primeSignUpLauncher) {
        mUserActivityHistory = checkNotNull(userActivityHistory, "UserActivityHistory cannot be null");
        mYVLSyncServiceManager = checkNotNull(yvlSyncServiceManager, "YVLSyncServiceManager cannot be null");
        mClickstreamUILogger = checkNotNull(clickstreamUILogger, "ClickstreamUILogger cannot be null");
        mSmartlistChangeManager = checkNotNull(smartlistChangeManager, "SmartlistChangeManager cannot be null");
        mYVLDataManagerProvider = checkNotNull(yvlDataManagerProvider, "YVLDataManager cannot be null");
        mPurchaseServiceClient = checkNotNull(purchaseServiceClient, "PurchaseServiceClient cannot be null");
        mAssociateTagManager = checkNotNull(associateTagManager, "AssociateTagManager cannot be null");
        mPurchaseResolver = checkNotNull(purchaseResolver, "PurchaseResolver cannot be null");
        mTitleUtils = checkNotNull(titleUtils, "TitleUtils cannot be null");
        mDateTimeUtils = checkNotNull(dateTimeUtils, "DateTimeUtils cannot be null");
        mPrimeSignUpLauncher = checkNotNull(primeSignUpLauncher, "PrimeSignUpLauncher cannot be null");
    }

    public ImmutableList<ContentOfferDialogOption> createPurchaseDialogOptionsUsing(
            @Nonnull final Activity activity,
            @Nonnull final StageChain<PurchaseChainContext> stageChain,
            @Nonnull final PurchaseChainContext.PurchaseChainContextBuilder contextBuilder,
            @Nonnull final Item item,
            final boolean shouldDisplayContentType,
            @Nonnull final ImmutableList<ContentOffer> buyOffers,
            @Nonnull final ExecutorService executorService,
            @Nonnull final PurchaseInitiator.OnPurchaseComplete onPurchaseComplete,
            @Nullable final OnProcessCancelListener<PurchaseChainContext> onProcessCancelListener,
            @Nonnull final PurchaseDialogRefmarkers purchaseDialogRefmarkers) {

        // Only the arguments dereferenced on every path are checked, so the executor is not
        // checked here but PurchaseAction rejects it later, and the cancel listener may stay null.
        checkNotNull(activity, "activity cannot be null");
        checkNotNull(stageChain, "stage chain cannot be null");
        checkNotNull(contextBuilder, "context builder cannot be null");
        checkNotNull(item, "item cannot be null");
        checkNotNull(buyOffers, "list of offers cannot be null");
        checkNotNull(onPurchaseComplete, "complete callback cannot be null");
        checkNotNull(purchaseDialogRefmarkers, "purchaseRefmarkers cannot be null");

        final ImmutableList.Builder<ContentOfferDialogOption> purchaseDialogOptions = ImmutableList.builder();

        // Output keeps input order, minus skipped subscribable offers. For example, offers [rent,
        // subscribe, buy, subscribe] on a fresh factory give three options: rent, Prime upsell,
        // buy.
        for (final ContentOffer contentOffer : buyOffers) {
            if ((contentOffer instanceof PurchasableOffer) || (contentOffer instanceof RentableOffer)) {
                // Each purchasable or rentable offer gets its own chain context from the shared
                // builder, so options never share a context.
                final PurchaseChainContext purchaseContext = contextBuilder.buildAlwaysConfirm(contentOffer);
                final String purchaseSuccessRefMarker = purchaseDialogRefmarkers.getPurchaseSuccessRefMarker(contentOffer);

                // The completion callback is built per offer because it carries that offer's
                // purchase success refmarker.
                final PurchaseInitiator.OnPurchaseCompleted onPurchaseCompleted =
                        new PurchaseInitiator.OnPurchaseCompleted(onPurchaseComplete,
                                                                    item,
                                                                    mUserActivityHistory, mYVLSyncServiceManager,
                                                                    mClickstreamUILogger, mSmartlistChangeManager,
                                                                    mYVLDataManagerProvider, purchaseSuccessRefMarker,
                                                                    activity);

                // The initiation callback holds the completion callback, so completion work runs
                // only through the chain started by this offer's action.
                final PurchaseInitiator.OnPurchaseInitiated onPurchaseInitiated =
                        new PurchaseInitiator.OnPurchaseInitiated(activity,
                                                                    mPurchaseServiceClient, mAssociateTagManager,
                                                                    mPurchaseResolver, contentOffer, onPurchaseCompleted);

                // The title and summary use the item's episode and season numbers, so the same
                // offer can read differently for different items.
                final String title = mTitleUtils.getPurchaseOptionDisplayText(contentOffer, item.getEpisodeNumber(),
                                                                                shouldDisplayContentType);

                final String summary = mTitleUtils.getPurchaseSummaryText(contentOffer, item.getEpisodeNumber(),
                                                                            item.getSeasonNumber());

                // The rental period stays null unless the cast yields a RentableOffer. Purchasable
                // offers therefore show no rental period.
                String rentalPeriod = null;

                final RentableOffer rentableOffer = CastUtils.castTo(contentOffer, RentableOffer.class);
                if (rentableOffer != null) {
                    rentalPeriod = mDateTimeUtils.formatRentalPeriod(rentableOffer.getRentalPeriod());
                }

                final String refmarker = purchaseDialogRefmarkers.getOfferRefmarker(contentOffer);
                // The page action comes from the offer type, and it is also passed into the action
                // so the logged click matches the option.
                final PageAction uiPageAction = ClickstreamPurchaseUtils.getPageAction(contentOffer.getOfferType());
                // Nothing runs here. The stage chain starts only when the dialog option's action
                // is performed.
                final PurchaseAction action = new PurchaseAction(activity, contentOffer,
                                                                refmarker, uiPageAction, purchaseContext, stageChain,
                                                                onPurchaseInitiated, executorService, onProcessCancelListener);

                final ContentOfferDialogOption contentOfferOptionDialogItem =
                        new ContentOfferDialogOption(contentOffer, title, summary, rentalPeriod,
                                refmarker, uiPageAction, action);
                purchaseDialogOptions.add(contentOfferOptionDialogItem);

            } else if (contentOffer instanceof SubscribableOffer) {
                // only one subscribable offer is displayed

                if (mHasSubscribableOffer) {
                    // The flag is checked before any text is built, so a skipped offer costs no
                    // lookups.
                    continue;
                }

                final String title = mTitleUtils.getPurchaseOptionDisplayText(contentOffer, item.getEpisodeNumber(),
                                                                                shouldDisplayContentType);

                final String summary = mTitleUtils.getPurchaseSummaryText(contentOffer, item.getEpisodeNumber(),
                                                                            item.getSeasonNumber());

                final String refmarker = purchaseDialogRefmarkers.getOfferRefmarker(contentOffer);
                final PageAction uiPageAction = ClickstreamPurchaseUtils.getPageAction(contentOffer.getOfferType());
                // A subscription option needs no chain context, executor or purchase callbacks.
                // Choosing it only opens Prime sign-up.
                final PrimeUpsellAction action = new PrimeUpsellAction(activity, item, refmarker,
                                                                       mPrimeSignUpLauncher);

                final ContentOfferDialogOption contentOfferOptionDialogItem =
                        new ContentOfferDialogOption(contentOffer, title, summary, null,
                                refmarker, uiPageAction, action);
                purchaseDialogOptions.add(contentOfferOptionDialogItem);
                // The flag is set only after the option is added, so the first subscribable offer
                // is always kept when the flag starts false.
                mHasSubscribableOffer = true;

            } else {
                // This always throws IllegalStateException, with the offer type in its message, so
                // one offer of an unknown type fails the whole call and no partial list is
                // returned.
                checkState(false, "ContentOffer type is " + contentOffer.getOfferType());
            }
        }
        // An empty offer list, or one holding only skipped subscribable offers, yields an empty
        // list.
        return purchaseDialogOptions.build();
    }

    /**
     * An {@link Action} that does a Prime signup upsell when invoked.
     *
     */
    private static class PrimeUpsellAction implements Action<DialogInterface> {
        private final Activity mActivity;
        private final Item mItem;
        private final String mRefmarker;
        private final PrimeSignUpLauncher mPrimeSignUpLauncher;

        /**
         * constructor
         * @param item for which the upsell is shown
         * @param refmarker refmarker passed to the Prime sign-up launcher
         */
        public PrimeUpsellAction(@Nonnull final Activity activity, @Nonnull final Item item,
                                  @Nonnull final String refmarker, @Nonnull final PrimeSignUpLauncher primeSignUpLauncher) {
            // The Activity is kept, so the action must not outlive the screen that created it.
            mActivity = checkNotNull(activity);
            mItem = checkNotNull(item);
            mRefmarker = checkNotNull(refmarker);
            mPrimeSignUpLauncher = checkNotNull(primeSignUpLauncher);
        }

        /**
         * Launches the Prime sign-up for the item
         * {@inheritDoc}
         */
        @Override
        public void perform(final DialogInterface dialog) {
            // The dialog argument is ignored, and the sign-up is keyed by the item's ASIN and the
            // option's refmarker.
            mPrimeSignUpLauncher.launch(mActivity, mRefmarker, mItem.getAsin());
        }
    }

    /**
     * An {@link Action} that initiates the purchase when invoked.
     *
     */
    static class PurchaseAction implements Action<DialogInterface> {
        private final Activity mActivity;
        private final ContentOffer mContentOffer;
        private final String mRefmarker;
        private final PageAction mPageAction;
        private final PurchaseChainContext mPurchaseChainContext;
        private final StageChain<PurchaseChainContext> mStageChain;
        private final PurchaseInitiator.OnPurchaseInitiated mOnPurchaseInitiated;
        private final ExecutorService mExecutorService;
        private final OnProcessCancelListener<PurchaseChainContext> mOnProcessCancelListener;

        /**
         *
         * @param refmarker refmarker for the purchase
         */
        public PurchaseAction(@Nonnull final Activity activity,
                               @Nonnull final ContentOffer contentOffer,
                               @Nonnull final String refmarker,
                               @Nonnull final PageAction pageAction,
                               @Nonnull final PurchaseChainContext purchaseContext,
                               @Nonnull final StageChain<PurchaseChainContext> stageChain,
                               @Nonnull final PurchaseInitiator.OnPurchaseInitiated onPurchaseInitiated,
                               @Nonnull final ExecutorService executorService,
                               @Nullable final OnProcessCancelListener<PurchaseChainContext> onProcessCancelListener) {
            mActivity = checkNotNull(activity);
            mContentOffer = checkNotNull(contentOffer);
            mRefmarker = checkNotNull(refmarker);
            mPageAction = checkNotNull(pageAction);
            mPurchaseChainContext = checkNotNull(purchaseContext);
            mStageChain = checkNotNull(stageChain);
            mOnPurchaseInitiated = checkNotNull(onPurchaseInitiated);
            mExecutorService = checkNotNull(executorService);
            // The cancel listener alone may be null, and it is passed through to the runner as is.
            mOnProcessCancelListener = onProcessCancelListener;
        }

        /**
         * Initiates purchase for a given contentOffer
         * {@inheritDoc}
         */
        @Override
        public void perform(final DialogInterface dialog) {
            // The click is reported before the chain starts, so it is logged even if the purchase
            // later fails or is cancelled.
            final PageInfo pageInfo = ClickstreamPurchaseUtils.getPageInfo(mActivity, mContentOffer);
            Clickstream.reportClickstream(mRefmarker, pageInfo, mPageAction);
            // Each perform creates a new runner over the same context and chain, so choosing the
            // option twice starts two runs. The chain's stages run on mExecutorService, and start
            // reports to mOnPurchaseInitiated or, on cancellation, to mOnProcessCancelListener.
            new ExecutorStageRunner<>(mExecutorService, mPurchaseChainContext)
                    .add(mStageChain)
                    .start(mOnPurchaseInitiated, mOnProcessCancelListener);
        }
    }
}
