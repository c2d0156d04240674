/*
 * Runs the purchase flow for an item as a chain of stages and then places the order.
 * getPurchaseDialogOptions hands a fresh stage chain and an unbuilt chain context to
 * PurchaseDialogOptionFactory, which turns the offers into dialog options. purchaseOffer builds a
 * warn-only context and runs the chain on this instance's executor through ExecutorStageRunner.
 * When the chain completes, OnPurchaseInitiated starts a PurchaseTask on the UI thread, which
 * shows a progress dialog, runs Purchaser in the background and reports the PurchaseResult.
 * OnPurchaseCompleted wraps the caller's listener and, after forwarding success, updates history,
 * sync, smartlist state, clickstream and the YVLDataManager cache. All collaborators, including
 * the executor, are shared by every purchase started from one instance.
 */
package com.amazon.avod.purchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.actionchain.ExecutorStageRunner;
import com.amazon.avod.actionchain.StageChain;
import com.amazon.avod.actionchain.StageRunner;
import com.amazon.avod.authenticator.RegistrationHelper;
import com.amazon.avod.clickstream.ClickstreamPurchaseUtils;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.purchase.PurchaseDialogRefmarkers;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.client.dialog.ContentOfferDialogOption;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.client.dialog.PurchaseDialogBuilderFactory;
import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.cms.LauncherItem;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.errorhandlers.types.PurchaseErrorTypes;
import com.amazon.avod.history.UserActivityHistory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.prime.PrimeSignUpLauncher;
import com.amazon.avod.purchase.stagechain.PurchaseChainContext;
import com.amazon.avod.purchase.stagechain.PurchaseStageChainFactory;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.service.PurchaseServiceClient;
import com.amazon.avod.smartlist.SmartlistChangeManager;
import com.amazon.avod.threading.ATVAndroidAsyncTask;
import com.amazon.avod.threading.ActivityUiExecutor;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DateTimeUtils;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.TitleUtils;
import com.amazon.avod.util.YVLDataManager;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * This class integrates/connects the rest of the classes in the "purchase" package so that they work together.
 * It simplifies how purchasing works down to a single method.
 * 
 * There are several tasks that are involved in performing a purchase, and each task may be filled in by a "stage" in a chain.
 * This class executes these stages.
 * 
 */
public class PurchaseInitiator 
{
    /**
     * purchaseOffer passes this as the cancel listener, so a cancelled warn-only chain reports
     * nothing back to the caller.
     */
    public static final StageRunner.OnProcessCancelListener<PurchaseChainContext> NULL_ON_PROCESS_CANCEL_LISTENER = null;
    
    private final PurchaseStageChainFactory mPurchaseStageChainFactory;
    private final PurchaseServiceClient mPurchaseServiceClient;
    private final AssociateTagManager mAssociateTagManager;
    private final YVLSyncServiceManager mYVLSyncServiceManager;
    private final ClickstreamUILogger mClickstreamUILogger;
    private final UserActivityHistory mUserActivityHistory;
    /**
     * Comes from the public constructor as a new executor per PurchaseInitiator. Both entry points
     * hand this same executor to their stage runners, so all chains started from one instance
     * share it.
     */
    private final ExecutorService mExecutorService;
    private final Provider<YVLDataManager> mYVLDataManagerProvider;
    private final SmartlistChangeManager mSmartlistChangeManager;
    private final PurchaseResolver mPurchaseResolver;
    /**
     * Built by the private constructor from the same history, sync, clickstream, smartlist and
     * service collaborators stored on this object, so purchases started from dialog options use
     * the same instances as purchaseOffer.
     */
    private final PurchaseDialogOptionFactory mPurchaseDialogOptionFactory;
    
    /*
    Interface classes that are called by the clients of the public interface
    */
    public interface OnPurchaseComplete
    {
        /**
         * For a purchase started through purchaseOffer, PurchaseTask.onPostExecute calls exactly
         * one of these. Success carries the order id from PurchaseResult, and failure carries its
         * error code.
         */
        void onPurchaseComplete(@Nonnull ContentOffer purchasableOffer, @Nonnull String orderId);
        void onPurchaseError(@Nonnull PurchaseErrorTypes.PurchaseErrorCode purchaseErrorCode);
    }
    
