/*
 * Runs local video playback on top of BasePlaybackActivity by filling in its hooks. The feature
 * and plugin factories get local-playback providers and a module, the feature set is a fixed list,
 * and a debug overlay controller is created on request and torn down when the playback client
 * terminates. When playback starts, the initial state listener sets up the peek-tilt manager in a
 * disabled state. It then pads the user controls below the status bar, shifting the fake soft keys
 * by the offset held in mSoftkeysTopOffset. The injected fields are set by the inject adapter, so
 * methods that read them rely on injection having already run.
 */
package com.amazon.avod.playbackclient;

import amazon.android.di.events.Feature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.avod.client.activity.AppEntryPoint;
import com.amazon.avod.client.activity.feature.AppEntryPointTrackerFeature;
import com.amazon.avod.client.activity.feature.PlaybackXrayFeature;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.controller.OverlayController;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.client.views.OverlayView;
import com.amazon.avod.config.DebugConfig;
import com.amazon.avod.connectivity.LimitedConnectivityDetector;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.contentrestriction.PinCheckFeature;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.perf.MetricsDebugger;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.activity.feature.FeatureFactory;
import com.amazon.avod.playbackclient.activity.feature.PlaybackAccessibilityFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackSubtitleFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackTrickplayFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackUserControlsFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackVolumeFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackZoomFeature;
import com.amazon.avod.playbackclient.activity.feature.WANPlaybackFeature;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.secondscreen.feature.PlaybackSecondScreenFeature;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.smartlist.SmartlistChangeManager;
import com.amazon.avod.syncservice.SyncServiceConfig;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.xray.launcher.XrayPresenterFactory;
import com.google.common.collect.ImmutableSet;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * The activity responsible for displaying a movie.
 */
