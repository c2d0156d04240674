/*
 * Handles playback of an item the user does not own, by sending them either to a detail page or to
 * a purchase dialog. executeAction branches on the dispatch data's content type. Movies open the
 * detail page and cancel the dispatch. Episodes get a dialog listing episode offers, plus season
 * offers when the config allows and the season item can be fetched; anything else becomes a
 * NOT_ENTITLED error state. Purchase callbacks move the state machine on through mExecutor, to an
 * ASIN play state on success or a PURCHASE_FAILED error state on failure, while closing or
 * cancelling the dialog cancels the dispatch.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import android.app.Activity;
import android.content.DialogInterface;

import com.amazon.avod.R;
import com.amazon.avod.actionchain.Stage;
import com.amazon.avod.actionchain.StageRunner;
import com.amazon.avod.clickstream.purchase.PurchaseDialogRefmarkers;
import com.amazon.avod.client.activity.AppEntryPoint;
import com.amazon.avod.client.dialog.ContentOfferDialogOption;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.core.purchase.ContentOfferTransformer;
import com.amazon.avod.detailpage.DetailPageActivityLauncherBuilder;
import com.amazon.avod.errorhandlers.types.PurchaseErrorTypes;
import com.amazon.avod.playbackclient.PlaybackEventBroadcaster;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.ErrorState.Error;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.playbackclient.dialog.PurchaseDialogFactory;
import com.amazon.avod.playbackclient.utils.PlaybackActivityUtils;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.purchase.stagechain.PurchaseChainContext;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

import org.apache.http.HttpException;

public class PurchaseState extends VideoPlayState {
    /**
     * Resolved through the provider on each season lookup rather than once at construction.
     */
    private final Provider<GetAsinDetailsServiceClient> mGetAsinDetailsServiceClientProvider;
    private final Provider<PurchaseInitiator> mPurchaseInitiatorProvider;
    private final PurchaseDialogFactory mPurchaseDialogFactory;
    /**
     * Runs the state transitions triggered by purchase callbacks, so they happen on this executor
     * rather than on the callback's thread.
     */
    private final ExecutorService mExecutor;
    private final PlaybackEventBroadcaster mPlaybackEventBroadcaster;
    /**
     * Decides whether season offers are appended after the episode offers in the purchase dialog.
     */
    private final PlaybackConfig mPlaybackConfig;
    private final ContentOfferTransformer mContentOfferTransformer;

    /**
     * Production constructor that supplies a new ContentOfferTransformer and the PlaybackConfig
     * singleton.
     */
    PurchaseState(
            final ExecutorService executor,
            final Provider<PurchaseInitiator> purchaseInitiatorProvider,
            final PurchaseDialogFactory purchaseDialogFactory,
            final Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
            final PlaybackEventBroadcaster playbackEventBroadcaster) {
        this(executor, purchaseInitiatorProvider, purchaseDialogFactory,
                getAsinDetailsServiceClientProvider, new ContentOfferTransformer(), playbackEventBroadcaster, PlaybackConfig.getInstance());
    }

    /**
     * Stores every dependency as given with no null checks, so tests can pass mocks for the
     * transformer and config.
     */
    @VisibleForTesting
    PurchaseState(
            final ExecutorService executor,
            final Provider<PurchaseInitiator> purchaseInitiatorProvider,
            final PurchaseDialogFactory purchaseDialogFactory,
            final Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
            final ContentOfferTransformer contentOfferTransformer,
            final PlaybackEventBroadcaster playbackEventBroadcaster,
            final PlaybackConfig playbackConfig) {
        mExecutor = executor;
        mPurchaseInitiatorProvider = purchaseInitiatorProvider;
        mPurchaseDialogFactory = purchaseDialogFactory;
        mPlaybackEventBroadcaster = playbackEventBroadcaster;
        mGetAsinDetailsServiceClientProvider = getAsinDetailsServiceClientProvider;
        mContentOfferTransformer = contentOfferTransformer;
        mPlaybackConfig = playbackConfig;
    }

    @Override
    public void executeAction() {
        final Activity activity = getActivityIfAvailable();
        // A missing or unavailable activity ends in an error state, because both branches below
        // need it to launch UI.
        if (activity == null) {
            goToAndExecute(getFactory().newErrorState(Error.ACTIVITY_UNAVAILABLE));
        } else {
            final VideoDispatchData playableItem = getContext().getDispatchData();
            final Item item = playableItem.getItem();
            final ContentType contentType = playableItem.getContentType();

            if (ContentType.isEpisode(contentType)) {
                onUnownedEpisode(activity, item);
            } else if (ContentType.isMovie(contentType)) {
                onUnownedMovie(activity, item);
            } else {
                // Content that is neither an episode nor a movie has no purchase path here, so it
                // is treated as not entitled.
                goToAndExecute(getFactory().newErrorState(Error.NOT_ENTITLED));
            }
        }
    }

    /**
     * The activity must implement AppEntryPoint, or the cast below throws ClassCastException
     * before anything is launched.
     */
    protected void onUnownedMovie(@Nonnull final Activity activity, @Nonnull final Item item) {
        final String refMarker = activity.getString(R.string.ref_player_to_detail_page_for_unowned);
        DetailPageActivityLauncherBuilder.newBuilder(activity)
                .withRefMarker(refMarker)
                .withAsin(item.getAsin())
                .withContentType(item.getContentType())
                .asAppEntryPointDelegateIfApplicable((AppEntryPoint) activity)
                .build()
                .launchActivity();
        // Playback is abandoned once the detail page is launched, so the machine does not wait for
        // this state to finish.
        cancelVideoDispatch();
    }

    /**
     * Builds everything the dialog needs on the calling thread, including a possibly synchronous
     * season lookup, and posts only the dialog display to the UI thread.
     */
    protected void onUnownedEpisode(@Nonnull final Activity activity, @Nonnull final Item item) {
        // The dialog title is formatted from the episode number followed by the item title.
        final String title = activity.getString(R.string.nextepisode_purchase_dialog_title, item.getEpisodeNumber(), item.getTitle());
        final String negativeTitle = activity.getString(R.string.close);

        final PurchaseInitiator.OnPurchaseComplete onPurchaseButton = new PurchaseInitiator.OnPurchaseComplete() {
            @Override
            public void onPurchaseComplete(@Nonnull final ContentOffer purchasableOffer, @Nonnull final String orderId) {

                // If the activity has gone by the time the purchase completes, no transition is
                // made and the machine stays in this state.
                if (PlaybackActivityUtils.isActivityAvailable(activity)) {
                    final String asin = purchasableOffer.getAsin();

                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The purchase is broadcast before the transition, and playback
                            // restarts from the purchased offer's ASIN rather than from
                            // item.getAsin().
                            mPlaybackEventBroadcaster.notifyPurchase(asin);

                            final VideoPlayStateFactory factory = getFactory();
                            final VideoPlayState state = factory.newAsinPlayState(asin);
                            goToAndExecute(state);
                        }
                    });
                }

            }

            @Override
            public void onPurchaseError(@Nonnull final PurchaseErrorTypes.PurchaseErrorCode errorCode) {
                if (PlaybackActivityUtils.isActivityAvailable(activity)) {
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            final VideoPlayStateFactory factory = getFactory();
                            // The purchase error code's string is passed as the error state's
                            // detailed message.
                            goToAndExecute(factory.newErrorState(Error.PURCHASE_FAILED, errorCode.getErrorString()));
                        }
                    });
                }
            }
        };

        // The dialog's negative (Close) button ends the dispatch.
        final DialogClickAction onCancelButton = new DialogClickAction() {
            @Override
            public void executeAction(@Nonnull final DialogInterface dialog) {
                cancelVideoDispatch();
            }
        };

        // A cancellation from any stage of the purchase chain also ends the dispatch, so a
        // cancelled flow never leaves the machine waiting.
        final StageRunner.OnProcessCancelListener<PurchaseChainContext> onCancelDialog = new StageRunner.OnProcessCancelListener<PurchaseChainContext>() {
            @Override
            public void onCancel(Stage<? super PurchaseChainContext> cancellingStage, @Nullable String reason) {
                cancelVideoDispatch();
            }
        };

        // Refmarkers are built from the playback refmarker prefix and scoped to this item.
        final String pagePrefix = getContext().getPlaybackRefMarkers().getPrefix();
        PurchaseDialogRefmarkers purchaseRefmarkers = PurchaseDialogRefmarkers.Factory.create(pagePrefix)
                .forItem(item);

        final ImmutableList<ContentOffer> offerList = getContentOfferList(item);

        // The purchase initiator turns the offers into dialog options and wires in the purchase
        // and cancel callbacks built above.
        final ImmutableList<ContentOfferDialogOption> titleOptionList = mPurchaseInitiatorProvider.get().getPurchaseDialogOptions(
                activity,
                item,
                shouldDisplayContentTypeOnPurchaseButton(),
                offerList,
                onPurchaseButton,
                onCancelDialog,
                purchaseRefmarkers);

        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                // Availability is checked again when the posted task runs, since the activity can
                // finish between posting and running.
                if (PlaybackActivityUtils.isActivityAvailable(activity)) {
                    mPurchaseDialogFactory.createContentOffersDialog(
                            activity,
                            title,
                            negativeTitle,
                            onCancelButton,
                            titleOptionList).show();
                }
            }
        });
    }

    /**
     * Hook for subclasses; the base state always asks for the content type to be shown on purchase
     * buttons.
     */
    protected boolean shouldDisplayContentTypeOnPurchaseButton() {
        return true;
    }

    /**
     * Episode offers always come first. For example, two episode offers and one season offer give
     * a list of three, with the season offer last. If season offers are disabled or the season
     * item is null, only the episode offers are returned.
     */
    @Nonnull
    private ImmutableList<ContentOffer> getContentOfferList(@Nonnull final Item episodeItem) {

        ImmutableList<ContentOffer> episodeOfferList = mContentOfferTransformer.from(episodeItem.getTitleOffers(), episodeItem.getContentType());
        if (mPlaybackConfig.shouldDisplaySeasonOffers()) {
            final Item seasonItem = getSeasonItem(episodeItem);
            if (seasonItem != null) {
                ImmutableList<ContentOffer> seasonOfferList = mContentOfferTransformer.from(seasonItem.getTitleOffers(), seasonItem.getContentType());

                // Create a single offer list by combining episode offers and season offers.
                final ImmutableList.Builder<ContentOffer> offerListBuilder = ImmutableList.builder();
                offerListBuilder.addAll(episodeOfferList);
                offerListBuilder.addAll(seasonOfferList);

                episodeOfferList = offerListBuilder.build();
            }
        }

        return episodeOfferList;
    }

    /**
     * Returns null on three handled paths: no season ASIN, a null service result, or an
     * AVODRemoteException or HttpException. Each is logged, so the caller just omits season
     * offers. Any other exception propagates.
     */
    @Nullable
    private Item getSeasonItem(@Nonnull final Item episodeItem) {
        final String seasonAsin = episodeItem.getSeasonAsin();

        Item seasonItem = null;

        if (seasonAsin == null) {
            DLog.errorf("%s: Won't display season purchase options; Item does not have a season asin: %s", "VDSM", episodeItem);
        } else {
            try {
                // A synchronous service call made on whichever thread runs executeAction.
                seasonItem = mGetAsinDetailsServiceClientProvider.get().getASINDetails(GetASINDetailsParamBuilder.buildForAsin(seasonAsin));

                if (seasonItem == null) {
                    DLog.errorf("%s: Won't display season purchase options; empty item list returned for Asin %s", "VDSM", seasonAsin);
                }
            } catch (AVODRemoteException e) {
                DLog.exceptionf(e, "%s: Won't display season purchase options; cannot get item for Asin %s", "VDSM", seasonAsin);
            } catch (HttpException e) {
                DLog.exceptionf(e, "%s: Won't display season purchase options; cannot get item for Asin %s", "VDSM", seasonAsin);
            }
        }

        return seasonItem;
    }
}