    /**
     * @deprecated
     * 
     * This interface abstracts out the subclass-specific method signatures found in app modules.
     * Please try to avoid using this interface and instead write the logic to obtain refmarkers in your app module.
     */
    @Deprecated
    public interface PurchaseOptionRefMarkerGetter 
    {
        /**
         * Each getter returns the refmarker for one purchase option, and
         * getPurchaseSuccessRefMarker the one for a completed purchase.
         */
        String getSDRentalRefMarker();
        String getHDRentalRefMarker();
        String getSDBuyingRefMarker();
        String getHDBuyingRefMarker();
        String getPurchaseSuccessRefMarker();
    }
    

    /**
     * {@link javax.inject.Inject} annotation is used by Dagger
     * when creating a new instance of a class.
     */
    @Inject
    public PurchaseInitiator(final PurchaseServiceClient purchaseServiceClient,
            final AccountManager accountManager,
            final ExternalLauncherNotifier launcherNotifier, 
            final AssociateTagManager associateTagManager,
            final YVLSyncServiceManager yvlSyncServiceManager,
            final Config config,
            final UserConfig userConfig,
            final Context context,
            final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
            final Provider<YVLDataManager> yvlDataManagerProvider,
            final DBOpenHelperFactory dbOpenHelperFactory,
            final PurchaseResolver purchaseResolver,
            final ParentalControls parentalControls,
            final FSKControls fskControls,
            final GetAsinDetailsServiceClient getAsinDetailsClient,
            final DialogsFactory dialogsFactory,
            final RegistrationHelper registrationHelper,
            final PrimeSignUpLauncher primeSignUpLauncher)
    {
        // Builds every collaborator that the injected parameters do not supply directly: the stage
        // chain factory, the user activity history, the DateTimeUtils, the offer comparator and a
        // new executor named "Purchase Initiator". Several helpers come from their getInstance
        // singletons. Because the Dagger adapter creates a new PurchaseInitiator on each get,
        // every injection also gets its own executor.
        this(purchaseServiceClient,
                new PurchaseStageChainFactory(userConfig, 
                        parentalControls,
                        fskControls,
                        getAsinDetailsClient,
                        accountManager,
                        dialogsFactory,
                        PurchaseDialogBuilderFactory.getInstance(),
                        config, 
                        context, 
                        marketplaceAwarePriceFormatter, 
                        registrationHelper),
                new UserActivityHistory(accountManager, launcherNotifier, dbOpenHelperFactory), 
                associateTagManager, 
                yvlSyncServiceManager, 
                ClickstreamUILogger.getInstance(), 
                yvlDataManagerProvider,
                TitleUtils.getInstance(),
                new DateTimeUtils(context),
                SmartlistChangeManager.getInstance(),
                purchaseResolver,
                new AdditionalPurchaseOfferComparator(),
                primeSignUpLauncher,
                NamedExecutors.newSingleThreadExecutor("Purchase Initiator", Profiler.TRACE_LV_3));
    }
    
