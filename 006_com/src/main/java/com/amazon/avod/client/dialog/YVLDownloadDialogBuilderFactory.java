/*
 * Creates YVLDownloadDialogBuilder objects that share one set of long-lived services. The injected
 * constructor turns the Context and the smartlist service client into helper objects. It then
 * hands off to the second constructor, which only stores its arguments and lets tests pass their
 * own helpers. Each newYVLDownloadDialogBuilder call joins these stored services with per-call
 * values (activity, title model, offline transition feature, ref marker holder and age
 * verification listener) into a new builder. The five-argument overload fills in empty smartlist
 * options.
 */
package com.amazon.avod.client.dialog;

import android.app.Activity;
import android.content.Context;

import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.BlackCurtainAgeVerificationListener;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.service.SmartlistContentActionServiceClient;
import com.amazon.avod.smartlist.SmartlistChangeManager;
import com.amazon.avod.smartlist.SmartlistModifier;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.amazon.avod.watchlist.WatchlistModifier;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * A factory of {@link YVLDownloadDialogBuilder}s for Dialogs.
 */
public class YVLDownloadDialogBuilderFactory {
    /**
     * Each field is set once in the second constructor, and the same instance is handed to every
     * builder this factory creates.
     */
    private final ClientDownloadManager mDownloadManager;
    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;
    private final DialogsFactory mDialogsFactory;
    /**
     * Despite its name, this holds the DialogOptionFactory built from the Context, or the one a
     * test passes in.
     */
    private final DialogOptionFactory mDialogClickableItemFactory;
    private final DataConnection mDataConnection;
    private final AccountManager mAccountManager;
    private final WatchlistModifier mWatchlistModifier;
    private final SmartlistModifier mSmartlistModifier;

    /**
     * Don't instantiate me.  Get an instance of me from the Injector.
     */
    @Inject
    public YVLDownloadDialogBuilderFactory(@Nonnull final ClientDownloadManager downloadManager,
                                           @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
                                           @Nonnull final DialogsFactory dialogsFactory,
                                           @Nonnull final Context context,
                                           @Nonnull final AccountManager accountManager,
                                           @Nonnull final DataConnection dataConnection,
                                           @Nonnull final SmartlistContentActionServiceClient smartlistContentActionServiceClient)
    {
        // The Context is used only here, to build the option factory and the watchlist modifier,
        // so it is not kept as a field. The smartlist modifier gets its own new AsyncTaskExecutor
        // and the shared SmartlistChangeManager instance.
        this(downloadManager, getAsinDetailsServiceClient, dialogsFactory, new DialogOptionFactory(context),
                accountManager, dataConnection, new WatchlistModifier(context),
                new SmartlistModifier(smartlistContentActionServiceClient, new AsyncTaskExecutor(),
                        SmartlistChangeManager.getInstance()));
    }

    @VisibleForTesting
    public YVLDownloadDialogBuilderFactory(@Nonnull final ClientDownloadManager downloadManager,
                                           @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
                                           @Nonnull final DialogsFactory dialogsFactory,
                                           @Nonnull final DialogOptionFactory dialogOptionFactory,
                                           @Nonnull final AccountManager authManager,
                                           @Nonnull final DataConnection dataConnection,
                                           @Nonnull final WatchlistModifier watchlistModifier,
                                           @Nonnull final SmartlistModifier smartlistModifier)
    {
        mDownloadManager = downloadManager;
        mGetAsinDetailsServiceClient = getAsinDetailsServiceClient;
        mDialogsFactory = dialogsFactory;
        mDialogClickableItemFactory = dialogOptionFactory;
        mDataConnection = dataConnection;
        mAccountManager = authManager;
        mWatchlistModifier = watchlistModifier;
        mSmartlistModifier = smartlistModifier;
    }

    public YVLDownloadDialogBuilder newYVLDownloadDialogBuilder(@Nonnull final Activity activity,
                                                                @Nonnull final CoverArtOptionsModel titleModel,
                                                                @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
                                                                @Nonnull final ItemLongClickMenuRefMarkerHolder refMarkerHolder,
                                                                @Nonnull final BlackCurtainAgeVerificationListener blackCurtainAgeVerificationListener)
    {
        // Callers without smartlist options get SmartlistOptionsModel.NO_SMARTLIST_OPTIONS in
        // place of a null model.
        return newYVLDownloadDialogBuilder(activity, titleModel, offlineTransitionFeature, refMarkerHolder, blackCurtainAgeVerificationListener, SmartlistOptionsModel.NO_SMARTLIST_OPTIONS);
    }

    public YVLDownloadDialogBuilder newYVLDownloadDialogBuilder(@Nonnull final Activity activity,
                                                                @Nonnull final CoverArtOptionsModel titleModel,
                                                                @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
                                                                @Nonnull final ItemLongClickMenuRefMarkerHolder refMarkerHolder,
                                                                @Nonnull final BlackCurtainAgeVerificationListener blackCurtainAgeVerificationListener,
                                                                @Nonnull final SmartlistOptionsModel smarlistOptionsModel)
    {
        // Returns a new builder on each call. The argument list mixes stored services with
        // per-call values in the builder constructor's order, so it must be kept in step with that
        // signature.
        return new YVLDownloadDialogBuilder(mDownloadManager, mGetAsinDetailsServiceClient, mDialogsFactory,
                                            mDialogClickableItemFactory, mAccountManager, mDataConnection, offlineTransitionFeature,
                                            activity, titleModel, mWatchlistModifier, refMarkerHolder, mSmartlistModifier,
                                            smarlistOptionsModel, blackCurtainAgeVerificationListener);
    }
}
