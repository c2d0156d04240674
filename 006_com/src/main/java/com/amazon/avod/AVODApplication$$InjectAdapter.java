/*
 * Dagger 1 binding that injects the @Inject fields of an already-created AVODApplication; it never
 * constructs one. attach asks the Linker for one binding per injected field, plus a library
 * binding for the members of AsyncDependencyInjectingApplication. getDependencies reports all of
 * those bindings so the linker resolves them. injectMembers then copies each binding's value into
 * the matching field of AVODApplication and hands the same object to the superclass binding.
 * attach has to run before the other two methods, because every binding field is null until it
 * does.
 */
package com.amazon.avod;

import amazon.android.di.AsyncDependencyInjectingApplication;

import com.amazon.avod.app.OnAppInitialization;
import com.amazon.avod.client.data.HomeScreenResponseDiskCache;
import com.amazon.avod.client.util.AppCleanUpManager;
import com.amazon.avod.cms.CMSManager;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.marketplace.MarketplaceConfig;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.notification.EventNotificationNotifier;
import com.amazon.avod.predictivecache.PredictiveCacheManager;
import com.amazon.avod.util.FeatureUsageTracker;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the members of {@link AVODApplication}.
 */
public final class AVODApplication$$InjectAdapter extends Binding<AVODApplication> implements MembersInjector<AVODApplication> {
    /**
     * Each binding field stays null until attach fills it. The two Set bindings are looked up by
     * their full generic type string, so their keys must match the provided type exactly.
     */
    private Binding<Set<OnAppInitialization>> mOnAppInitializationsSet;
    private Binding<Set<FeatureUsageTracker>> mFeatureUsageTrackers;
    private Binding<AppCleanUpManager> mAppCleanUpManager;
    private Binding<MarketplaceConfig> mMarketplaceConfig;
    private Binding<EventReporterFactory> mEventReporterFactory;
    private Binding<ClientDownloadManager> mClientDownloadManager;
    private Binding<PredictiveCacheManager> mPredictiveCacheManager;
    private Binding<EventNotificationNotifier> mEventNotificationNotifier;
    private Binding<YVLSyncServiceManager> mYVLSyncServiceManager;
    private Binding<HomeScreenResponseDiskCache> mHomeScreenResponseDiskCache;
    private Binding<CMSManager> mCMSManager;
    /**
     * Binding for the superclass members. It is requested with mustHaveInjections false and
     * library true, so linking still succeeds if that class declares no injected members.
     */
    private Binding<AsyncDependencyInjectingApplication> supertype;

    public AVODApplication$$InjectAdapter() {
        // The provide key is null, so this binding can only inject members and cannot create
        // instances. The "members/" key identifies it as a members injector, and false marks it as
        // not a singleton.
        super(null, "members/com.amazon.avod.AVODApplication", false, AVODApplication.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each request passes AVODApplication.class as the requiring type, so a binding that
        // cannot be resolved is reported against this class. The adapter's own class loader is
        // used to load the keyed types.
        mOnAppInitializationsSet = (Binding<Set<OnAppInitialization>>) linker.requestBinding("java.util.Set<com.amazon.avod.app.OnAppInitialization>", AVODApplication.class, getClass().getClassLoader());
        mFeatureUsageTrackers = (Binding<Set<FeatureUsageTracker>>) linker.requestBinding("java.util.Set<com.amazon.avod.util.FeatureUsageTracker>", AVODApplication.class, getClass().getClassLoader());
        mAppCleanUpManager = (Binding<AppCleanUpManager>) linker.requestBinding("com.amazon.avod.client.util.AppCleanUpManager", AVODApplication.class, getClass().getClassLoader());
        mMarketplaceConfig = (Binding<MarketplaceConfig>) linker.requestBinding("com.amazon.avod.marketplace.MarketplaceConfig", AVODApplication.class, getClass().getClassLoader());
        mEventReporterFactory = (Binding<EventReporterFactory>) linker.requestBinding("com.amazon.avod.media.playback.reporting.EventReporterFactory", AVODApplication.class, getClass().getClassLoader());
        mClientDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", AVODApplication.class, getClass().getClassLoader());
        mPredictiveCacheManager = (Binding<PredictiveCacheManager>) linker.requestBinding("com.amazon.avod.predictivecache.PredictiveCacheManager", AVODApplication.class, getClass().getClassLoader());
        mEventNotificationNotifier = (Binding<EventNotificationNotifier>) linker.requestBinding("com.amazon.avod.notification.EventNotificationNotifier", AVODApplication.class, getClass().getClassLoader());
        mYVLSyncServiceManager = (Binding<YVLSyncServiceManager>) linker.requestBinding("com.amazon.avod.util.yvl.YVLSyncServiceManager", AVODApplication.class, getClass().getClassLoader());
        mHomeScreenResponseDiskCache = (Binding<HomeScreenResponseDiskCache>) linker.requestBinding("com.amazon.avod.client.data.HomeScreenResponseDiskCache", AVODApplication.class, getClass().getClassLoader());
        mCMSManager = (Binding<CMSManager>) linker.requestBinding("com.amazon.avod.cms.CMSManager", AVODApplication.class, getClass().getClassLoader());
        supertype = (Binding<AsyncDependencyInjectingApplication>) linker.requestBinding("members/amazon.android.di.AsyncDependencyInjectingApplication", AVODApplication.class, getClass().getClassLoader(), /* mustHaveInjections */ false, /* library */ true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // getBindings is left untouched because nothing is constructor-injected. All twelve
        // bindings, including the supertype, go into injectMembersBindings so they are linked
        // before injectMembers runs.
        injectMembersBindings.add(mOnAppInitializationsSet);
        injectMembersBindings.add(mFeatureUsageTrackers);
        injectMembersBindings.add(mAppCleanUpManager);
        injectMembersBindings.add(mMarketplaceConfig);
        injectMembersBindings.add(mEventReporterFactory);
        injectMembersBindings.add(mClientDownloadManager);
        injectMembersBindings.add(mPredictiveCacheManager);
        injectMembersBindings.add(mEventNotificationNotifier);
        injectMembersBindings.add(mYVLSyncServiceManager);
        injectMembersBindings.add(mHomeScreenResponseDiskCache);
        injectMembersBindings.add(mCMSManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(AVODApplication object) {
        // Every injection calls get() on each binding again. The target fields are
        // package-private, so this adapter in the same package can assign them directly.
        object.mOnAppInitializationsSet = mOnAppInitializationsSet.get();
        object.mFeatureUsageTrackers = mFeatureUsageTrackers.get();
        object.mAppCleanUpManager = mAppCleanUpManager.get();
        object.mMarketplaceConfig = mMarketplaceConfig.get();
        object.mEventReporterFactory = mEventReporterFactory.get();
        object.mClientDownloadManager = mClientDownloadManager.get();
        object.mPredictiveCacheManager = mPredictiveCacheManager.get();
        object.mEventNotificationNotifier = mEventNotificationNotifier.get();
        object.mYVLSyncServiceManager = mYVLSyncServiceManager.get();
        object.mHomeScreenResponseDiskCache = mHomeScreenResponseDiskCache.get();
        object.mCMSManager = mCMSManager.get();
        // Superclass members are injected only after all of this class's fields have been set.
        supertype.injectMembers(object);
    }
}