    /**
     * This constructor exists so that PurchaseDialogOptionFactory can be built from the very same
     * userActivityHistory, clickstreamUILogger, smartlistChangeManager and other instances that
     * are stored on this object. Building that factory in the public constructor would instead
     * create a second UserActivityHistory.
     */
    private PurchaseInitiator(final PurchaseServiceClient purchaseServiceClient,
            final PurchaseStageChainFactory purchaseStageChainFactory,
            final UserActivityHistory userActivityHistory,
            final AssociateTagManager associateTagManager,
            final YVLSyncServiceManager yvlSyncServiceManager,
            final ClickstreamUILogger clickstreamUILogger,
            final Provider<YVLDataManager> yvlDataManagerProvider,
            final TitleUtils titleUtils,
            final DateTimeUtils dateTimeUtils,
            final SmartlistChangeManager smartlistChangeManager,
            final PurchaseResolver purchaseResolver,
            final Comparator<ContentOffer> additionalPurchaseOfferComparator,
            final PrimeSignUpLauncher primeSignUpLauncher,
            final ExecutorService executorService)
    {
        this(purchaseServiceClient, 
                purchaseStageChainFactory,
                userActivityHistory, 
                associateTagManager, 
                yvlSyncServiceManager, 
                clickstreamUILogger, 
                yvlDataManagerProvider,
                smartlistChangeManager,
                purchaseResolver,
                executorService,
                new PurchaseDialogOptionFactory(userActivityHistory,
                        yvlSyncServiceManager,
                        clickstreamUILogger,
                        smartlistChangeManager,
                        yvlDataManagerProvider,
                        purchaseServiceClient,
                        associateTagManager,
                        purchaseResolver,
                        titleUtils,
                        dateTimeUtils,
                        primeSignUpLauncher));
    }
    
    /**
     * Stores every collaborator as given, without null checks, so tests can supply their own
     * executor and dialog option factory.
     */
    @VisibleForTesting
    PurchaseInitiator(final PurchaseServiceClient purchaseServiceClient,
            final PurchaseStageChainFactory purchaseStageChainFactory,
            final UserActivityHistory userActivityHistory,
            final AssociateTagManager associateTagManager,
            final YVLSyncServiceManager yvlSyncServiceManager,
            final ClickstreamUILogger clickstreamUILogger,
            final Provider<YVLDataManager> yvlDataManagerProvider,
            final SmartlistChangeManager smartlistChangeManager,
            final PurchaseResolver purchaseResolver,
            final ExecutorService executorService,
            final PurchaseDialogOptionFactory purchaseDialogOptionFactory)
    {
        mPurchaseServiceClient = purchaseServiceClient;
        mPurchaseStageChainFactory = purchaseStageChainFactory;
        mUserActivityHistory = userActivityHistory;
        mAssociateTagManager = associateTagManager;
        mYVLSyncServiceManager = yvlSyncServiceManager;
        mClickstreamUILogger = clickstreamUILogger;
        mYVLDataManagerProvider = yvlDataManagerProvider;
        mSmartlistChangeManager = smartlistChangeManager;
        mPurchaseResolver = purchaseResolver;
        mPurchaseDialogOptionFactory = purchaseDialogOptionFactory;
        mExecutorService = executorService;
    }
    
    /**
     * Builds the dialog options for the given purchase offers of an item.
     * 
     * @param shouldDisplayContentType
     * @param onPurchaseCanceled
     * @return the dialog options
     */
    public ImmutableList<ContentOfferDialogOption> getPurchaseDialogOptions(
            @Nonnull final Activity activity,
            @Nonnull final Item item,
            final boolean shouldDisplayContentType,
            @Nonnull final ImmutableList<ContentOffer> purchaseOptions,
            @Nonnull final OnPurchaseComplete onPurchaseComplete,
            @Nullable final StageRunner.OnProcessCancelListener<PurchaseChainContext> onPurchaseCanceled,
            @Nonnull final PurchaseDialogRefmarkers purchaseRefmarkers)
    {
        // onPurchaseCanceled is the only reference argument not checked here, because it may be
        // null.
        Preconditions.checkNotNull(activity, "Activity cannot be null");
        Preconditions.checkNotNull(item, "Item cannot be null");
        Preconditions.checkNotNull(purchaseOptions, "Purcahse options cannot be null");
        Preconditions.checkNotNull(onPurchaseComplete, "OnPurchaseComplete cannot be null");
        Preconditions.checkNotNull(purchaseRefmarkers, "purchaseRefmarkers cannot be null");
        
        // Each call creates a new chain and a new context builder, so dialogs opened for different
        // items never share stage state. The builder is handed over unbuilt, leaving
        // PurchaseDialogOptionFactory to complete the context.
        final StageChain<PurchaseChainContext> chain = mPurchaseStageChainFactory.create();
        final PurchaseChainContext.PurchaseChainContextBuilder chainContextBuilder =
                PurchaseChainContext.PurchaseChainContextBuilder.newBuilder(item, activity);
        
        return mPurchaseDialogOptionFactory.createPurchaseDialogOptionsUsing(
                activity,
                chain,
                chainContextBuilder,
                item,
                shouldDisplayContentType,
                purchaseOptions,
                mExecutorService,
                onPurchaseComplete,
                onPurchaseCanceled,
                purchaseRefmarkers);
    }
    
