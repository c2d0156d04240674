/*
 * Sets up the application for this build through the same AVODApplication hooks that EdApplication
 * overrides, with the same session, softkey, playback, sync, household and storage choices. It
 * adds crash reporting and metrics identity on top of those. After the base post-injection work it
 * sets up crash detection with this device's type and id, an empty OAuth token, no crash metrics
 * and the production domain, then tags the metrics factory with the device id, device type and
 * cached marketplace code. A listener added after the base pre-injection work keeps the preferred
 * metrics marketplace in step with later identity changes.
 */
package com.amazon.avod;

import amazon.android.di.SimpleInjection;

import android.content.Context;

import com.amazon.avod.acos.PlatformStorage;
import com.amazon.avod.app.PlatformSettingsMapper;
import com.amazon.avod.client.dialog.PurchaseDialogResourceProvider;
import com.amazon.avod.client.dialog.builder.EdPurchaseDialogResourceProvider;
import com.amazon.avod.core.GenericPlatformStorage;
import com.amazon.avod.device.ISoftkeysBuilder;
import com.amazon.avod.device.impl.DefaultSoftkeysBuilder;
import com.amazon.avod.feedback.LogcatCollector;
import com.amazon.avod.householdsharing.Household;
import com.amazon.avod.householdsharing.OneAdultHousehold;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.IdentityChangeListener;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.ProfileChangeApplicationKiller;
import com.amazon.avod.perf.PlaybackMetrics;
import com.amazon.avod.perf.PlaybackSubtitleMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.EdPlaybackActivity;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.avod.session.SessionManager;
import com.amazon.avod.session.SessionRetrieverType;
import com.amazon.avod.syncservice.SyncDispatcher;
import com.amazon.avod.syncservice.SyncServiceConfig;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.NullMetricsFactory;
import com.amazon.device.crashmanager.CrashDetectionHelper;
import com.amazon.device.crashmanager.Domain;
import com.amazon.device.crashmanager.DomainChooser;
import com.amazon.device.utils.OAuthHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;

public class TVApplication extends AVODApplication {
    private final ProfileChangeApplicationKiller mApplicationKiller;
    private final SyncServiceConfig mSyncServiceConfig;
    private final Identity mIdentity;

    /**
     * The public constructor uses the shared singletons, and the package-private one lets tests
     * inject a killer, sync config and identity.
     */
    public TVApplication() {
        this(ProfileChangeApplicationKiller.getInstance(), SyncServiceConfig.getInstance(), Identity.getInstance());
    }

    @VisibleForTesting
    TVApplication(final ProfileChangeApplicationKiller applicationKiller,
                  final SyncServiceConfig syncServiceConfig,
                  final Identity identity) {
        mApplicationKiller = applicationKiller;
        mSyncServiceConfig = syncServiceConfig;
        mIdentity = identity;
    }

    @Override
    public void preInjectionInitializeInBackground() {
        final Context appContext = getApplicationContext();
        // The killer gets its shutdown runnable before the base pre-injection work runs.
        mApplicationKiller.initialize(appContext, new DefaultShutdownRunnable(appContext));

        super.preInjectionInitializeInBackground();

        // The marketplace listener is added only after the base pre-injection work has finished.
        mIdentity.getIdentityChangeBroadcaster().addListener(new MarketplaceMetricsUpdater(this));
    }

    @Override
    protected boolean requiresSecondaryDexLoading() {
        return true;
    }

    @Override
    protected void onBeforeInject() {
        // Override Session Manager
        SessionManager.getInstance().overrideDefaultRetrieverType(SessionRetrieverType.DCM);
        // The DCM override comes before the base hook, and the softkey, playback and activity-time
        // steps come after it.
        super.onBeforeInject();
        SimpleInjection.bind(ISoftkeysBuilder.class).to(DefaultSoftkeysBuilder.class);
        PlaybackInitiator.overridePlaybackActivity(EdPlaybackActivity.class);
        mSyncServiceConfig.updateLastUserActivityTimeMillis();
    }

