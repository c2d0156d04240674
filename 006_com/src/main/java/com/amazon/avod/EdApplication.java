/*
 * Configures the application for this build by overriding hooks of AVODApplication. It gives the
 * profile-change killer a shutdown runnable, forces DCM session retrieval, binds the default
 * softkeys builder and the Ed playback activity, and maps platform settings with an empty map. It
 * registers the config, event and predictive cache sync adapters and the playback and subtitle
 * metrics, and it supplies the purchase dialog resources, a one-adult household and generic
 * platform storage. The base class decides when each hook runs; the overrides here only fill in or
 * wrap its steps.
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
import com.amazon.avod.householdsharing.Household;
import com.amazon.avod.householdsharing.OneAdultHousehold;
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
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;

public class EdApplication extends AVODApplication {
    private final ProfileChangeApplicationKiller mApplicationKiller;
    private final SyncServiceConfig mSyncServiceConfig;

    /**
     * The public constructor uses the shared singletons, and the package-private one lets tests
     * pass their own killer and sync config.
     */
    public EdApplication() {
        this(ProfileChangeApplicationKiller.getInstance(), SyncServiceConfig.getInstance());
    }

    @VisibleForTesting
    EdApplication(final ProfileChangeApplicationKiller applicationKiller,
                  final SyncServiceConfig syncServiceConfig) {
        mApplicationKiller = applicationKiller;
        mSyncServiceConfig = syncServiceConfig;

    }

    @Override
    public void preInjectionInitializeInBackground() {
        final Context appContext = getApplicationContext();
        // The killer gets its shutdown runnable before the base pre-injection work starts.
        mApplicationKiller.initialize(appContext, new DefaultShutdownRunnable(appContext));
        super.preInjectionInitializeInBackground();
    }

    @Override
    protected boolean requiresSecondaryDexLoading() {
        return true;
    }

    @Override
    protected void onBeforeInject() {
        // Override Session Manager
        SessionManager.getInstance().overrideDefaultRetrieverType(SessionRetrieverType.DCM);
        // The DCM retriever override is applied before the base hook, and the softkey binding,
        // playback activity override and activity timestamp come after it.
        super.onBeforeInject();
        SimpleInjection.bind(ISoftkeysBuilder.class).to(DefaultSoftkeysBuilder.class);
        PlaybackInitiator.overridePlaybackActivity(EdPlaybackActivity.class);
        // Marks the current time as the last user activity in the sync service config each time
        // this hook runs.
        mSyncServiceConfig.updateLastUserActivityTimeMillis();
    }

    @Override
    public void postInjectionInitializeInBackground() {
        // No platform-specific settings are mapped: an empty immutable map is passed, and this
        // happens before the base post-injection work.
        PlatformSettingsMapper.getInstance().initialize(this, ImmutableMap.of());

        super.postInjectionInitializeInBackground();
    }

    @Override
    protected void registerSyncComponents(SyncDispatcher.Initializer syncServiceInitializer) {
        // Only these three adapters are chained in, and then the dispatcher is initialized with
        // the application context.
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
     * Intentionally empty, so this build registers no badge factories.
     */
    @Override
    protected void registerBadgeFactories() {

    }

    @Override
    protected void registerMetrics() {
        // Registers both playback and subtitle metric sets with the profiler.
        Profiler.registerMetrics(PlaybackMetrics.METRICS);
        Profiler.registerMetrics(PlaybackSubtitleMetrics.METRICS);
    }
}