    /**
     * A single purchase is considered "warn-only", which means:
     * 
     * <ul>
     * <li>Only a simple warning dialog is shown before proceeding with the purchase.</li>
     * <li>Upon cancellation, no other action is taken.</li>
     * </ul>
     * 
     * @param activity this is used as the context of any dialogs shown during the purchase process; therefore,
     *                 it must be not null.
     * @param purchaseListener the listener for when the purchase has completed or failed
     * 
     */
    public void purchaseOffer(@Nonnull final Activity activity,
            @Nonnull final Item item,
            @Nonnull final ContentOffer contentOffer,            
            @Nonnull final OnPurchaseComplete purchaseListener,
            @Nonnull final String purchaseSuccessRefMarker)
    {
        Preconditions.checkNotNull(activity, "null activity");
        Preconditions.checkNotNull(item, "null item");
        Preconditions.checkNotNull(contentOffer, "null contentOffer");
        Preconditions.checkNotNull(purchaseListener, "null purchaseListener");
        Preconditions.checkNotNull(purchaseSuccessRefMarker, "null purchaseSuccessRefMarker");
        
        // A fresh chain per purchase keeps this purchase's stages separate from any chain already
        // queued on the shared executor.
        final StageChain<PurchaseChainContext> chain = mPurchaseStageChainFactory.create();
        // The warn-only context is built around the one offer being bought, so the chain works on
        // that offer alone.
        final PurchaseChainContext chainContext = PurchaseChainContext.PurchaseChainContextBuilder.newBuilder(item, activity)
                .buildWarnOnly(contentOffer);
        
        // The caller's listener is wrapped, so success also triggers history, sync, smartlist,
        // clickstream and cache updates, and the success refmarker reaches the clickstream event.
        final OnPurchaseComplete onPurchaseCompleted = new OnPurchaseCompleted(purchaseListener, item, mUserActivityHistory, 
                mYVLSyncServiceManager, mClickstreamUILogger, mSmartlistChangeManager, mYVLDataManagerProvider, purchaseSuccessRefMarker, activity);
        
        // Runs once the whole chain has completed and starts the actual order for contentOffer.
        // Its outcome goes to onPurchaseCompleted, not directly to purchaseListener.
        final OnPurchaseInitiated onPurchaseInitiated = new OnPurchaseInitiated(activity, mPurchaseServiceClient,
                mAssociateTagManager, mPurchaseResolver, contentOffer, onPurchaseCompleted);
        
        // The stages run on mExecutorService, so this method returns at once. The purchase itself
        // begins only after the chain calls onPurchaseInitiated.
        new ExecutorStageRunner<PurchaseChainContext>(mExecutorService, chainContext)
            .add(chain)
            .start(onPurchaseInitiated, NULL_ON_PROCESS_CANCEL_LISTENER);
    }
    
    /**
     * Creates the progress dialog that PurchaseTask shows while the order request is in flight.
     */
    private static class PurchaseProgressDialogFactory
    {
        private static final String BLANK_TITLE = " ";
        private static final String EMPTY_TITLE = "";
        private static final String TATEPLAYBACKACTIVITY = "TatePlaybackActivity";
    