public class PlaybackActivity extends BasePlaybackActivity implements
    AppEntryPoint, PinCheckFeature.PinCheckingActivity, PinCheckFeature.TahoeCheckingActivity {

    /**
     * Field injection only: these stay null until the adapter's injectMembers runs, and
     * createFeatureFactory and createPluginFactory pass them on as they are.
     */
    @Inject
    DrawableSupplierFactory mDrawableSupplierFactory;

    @Inject
    GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;

    @Inject
    ClickListenerFactory mClickListenerFactory;

    @Inject
    protected DialogBuilderFactory mDialogBuilderFactory;

    @Inject
    MarketplaceResourceProvider mMarketplaceResourceProvider;

    @Feature
    @Inject
    PinCheckFeature mPinCheckFeature;

    @Inject
    OfflineTransitionFeature mOfflineTransitionFeature;

    @Inject
    protected PeekTiltManager mPeekTiltManager;

    /**
     * Built together with the activity rather than injected; isAppEntryPoint delegates to it.
     */
    @Feature
    protected final AppEntryPointTrackerFeature mEntryPointTracker = new AppEntryPointTrackerFeature();

    /**
     * Shared singletons captured once, when the activity is constructed.
     */
    private final SyncServiceConfig mSyncServiceConfig = SyncServiceConfig.getInstance();
    private final MetricsDebugger mMetricsDebugger = MetricsDebugger.getInstance();
    private final SmartlistChangeManager mSmartlistChangeManager = SmartlistChangeManager.getInstance();
    private final NetworkConnectionManager mNetworkConnectionManager = NetworkConnectionManager.getInstance();
    /**
     * Guards the smartlist notification so it fires at most once per activity instance, even if
     * onStop runs more than once.
     */
    private final AtomicBoolean mHasSmartListBeenNotified = new AtomicBoolean( false );
    /**
     * Set by createOverlayViewForDebug. It is null when no debug overlay was created, or after
     * terminatePlaybackClient has destroyed it.
     */
    private OverlayController mWindowOverlayController;
    /**
     * Top-margin shift last applied to the fake soft keys, kept so adjustUserControlPadding can
     * undo it before applying a new one.
     */
    private int mSoftkeysTopOffset = 0;

    @Override
    public void onBeforeInject( final Bundle savedInstanceState ) {
        super.onBeforeInject( savedInstanceState );

        // Update last user activity time.
        mSyncServiceConfig.updateLastUserActivityTimeMillis();
    }

    @Override
    public void onStopAfterInject() {
        // getAndSet flips the flag and returns the old value in one step, so only the first stop
        // notifies. The notice goes out before the base class stops.
        if ( !mHasSmartListBeenNotified.getAndSet(true) ) {
            mSmartlistChangeManager.notifyChangeEvent( SmartlistChangeManager.SmartlistChangeEvent.PLAYBACK );
        }
        super.onStopAfterInject();
    }

    @Override
    protected FeatureFactory<PlaybackFeature> createFeatureFactory() {
        // Adds two providers to the base factory. The X-ray feature gets the injected
        // collaborators and the local-playback presenter factory, and the second-screen feature
        // runs in local-playback mode. If injection has not run yet, these arguments are null.
        return super.createFeatureFactory()
                .addProvider( PlaybackXrayFeature.class,
                        new PlaybackXrayFeature.FeatureProvider( getApplicationContext(),
                                mOfflineTransitionFeature,
                                mItemFactory,
                                mMarketplaceResourceProvider,
                                mClickListenerFactory,
                                mDrawableSupplierFactory,
                                mPeekTiltManager,
                                XrayPresenterFactory.LOCAL_PLAYBACK_FACTORY) )
                .addProvider( PlaybackSecondScreenFeature.class,
                        new PlaybackSecondScreenFeature.FeatureProvider(
                                PlaybackSecondScreenFeature.SecondScreenPlayMode.LOCAL_PLAYBACK) );
    }

    @Override
    protected FeatureFactory<ContentFetcherPlugin> createPluginFactory() {
        // The module combines the base class's download service with the injected asin details
        // client, and is then added to the base plugin factory.
        KindlePluginModule kindlePluginModule = new KindlePluginModule(
                getApplicationContext(),
                mDownloadService,
                mGetAsinDetailsServiceClient );

        return super.createPluginFactory()
                .addModule( kindlePluginModule );
    }

    @Override
    protected ImmutableSet< Class< ? extends PlaybackFeature > > getFeatureSet( final VideoDispatchData.PlaybackFeatureProfile featureProfile )
    {
        // featureProfile is never read, so every profile gets the same seven features.
        ImmutableSet.Builder<Class<? extends PlaybackFeature>> builder
                = new ImmutableSet.Builder<Class<? extends PlaybackFeature>>()
                .add( PlaybackUserControlsFeature.class )
                .add( PlaybackVolumeFeature.class )
                .add( PlaybackZoomFeature.class )
                .add( WANPlaybackFeature.class )
                .add( PlaybackSubtitleFeature.class )
                .add( PlaybackAccessibilityFeature.class )
                .add( PlaybackTrickplayFeature.class );

        return builder.build();
    }

    @Override
    protected OverlayView createOverlayViewForDebug()
    {
        // The controller is kept so terminatePlaybackClient can destroy its views; only the view
        // is returned to the caller.
        mWindowOverlayController =
                OverlayController.createControllerAndViews(this, DebugConfig.getInstance(), mUserConfig,
                        mNetworkConnectionManager, mMetricsDebugger, LimitedConnectivityDetector.getInstance() );

        return mWindowOverlayController.getView();
    }

    @Override
    protected void makeActiveDownloadIfNecessary()
    {
        // Applies only to downloaded content played without a WAN connection. A download with no
        // info (null) or one that is not queued is left alone; a queued one becomes the active
        // download.
        if ( getMediaPlayerContext().isDownload() && !mDataConnection.hasWANConnection() )
        {
            String asin = getMediaPlayerContext().getAsin();
            ClientDownloadInfo downloadInfo = mClientDownloadManager.getDownloadInfo( asin );
            if ( downloadInfo != null && downloadInfo.getDownloadInfo().isQueued() )
            {
                mClientDownloadManager.makeActiveDownload( this, asin );
            }
        }
    }

    @Override
    protected PlaybackStateEventListener getInitialStateEventListener()
    {
        // On each onStart this listener receives, the peek-tilt setup runs before the padding
        // adjustment.
        return new BasePlaybackStateEventListener()
        {
            @Override
            public void onStart( final PlaybackEventContext playbackEventContext )
            {
                initializePeekManager();
                adjustUserControlPadding();
            }
        };
    }

    @Override
    protected void terminatePlaybackClient() {
        // The base teardown runs first. The null check covers activities that never built a debug
        // overlay, and clearing the field stops a second call from destroying the view again.
        super.terminatePlaybackClient();
        if (mWindowOverlayController != null) {
            mWindowOverlayController.destroyView();
            mWindowOverlayController = null;
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        DLog.warn( "System is low on memory!" );

        // Let others know about this.
        final Intent intent = new Intent( "com.amazon.avod.action.onLowMemory" );
        // Sent after the base handler and the warning, with no extras, so receivers learn only
        // that memory is low.
        sendBroadcast( intent );
    }

    protected void reportUserActivityIfEnabled()
    {
        // Skipped once the activity is finishing. A missing intent extra counts as enabled,
        // because the default is true.
        if ( !isFinishing() )
        {
            boolean enableUserActivityReporting = getIntent().getBooleanExtra(
                    "enableUserActivityReporting", true );
            enableUserActivityReporting( enableUserActivityReporting );
        }
    }

    @Override
    public boolean isAppEntryPoint()
    {
        return mEntryPointTracker.isAppEntryPoint();
    }

    @Override
    public PinCheckFeature getPinCheckFeature()
    {
        return mPinCheckFeature;
    }

    private void initializePeekManager()
    {
        // Initialized against this activity, then switched off so tilt handling begins disabled.
        mPeekTiltManager.initialize( this );
        // Starts disabled.
        mPeekTiltManager.setEnabled( false );
    }

    /**
     * Pads the user controls below the status bar and moves the fake software keys
     * up by the same amount.
     */
    protected void adjustUserControlPadding()
    {
        // Zero when the platform defines no status bar height, which leaves the controls unpadded
        // and the soft keys' net shift at zero.
        int statusBarHeight = getStatusBarHeightDimension();

        // Replaces all four paddings, so left, right and bottom become 0 whatever they were
        // before.
        mUserControlsRootView.setPadding(0, statusBarHeight, 0, 0);

        View fakeSoftkeys = mUserControlsRootView.findViewById( com.amazon.avod.R.id.ContainerFakeSoftkeys );

        // The soft-key container may be absent from the layout; in that case only the padding
        // changes.
        if ( null != fakeSoftkeys )
        {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)fakeSoftkeys.getLayoutParams();

            // The soft keys sit one status bar height above their layout margin. The offset from an
            // earlier call is removed first, so repeated calls keep the same position. The cast
            // fails if the parent layout does not supply MarginLayoutParams.
            marginParams.topMargin = marginParams.topMargin + mSoftkeysTopOffset - statusBarHeight;
            // Stored so the next call can undo it. With a 24 px bar and a layout margin of 10, the
            // first call sets 10 + 0 - 24 = -14 and stores 24; the next call sets -14 + 24 - 24 =
            // -14 again.
            mSoftkeysTopOffset = statusBarHeight;

            // Setting the params back makes the view lay out again with the new margin.
            fakeSoftkeys.setLayoutParams(marginParams);
        }
    }

    /**
     * Android includes a status bar and its height via a dimension file.
     *
     * @return height of status bar dimension defined by Android, or 0 if it is not defined
     */
    protected final int getStatusBarHeightDimension()
    {
        int statusBarHeight = 0;

        // getIdentifier returns 0 when no such resource exists, hence the > 0 test.
        int statusBarSize = getResources().getIdentifier( "status_bar_height", "dimen", "android" );

        if ( statusBarSize > 0 ) {
            statusBarHeight = getResources().getDimensionPixelSize( statusBarSize );
        }

        return statusBarHeight;
    }

    @Override
    public boolean isTahoePlaybackSession()
    {
        // Calling equals on the literal gives false when the extra is absent, instead of throwing
        // a NullPointerException.
        return "tahoe".equals( getIntent().getStringExtra( "com.amazon.avod.intent.extra.external" ) );
    }
}
