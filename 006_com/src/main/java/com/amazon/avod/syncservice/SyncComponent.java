package com.amazon.avod.syncservice;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Parent type to all components that wish to participate in
 * the {@link SyncService}. To participate in the sync service 
 * instantiate a subclass of {@link SyncComponent} and register it with the {@link SyncDispatcher}.
 */
public abstract class SyncComponent {

    /**
     * Defines when a sync component is allowed to sync.
     */
    public enum SyncPolicy
    {
        /**
         * Sync is always allowed.
         */
        ALWAYS,
        
        /**
         * Sync is allowed only if the the user has been active
         * within a configurable threshold.
         */
        ACTIVE_USERS_ONLY,
        
        /**
         * Sync is allowed only if the the current session is active.
         */
        ACTIVE_APPLICATION_INSTANCE_ONLY
    }

    /**
     * Components built with the one-argument constructor sync only while the user was active
     * within the configured inactivity threshold.
     */
    private static final SyncPolicy DEFAULT_SYNC_POLICY = SyncPolicy.ACTIVE_USERS_ONLY;

    private final String mName;
    
    private final SyncPolicy mSyncPolicy;
    
    private final SyncServiceConfig mSyncServiceConfig;
    
    /**
     * Creates a new sync component using the default sync policy.
     * 
     * @param name The name of this sync component.
     * @see {@link #DEFAULT_SYNC_POLICY}.
     */
    public SyncComponent (@Nonnull final String name)
    {
        this(name, DEFAULT_SYNC_POLICY);
    }
    
    /**
     * Creates a new sync component using the given sync policy.
     * 
     * @param name The name of this sync component.
     * @param syncPolicy The sync policy that defines this sync components sync policy.
     */
    public SyncComponent (@Nonnull final String name, @Nonnull final SyncPolicy syncPolicy)
    {
        this (name, syncPolicy, SyncServiceConfig.getInstance());
    }
    
    @VisibleForTesting SyncComponent (@Nonnull final String name,
                                      @Nonnull final SyncPolicy syncPolicy,
                                      @Nonnull final SyncServiceConfig syncServiceConfig)
    {
        // A null argument fails here, at construction, instead of later when the dispatcher
        // evaluates the policy.
        mName = Preconditions.checkNotNull(name, "name");
        mSyncPolicy = Preconditions.checkNotNull(syncPolicy, "syncPolicy");
        mSyncServiceConfig = Preconditions.checkNotNull(syncServiceConfig, "syncServiceConfig");
    }
    
    /**
     * Called to evaluate the the current platform state to determine if the 
     * sync component can sync based on its policy.
     *
     * @return {@code true} if {@link #performSync()} can be called; {@code false} otherwise.
     */
    public boolean canSyncBasedOnPolicy()
    {
        final boolean canSyncBasedOnAppState;
        // The policy is checked again on every dispatcher pass, so a component can be skipped on
        // one run and synced on the next.
        switch (mSyncPolicy)
        {
            case ALWAYS:
                canSyncBasedOnAppState = true;
                break;
            
            case ACTIVE_USERS_ONLY:
                // The threshold is read on each call, so a server change takes effect without
                // rebuilding the component.
                final long userActivityThreshold = mSyncServiceConfig.getInactivityThresholdMillis();
                canSyncBasedOnAppState = wasUserActiveWithinThreshold(userActivityThreshold);
                break;
                
            case ACTIVE_APPLICATION_INSTANCE_ONLY:
                canSyncBasedOnAppState = mSyncServiceConfig.isActiveSession();
                break;
            
            // This is reached only if a policy constant is added without a matching case.
            default:
                throw new IllegalStateException ("Unsupported sync policy: " + mSyncPolicy);
        }
        
        return canSyncBasedOnAppState;
    }

    /**
     * Performs the actual syncing of our sync component.
     */
    public abstract void performSync();

    /**
     * @return The name that uniquely identifies this sync component within the system.
     */
    public String getName()
    {
        return mName;
    }
    
    /**
     * @return {@code true} if the user has been active within the defined threshold;
     *         {@code false} otherwise.
     */
    private boolean wasUserActiveWithinThreshold (long threshold)
    {
        boolean wasUserActiveWithinThreshold = false;
        // A negative value means no activity has been recorded yet (the stored default is -1), and
        // the user then counts as inactive.
        final long lastUserActivityTime = mSyncServiceConfig.getLastUserActivityTimeMillis();
        if (lastUserActivityTime >= 0)
        {
            final long currentTime = System.currentTimeMillis();
            // Despite the name, this is the time elapsed since the last activity. Example:
            // activity 10 days ago with the 30-day default threshold gives 864000000 < 2592000000,
            // so the user is active.
            final long thresholdStartTime = currentTime - lastUserActivityTime;
            // Strict comparison: an elapsed time exactly equal to the threshold counts as
            // inactive.
            if (thresholdStartTime < threshold)
            {
                wasUserActiveWithinThreshold = true;
            }
        }
        
        return wasUserActiveWithinThreshold;
    }
}