        ProgressDialog createDialog(@Nonnull final Activity activity, @Nonnull final ContentOffer purchasableOffer)
        {
            Preconditions.checkNotNull(activity, "null activity");
            Preconditions.checkNotNull(purchasableOffer, "purchaseableOffer");
            
            // The title depends only on the activity's class name, and the message only on the
            // offer type.
            final String title = getProgressDialogTitle(activity);
            final CharSequence text = getProgressDialogText(activity, purchasableOffer);
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(title);
            progressDialog.setMessage(text);
            // The dialog is indeterminate and cannot be cancelled, so the user cannot close it
            // while the order runs. It goes away only when PurchaseTask.onPostExecute dismisses
            // it.
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            return progressDialog;
        }
    
        private String getProgressDialogTitle(@Nonnull final Activity activity)
        {
            final String activityName = activity.getClass().getSimpleName();
            // This is a substring test on the simple class name, so any activity whose name
            // contains TatePlaybackActivity gets a single-space title. Every other activity gets
            // an empty one.
            if (activityName.contains(TATEPLAYBACKACTIVITY))
            {
                return BLANK_TITLE;
            }
            else
            {
                return EMPTY_TITLE;
            }
        }
    
        private CharSequence getProgressDialogText(@Nonnull final Activity activity, @Nonnull final ContentOffer purchasableOffer)
        {
            final ContentOffer.Type offerType = purchasableOffer.getOfferType();
            // Both rentals and season rentals show the completing_rental text. Every other offer
            // type, such as PURCHASE or SUBSCRIPTION, shows completing_purchase.
            final boolean isRental = offerType.isRental() || offerType.isSeasonRental();
            return activity.getText(isRental ? R.string.completing_rental : R.string.completing_purchase);
        }
    }
    
    /**
     * Orders offers by type, SUBSCRIPTION, then RENTAL, then PURCHASE, and breaks ties by format
     * with HD ahead of SD.
     */
    @VisibleForTesting
    static class AdditionalPurchaseOfferComparator implements Comparator<ContentOffer>
    {
        /**
         * Only these three types are ranked. A comparison involving any other type is logged and
         * treated as equal.
         */
        static final ImmutableSet<ContentOffer.Type> expectedOfferTypes = 
                Sets.immutableEnumSet(ContentOffer.Type.SUBSCRIPTION, ContentOffer.Type.RENTAL, ContentOffer.Type.PURCHASE);
        
        final Comparator<ContentOffer.Type> offerTypeComparator = new Comparator<ContentOffer.Type>()
        {
            
            @Override
            public int compare(final ContentOffer.Type firstOfferType, final ContentOffer.Type secondOfferType)
            {
                // Worked cases: RENTAL vs RENTAL gives 0 here. SUBSCRIPTION vs PURCHASE gives -1
                // from the subscription branch. RENTAL vs SUBSCRIPTION gives 1, RENTAL vs PURCHASE
                // gives -1, and PURCHASE vs RENTAL falls through to 1.
                if (firstOfferType == secondOfferType)
                {
                    return 0;
                }
                else
                if (!expectedOfferTypes.contains(firstOfferType) || 
                    !expectedOfferTypes.contains(secondOfferType))
                {
                    // Returning 0 after logging lets the format comparison decide the order for an
                    // unexpected type instead of throwing.
                    DLog.logf("Unexpected offer types: %s and %s", 
                            firstOfferType, 
                            secondOfferType);
                    return 0;
                }
                else
                if (firstOfferType.isSubscription())
                {
                    // Both types are expected and different here, so a subscription first always
                    // sorts ahead of a rental or a purchase.
                    return -1;
                }
                else
                if (firstOfferType.isRental())
                {
                    // A rental sorts after a subscription and ahead of a purchase. No other second
                    // type can reach here, because equal and unexpected types were handled above.
                    if (secondOfferType.isSubscription())
                    {
                        return 1;
                    }
                    else
                    if (secondOfferType.isPurchase())
                    {
                        return -1;
                    }
                }
                // The first type is PURCHASE here, and it differs from the second, so a purchase
                // always sorts last.
                return 1;
            }
        };
        