    @Override
    public void postInjectionInitializeInBackground() {
        PlatformSettingsMapper.getInstance().initialize(this, ImmutableMap.of());

        super.postInjectionInitializeInBackground();

        // Crash detection is set up only after the base post-injection work, with device type and
        // id read from identity, and a LogcatCollector is appended to the returned helper as one
        // more crash details collector.
        CrashDetectionHelper.setUpCrashDetection(
                // Device Type Id
                mIdentity.getDeviceProperties().getDeviceTypeId(),
                // Device Id
                mIdentity.getDeviceProperties().getDeviceId(),
                // Empty OAuth helper
                new EmptyOAuthHelper(),
                // No metrics
                new NullMetricsFactory(),
                // Always PROD
                new DomainChooser() {
                    // Crash reports always use the production domain.
                    @Override
                    public Domain chooseDomain() {
                        return Domain.PROD;
                    }
                },
                this, true)
                .appendCrashDetailsCollector(new LogcatCollector());

        // Metrics are tagged with the device id and type and with the marketplace code read from
        // the cache at this moment; later changes arrive through MarketplaceMetricsUpdater.
        AndroidMetricsFactoryImpl.setDeviceId(this, mIdentity.getDeviceProperties().getDeviceId());
        AndroidMetricsFactoryImpl.setDeviceType(
                this, mIdentity.getDeviceProperties().getDeviceTypeId());
        AndroidMetricsFactoryImpl.setPreferredMarketplace(this,
                mIdentity.getMarketplaceManager().getMarketplaceFromCache().getAmazonMarketplaceCode());
    }

    @Override
    protected void registerSyncComponents(SyncDispatcher.Initializer syncServiceInitializer) {
        // Registers exactly these three sync adapters and then initializes the dispatcher with the
        // application context.
        syncServiceInitializer
                .registerComponent(mConfigManagerSyncAdapter)
                .registerComponent(mEventManagerSyncAdapter)
                .registerComponent(mPredictiveCacheSyncAdapter)
                .initialize(getApplicationContext());
    }

    @Override
    protected PurchaseDialogResourceProvider createPurchaseDialogResourceProvider() {
        return new EdPurchaseDialogResourceProvider();
    }

    @Override
    protected Household newHousehold() {
        return new OneAdultHousehold();
    }

    @Override
    protected PlatformStorage newPlatformStorage() {
        return new GenericPlatformStorage(getApplicationContext());
    }

    /**
     * Intentionally empty, so no badge factories are registered.
     */
    @Override
    protected void registerBadgeFactories() {

    }

    @Override
    protected void registerMetrics() {
        Profiler.registerMetrics(PlaybackMetrics.METRICS);
        Profiler.registerMetrics(PlaybackSubtitleMetrics.METRICS);
    }

    /**
     * Supplies an empty access token string to crash detection on every call.
     */
    private static class EmptyOAuthHelper implements OAuthHelper {
        @Override
        public String getAccessToken() {
            return "";
        }
    }

    /**
     * Keeps the preferred metrics marketplace current: it sets UNKNOWN's code when the user is
     * invalidated and the cached marketplace's code when a new user is acquired.
     */
    private static class MarketplaceMetricsUpdater extends IdentityChangeListener {
        private final Context mContext;
        private final Identity mIdentity;

        public MarketplaceMetricsUpdater(final Context context)
        {
            mContext = context;
            // Reads the Identity singleton rather than the identity TVApplication was constructed
            // with, so an identity passed through the test constructor does not reach this
            // listener.
            mIdentity = Identity.getInstance();
        }


        @Override
        public void onUserInvalidated() {
            AndroidMetricsFactoryImpl.setPreferredMarketplace(
                    mContext, Marketplace.UNKNOWN.getAmazonMarketplaceCode());
        }

        @Override
        public void onNewUserAcquired() {
            AndroidMetricsFactoryImpl.setPreferredMarketplace(
                    mContext, mIdentity.getMarketplaceManager().getMarketplaceFromCache().getAmazonMarketplaceCode());
        }
    }
}
