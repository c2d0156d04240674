package com.amazon.avod.syncservice;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.inject.Singleton;

/**
 * This class is REQUIRED to initialize sync components for {@link SyncService}
 * to function properly.
 * After instantiating the desired {@link SyncComponent}'s,
 * they should be registered via {@link Initializer}.
 */
@Singleton
public class SyncDispatcher {

    /**
     * Starts empty, so sync() before initialization does nothing.
     */
    private ImmutableList<SyncComponent> mSyncComponents = ImmutableList.of();
    private AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    @VisibleForTesting
    SyncDispatcher() {
    }
    
    /**
     * Singleton accessor for the shared {@link SyncDispatcher}.
     */
    public static final SyncDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    private void setSyncComponents(final ImmutableList<SyncComponent> syncComponents) {
        // getAndSet marks the dispatcher initialized before the check, so a second call throws
        // IllegalStateException and leaves the first component list in place.
        final boolean previouslyInitialized = mIsInitialized.getAndSet(true);
        Preconditions.checkState(!previouslyInitialized,
                "The sync service cannot be initialized more than once");
        
        this.mSyncComponents = syncComponents;
        DLog.logf("SyncDispatcher initialized with %d components", syncComponents.size());
    }

    /**
     * Synchronizes every component registered with this dispatcher.
     */
    public void sync() {
        final TraceKey syncDispatcherTrace = Profiler.beginTrace(Profiler.TraceLevel.INFO, "SyncDispatcher:sync");
        
        // Components run in registration order on the calling thread. A component that throws
        // stops the components after it in this pass.
        for (final SyncComponent syncComponent : mSyncComponents) {
            if (syncComponent.canSyncBasedOnPolicy()) {
                final TraceKey syncComponentTrace =
                        Profiler.beginTrace(Profiler.TraceLevel.INFO, "SyncDispatcher:sync:%s", syncComponent.getName());
                syncComponent.performSync();
                Profiler.endTrace(syncComponentTrace);
            } else {
                DLog.logf("Skipping sync component: %s", syncComponent.getName());
            }
        }
        
        Profiler.endTrace(syncDispatcherTrace);
    }

    /**
     * Collects sync components and installs them on the {@link SyncDispatcher} once.
     */
    public static class Initializer {
        private final List<SyncComponent> mSyncComponents;
        private final SyncDispatcher mSyncDispatcher;

        /**
         * Initializes the shared {@link SyncDispatcher}.
         */
        public Initializer() {
            this(SyncDispatcher.getInstance());
        }

        /**
         * @param syncDispatcher {@link SyncDispatcher} to initialize. This is package-private for testing purposes.
         */
        @VisibleForTesting
        Initializer(final SyncDispatcher syncDispatcher) {
            // Registration order is kept and duplicates are allowed, so a component registered
            // twice is synced twice per pass.
            mSyncComponents = Lists.newLinkedList();
            mSyncDispatcher = syncDispatcher;
        }

        /**
         * Register a new {@link SyncComponent} to be synchronized after {@link #initialize(Context)} .
         * 
         * @throws NullPointerException if the sync component is null.
         */
        public Initializer registerComponent(@Nonnull final SyncComponent syncComponent) {
            Preconditions.checkNotNull(syncComponent, "The sync component cannot be null");
            mSyncComponents.add(syncComponent);
            return this;
        }

        /**
         * Finish initializing after all {@link #registerComponent(SyncComponent)} is done.
         */
        public void initialize(final Context context) {
            initialize(context, SyncService.class);
        }
        
        /**
         * Finish initializing after all {@link #registerComponent(SyncComponent)} is done.
         */
        public void initialize(final Context context,
                               final Class<? extends SyncService> serviceToStart) {
            final Context applicationContext = context.getApplicationContext();
            // Snapshot the list, so components registered after initialize() are never synced.
            final ImmutableList<SyncComponent> syncComponents = ImmutableList.copyOf(mSyncComponents);
            // This throws if the dispatcher was already initialized, and then the service below is
            // not started.
            mSyncDispatcher.setSyncComponents(syncComponents);
            // The Intent is built on the application context, so it does not keep a reference to
            // the caller's activity or other short-lived context.
            final Intent syncServiceIntent = new Intent(applicationContext, serviceToStart);
            applicationContext.startService(syncServiceIntent);
        }
    }
    
    private static class SingletonHolder {
        private static final SyncDispatcher INSTANCE = new SyncDispatcher();

        private SingletonHolder() {
        }
    }
}