        final Comparator<ContentOffer.Format> formatTypeComparator = new Comparator<ContentOffer.Format>()
        {
            @Override
            public int compare(final ContentOffer.Format firstFormat, final ContentOffer.Format secondFormat)
            {
                // HD sorts before SD.
                return firstFormat == secondFormat ? 0 :
                    firstFormat == ContentOffer.Format.HD ? -1 : 1;
            }
        };
        
        @Override
        public int compare(final ContentOffer firstOffer, final ContentOffer secondOffer)
        {
            // Null offers fail here with a NullPointerException rather than partway through the
            // comparison.
            Preconditions.checkNotNull(firstOffer);
            Preconditions.checkNotNull(secondOffer);

            // The format is consulted only when the type comparison returns 0. For example, RENTAL
            // SD vs RENTAL HD gives 1, so the HD rental comes first. SUBSCRIPTION SD vs RENTAL HD
            // gives -1 from the type alone.
            return ComparisonChain.start()
                    .compare(firstOffer.getOfferType(), secondOffer.getOfferType(), offerTypeComparator)
                    .compare(firstOffer.getOfferFormat(), secondOffer.getOfferFormat(), formatTypeComparator)
                    .result();
        }
    }

    /**
     * Places the order for one offer: it shows the progress dialog, runs Purchaser off the UI
     * thread, then dismisses the dialog and reports success or failure to the callback.
     */
    private static final class PurchaseTask extends ATVAndroidAsyncTask<Void, Void, PurchaseResult>
    {
        private final PurchaseServiceClient mPurchaseServiceClient;
        private final AssociateTagManager mAssociateTagManager;
        private final PurchaseResolver mPurchaseResolver;
        private final ContentOffer mPurchasableOffer;
        private final OnPurchaseComplete mCallback;
        private final String mPurchasePin;
        private final ActivityUiExecutor mActivityUiExecutor;
        private final PurchaseProgressDialogFactory mProgressDialogFactory;
        
        /**
         * Holding the activity weakly keeps a long-running order request from keeping the activity
         * from being collected.
         */
        private final WeakReference<Activity> mActivityRef;
        /**
         * The only mutable field. It is set in onPreExecute and dismissed in onPostExecute, both
         * on the UI thread.
         */
        private ProgressDialog mProgressDialog;

        public PurchaseTask(final Activity activity,
                final PurchaseServiceClient purchaseServiceClient,
                final AssociateTagManager associateTagManager,
                final PurchaseResolver purchaseResolver,
                final ContentOffer purchasableOffer,
                final OnPurchaseComplete callback)
        {
            // The ActivityUiExecutor is bound to the same activity, and onPostExecute uses it to
            // dismiss the dialog.
            this(activity, purchaseServiceClient, associateTagManager, purchaseResolver, purchasableOffer, callback, new ActivityUiExecutor(activity), new PurchaseProgressDialogFactory());
        }

        private PurchaseTask(final Activity activity,
                final PurchaseServiceClient purchaseServiceClient,
                final AssociateTagManager associateTagManager,
                final PurchaseResolver purchaseResolver,
                final ContentOffer purchasableOffer,
                final OnPurchaseComplete callback,
                final ActivityUiExecutor activityUiExecutor,
                final PurchaseProgressDialogFactory progressDialogFactory)
        {
            mActivityRef = new WeakReference<Activity>(activity);
            mPurchaseServiceClient = purchaseServiceClient;
            mAssociateTagManager = associateTagManager;
            mPurchaseResolver = purchaseResolver;
            mPurchasableOffer = purchasableOffer;
            mCallback = callback;
            mActivityUiExecutor = activityUiExecutor;
            mProgressDialogFactory = progressDialogFactory;
            // The PIN is read from the launching intent once, at construction. getStringExtra
            // yields null when the extra is absent, and that value is passed to Purchaser
            // unchanged.
            mPurchasePin = activity.getIntent().getStringExtra("purchasePin");
        }

        @Override
        protected void onPreExecute()
        {
            final Activity activity = mActivityRef.get();
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // order request.
            mProgressDialog = mProgressDialogFactory.createDialog(activity, mPurchasableOffer);
            mProgressDialog.show();
        }

