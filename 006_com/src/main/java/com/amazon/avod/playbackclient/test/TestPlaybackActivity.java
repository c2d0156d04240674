/*
 * Sets up a playback activity by choosing which playback features and content-fetcher plugins it
 * uses. Dagger fills the injected fields through TestPlaybackActivity$$InjectAdapter, and the
 * feature and plugin factories read them. The factories must therefore be created after injection.
 * The feature factory adds providers for X-Ray and second-screen features, and the plugin factory
 * adds the Kindle plugin module. Which features are requested depends on the playback profile.
 * After preparation, a side-panel controller is attached when the window's decor view can be used
 * as a SidePanelLayout. The activity answers whether it is the app's entry point through a tracker
 * feature.
 */
package com.amazon.avod.playbackclient.test;

import amazon.android.di.events.Feature;
import amazon.widget.SidePanelLayout;

import com.amazon.avod.client.activity.AppEntryPoint;
import com.amazon.avod.client.activity.feature.AppEntryPointTrackerFeature;
import com.amazon.avod.client.activity.feature.PlaybackXrayFeature;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.controller.PlaybackSidePanelController;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playbackclient.KindlePluginModule;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.activity.feature.FeatureFactory;
import com.amazon.avod.playbackclient.activity.feature.PlaybackAccessibilityFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackNextupFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackSubtitleFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackTrickplayFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackUserControlsFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackVolumeFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackZoomFeature;
import com.amazon.avod.playbackclient.activity.feature.WANPlaybackFeature;
import com.amazon.avod.playbackclient.ads.feature.AdPlaybackFeature;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheUtils;
import com.amazon.avod.secondscreen.feature.PlaybackSecondScreenFeature;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DiskUtils;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.xray.launcher.XrayPresenterFactory;
import com.google.common.collect.ImmutableSet;

import javax.inject.Inject;

/**
 * Class that shows how a client activity could be set up to interface with Playback.
 * Very simple playback simply for testing purposes.
 */
public class TestPlaybackActivity extends BasicTestPlaybackActivity implements AppEntryPoint {

    /**
     * These fields are package-private so the injector adapter in this package can assign them
     * directly.
     */
    @Inject ClickListenerFactory mClickListenerFactory;
    @Inject ClientDownloadManager mClientDownloadManager;
    @Inject DialogBuilderFactory mDialogBuilderFactory;
    @Inject DiskUtils mDiskUtils;
    @Inject DownloadService mDownloadService;
    @Inject DrawableSupplierFactory mDrawableSupplierFactory;
    @Inject ItemFactory mItemFactory;
    @Inject MarketplaceResourceProvider mMarketplaceResourceProvider;
    @Inject NetworkConnectionManager mNetworkConnectionManager;
    @Inject OfflineTransitionFeature mOfflineTransitionFeature;
    /**
     * Protected so subclasses can use it; it is the one passed to the X-Ray provider, while
     * mTiltPeekManager is not read in this class.
     */
    @Inject protected PeekTiltManager mPeekTiltManager;
    @Inject PeekTiltManager mTiltPeekManager;
    @Inject WhisperCacheUtils mWhisperCacheUtils;

    /**
     * Created when the activity is constructed, before injection, and marked as a feature;
     * isAppEntryPoint reads it.
     */
    @Feature
    protected final AppEntryPointTrackerFeature mEntryPointTracker = new AppEntryPointTrackerFeature();

    /**
     * Stays null unless onPrepared finds a SidePanelLayout decor view.
     */
    private PlaybackSidePanelController mPlaybackSidePanelController;

    /**
     * Extends the parent factory rather than replacing it. The X-Ray provider is built from
     * injected fields, so they must be set before this runs. Second-screen runs in local playback
     * mode.
     */
    @Override
    protected FeatureFactory<PlaybackFeature> createFeatureFactory() {
        return super.createFeatureFactory()
                .addProvider(PlaybackXrayFeature.class,
                        new PlaybackXrayFeature.FeatureProvider(getApplicationContext(),
                                mOfflineTransitionFeature, mItemFactory, mMarketplaceResourceProvider,
                                mClickListenerFactory, mDrawableSupplierFactory, mPeekTiltManager, XrayPresenterFactory.LOCAL_PLAYBACK_FACTORY))
                .addProvider(PlaybackSecondScreenFeature.class,
                        new PlaybackSecondScreenFeature.FeatureProvider(PlaybackSecondScreenFeature.SecondScreenPlayMode.LOCAL_PLAYBACK));
    }

    /**
     * The X-Ray feature of the FULL profile needs the X-Ray plugin, which the Kindle plugin module provides.
     */
    @Override
    protected FeatureFactory<ContentFetcherPlugin> createPluginFactory() {
        // mDownloadService is injected here, while mGetAsinDetailsServiceClient is not declared in
        // this class.
        return super.createPluginFactory()
                .addModule(new KindlePluginModule(getApplicationContext(), mDownloadService, mGetAsinDetailsServiceClient));
    }

    @Override
    protected ImmutableSet<Class<? extends PlaybackFeature>> getFeatureSet(
            final VideoDispatchData.PlaybackFeatureProfile featureProfile) {
        // Seven features are always requested, whatever the profile.
        final ImmutableSet.Builder<Class<? extends PlaybackFeature>> builder =
                new ImmutableSet.Builder<Class<? extends PlaybackFeature>>()
                    .add(PlaybackUserControlsFeature.class)
                    .add(PlaybackVolumeFeature.class)
                    .add(PlaybackZoomFeature.class)
                    .add(WANPlaybackFeature.class)
                    .add(PlaybackSubtitleFeature.class)
                    .add(PlaybackAccessibilityFeature.class)
                    .add(PlaybackTrickplayFeature.class);

        // Only the FULL profile adds next-up, X-Ray and ads. X-Ray depends on both the provider in
        // createFeatureFactory and the plugin module in createPluginFactory.
        if (featureProfile == VideoDispatchData.PlaybackFeatureProfile.FULL) {
            builder.addAll(ImmutableSet.of(
                    PlaybackNextupFeature.class,
                    PlaybackXrayFeature.class,
                    AdPlaybackFeature.class
            ));
        }

        return builder.build();
    }

    @Override
    protected void onPrepared() {
        // The parent's preparation runs first, before the side panel is wired to
        // mPlaybackPresenters.
        super.onPrepared();

        final SidePanelLayout controlsPanel = CastUtils.castTo(getWindow().getDecorView(), SidePanelLayout.class);
        // When the cast yields null, no controller is made and layout mode changes are not
        // forwarded to a side panel.
        if (controlsPanel != null) {
            mPlaybackSidePanelController = new PlaybackSidePanelController(this, controlsPanel);
            // Registering the controller as a mode-change listener lets the side panel follow each
            // layout mode switch.
            mPlaybackPresenters.getLayoutModeSwitcher().addModeChangeListener(mPlaybackSidePanelController);
        }
    }

    @Override
    public boolean isAppEntryPoint() {
        // The answer comes entirely from the tracker feature created with the activity.
        return mEntryPointTracker.isAppEntryPoint();
    }
}