        @Override
        protected PurchaseResult doInBackground(final Void... arg)
        {
            // The associate tag is read on the background thread when the order is placed, not
            // when the task was created.
            final String aivAssociateTag = mAssociateTagManager.getAssociateTag();
            final String asin = mPurchasableOffer.getAsin();
            
            final Purchaser purchaser = new Purchaser(mPurchaseServiceClient, mPurchaseResolver, asin, mPurchasePin, aivAssociateTag);
            // Purchaser places the order with the ASIN, PIN and associate tag. Its PurchaseResult
            // is handed to onPostExecute.
            return purchaser.purchase();
        }

        @Override
        protected void onPostExecute(final PurchaseResult orderResult)
        {
            // The dismissal is posted through ActivityUiExecutor rather than called directly on
            // the dialog.
            mActivityUiExecutor.execute(new ProfiledRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    mProgressDialog.dismiss();
                }
            }, Profiler.TraceLevel.INFO, "Dismiss purchase progress dialog"));

            // The callback runs directly from onPostExecute, not through ActivityUiExecutor.
            // Success passes the offer and order id, and failure passes only the error code.
            if (orderResult.isPurchaseSuccessful())
            {
                mCallback.onPurchaseComplete(mPurchasableOffer, orderResult.getOrderId());
            }
            else
            {
                mCallback.onPurchaseError(orderResult.getErrorCode());
            }
        }
    }
    
    /**
     * Decorates the caller's OnPurchaseComplete, adding app-wide bookkeeping after a successful
     * purchase. Every collaborator is checked non-null at construction, so the callbacks need no
     * null checks.
     */
    public static class OnPurchaseCompleted implements OnPurchaseComplete
    {
        private final OnPurchaseComplete mPurchaseListenerDelegate;
        private final Item mItem;
        private final UserActivityHistory mUserActivityHistory;
        private final YVLSyncServiceManager mYVLSyncServiceManager;
        private final ClickstreamUILogger mClickstreamUILogger;
        private final SmartlistChangeManager mSmartlistChangeManager;
        private final Provider<YVLDataManager> mYVLDataManagerProvider;
        private final String mSuccessRefMarker;
        private final Activity mActivity;
        
        public OnPurchaseCompleted(@Nonnull final OnPurchaseComplete purchaseListenerDelegate, 
                @Nonnull final Item item, 
                @Nonnull final UserActivityHistory userActivityHistory,
                @Nonnull final YVLSyncServiceManager yvlSyncServiceManager,
                @Nonnull final ClickstreamUILogger clickstreamUILogger,
                @Nonnull final SmartlistChangeManager smartlistChangeManager,
                @Nonnull final Provider<YVLDataManager> yvlDataManagerProvider,
                @Nonnull final String successRefMarker,
                @Nonnull final Activity activity)
        {
            mPurchaseListenerDelegate = Preconditions.checkNotNull(purchaseListenerDelegate);
            mItem = Preconditions.checkNotNull(item);
            mUserActivityHistory = Preconditions.checkNotNull(userActivityHistory);
            mYVLSyncServiceManager = Preconditions.checkNotNull(yvlSyncServiceManager);
            mClickstreamUILogger = Preconditions.checkNotNull(clickstreamUILogger);
            mSmartlistChangeManager = Preconditions.checkNotNull(smartlistChangeManager);
            mYVLDataManagerProvider = Preconditions.checkNotNull(yvlDataManagerProvider);
            mSuccessRefMarker = Preconditions.checkNotNull(successRefMarker);
            mActivity = Preconditions.checkNotNull(activity);
        }
        
        @Override
        public void onPurchaseComplete(final ContentOffer purchasableOffer, final String orderId)
        {
            DLog.logf("Purchase Success for Asin: %s", purchasableOffer.getAsin());
            // The caller's listener is notified before any bookkeeping, so it sees success even if
            // a later step throws.
            mPurchaseListenerDelegate.onPurchaseComplete(purchasableOffer, orderId);
            // Records the item in user activity history, requests a post-purchase sync for the
            // item and offer, and fires a PURCHASE smartlist change event.
            mUserActivityHistory.add(LauncherItem.UpdateReason.USER_RELATED_ACTION, mItem);
            mYVLSyncServiceManager.postPurchaseSync(mItem, purchasableOffer);
            mSmartlistChangeManager.notifyChangeEvent(SmartlistChangeManager.SmartlistChangeEvent.PURCHASE);
            
            // The clickstream page info and page action are derived from the activity and the
            // offer type. They are reported with the order id and the refmarker supplied to
            // purchaseOffer.
            final PageInfo pageInfo = ClickstreamPurchaseUtils.getPageInfo(mActivity, purchasableOffer);
            final PageAction action = ClickstreamPurchaseUtils.getPageAction(purchasableOffer.getOfferType());
            
            mClickstreamUILogger.newEvent()
                
                .withPageInfo(pageInfo)
                .withOrderId(orderId)
                .withRefMarker(mSuccessRefMarker)
                .withPageAction(action)
                .withHitType(HitType.PAGE_TOUCH)
                .report();
            
            // Clear the YVLDataManager cache after a successful purchase.
            final YVLDataManager yvlDataManager = mYVLDataManagerProvider.get();
            // A new YVLDataManager is obtained from the provider at this point, and clearing its
            // cache comes after every other success step.
            yvlDataManager.clearCache();
        }

        @Override
        public void onPurchaseError(final PurchaseErrorTypes.PurchaseErrorCode errorCode)
        {
            // The log uses the item's ASIN, because no offer is passed on failure. Nothing except
            // the caller's listener is notified.
            DLog.logf("Purchase Failed for Asin: %s", mItem.getAsin());
            mPurchaseListenerDelegate.onPurchaseError(errorCode);
        }
    }
    
    /**
     * Bridges the end of the stage chain to the actual order. Once the chain finishes, it starts a
     * new PurchaseTask for the offer it was built with.
     */
    public static class OnPurchaseInitiated implements StageRunner.OnProcessCompleteListener<PurchaseChainContext>
    {
        private final Activity mActivity;
        private final PurchaseServiceClient mPurchaseServiceClient;
        private final AssociateTagManager mAssociateTagManager;
        private final PurchaseResolver mPurchaseResolver;
        private final ContentOffer mContentOffer;
        private final OnPurchaseComplete mOnPurchaseComplete;
        
        public OnPurchaseInitiated(@Nonnull final Activity activity,
                @Nonnull final PurchaseServiceClient purchaseServiceClient,
                @Nonnull final AssociateTagManager associateTagManager,
                @Nonnull final PurchaseResolver purchaseResolver,
                @Nonnull final ContentOffer contentOffer,
                @Nonnull final OnPurchaseComplete onPurchaseComplete)
        {
            mActivity = Preconditions.checkNotNull(activity, "activity");
            mPurchaseServiceClient = Preconditions.checkNotNull(purchaseServiceClient, "purchaseServiceClient");
            mAssociateTagManager = Preconditions.checkNotNull(associateTagManager, "associateTagManager");
            mPurchaseResolver = Preconditions.checkNotNull(purchaseResolver, "purchaseResolver");
            mContentOffer = Preconditions.checkNotNull(contentOffer, "contentOffer");
            mOnPurchaseComplete = Preconditions.checkNotNull(onPurchaseComplete, "onPurchaseComplete");
        }

        @Override
        public void onComplete()
        {
            // The chain completes on the executor's thread, while PurchaseTask shows its progress
            // dialog in onPreExecute, so the task is created and started on the UI thread.
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A new task is built for each completion, because an AsyncTask-style task can
                    // be executed only once.
                    new PurchaseTask(mActivity, 
                            mPurchaseServiceClient, 
                            mAssociateTagManager,
                            mPurchaseResolver,
                            mContentOffer,
                            mOnPurchaseComplete).execute();
                }
            });
        }
    }
}
