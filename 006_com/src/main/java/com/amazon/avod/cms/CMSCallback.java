package com.amazon.avod.cms;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.avod.cms.perf.CMSMarker;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.actions.Action;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.Callback;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * A CMS {@link Callback}.
 * It handles {@link CMSExecuteType#DELETE_FROM_LAUNCHER} and
 * {@link CMSExecuteType#DELETE_FROM_STORAGE_MANAGER}
 * {@link CMSExecuteType}s directly through the {@link CMSManager};
 * those handled by the dispatch activity are communicated to a
 * handler {@link Action} instance.
 */
public class CMSCallback implements Callback {
    /** tracks whether this callback is already registered with CMS */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    /**
     * Set once in the constructor and never null afterwards.
     */
    private Action<Bundle> mLaunchAction;

    /**
     * Used to keep track of whether all necessary initialization
     * has completed.
     * @see #awaitInitialization()
     */
    private final CountDownLatch mInitializationLatch = new CountDownLatch(1);
    private CMSManager mCMSManager;

    @VisibleForTesting
    CMSCallback(@Nonnull final Action<Bundle> launchAction) {
        mLaunchAction = Preconditions.checkNotNull(launchAction);
    }

    /**
     * Instantiate this {@link Callback} and add it to the {@link CMSApi}
     * @param context used to initially create the {@link CMSApi}
     * @param launchAction an {@link Action} that will be invoked
     *            with any relevant bundled data when it is necessary
     *            to launch some handling activity for the
     *            CMS deep link.
     * @return instance registered as a {@link Callback} with
     *            {@link CMSApi}
     * @throws IllegalStateException
     *             if a {@link Callback} has already been registered
     *             within the running VM
     */
    public static CMSCallback createAndRegister(@Nonnull final Context context, @Nonnull final Action<Bundle> launchAction) {
        // getAndSet makes the check and the claim one atomic step, so only the first caller in the
        // process registers. The flag is never cleared, so even a failed register blocks later
        // calls.
        final boolean registeredAlreadySet = REGISTERED.getAndSet(true);
        if (registeredAlreadySet) {
            throw new IllegalStateException("A callback has already been registered with CMS");
        }

        final CMSCallback callback = new CMSCallback(launchAction);
        callback.register(context);
        return callback;
    }

    /**
     * A one-time method to assign a {@link CMSManager} for this
     * callback instance and release any waiting callbacks.
     * @throws IllegalStateException if initialization was already
     *            completed
     * @throws NullPointerException if cmsManager is null
     */
    public void initialize(@Nonnull final CMSManager cmsManager, @Nonnull final AccountManager accountManager) {
        // The lock makes the count check and countDown one step, so of two concurrent initialize
        // calls only one succeeds and the other throws.
        synchronized (mInitializationLatch) {
            if (mInitializationLatch.getCount() <= 0) {
                throw new IllegalStateException("initialization already complete");
            }
            // Assigned before countDown so that threads released from awaitInitialization see the
            // manager.
            mCMSManager = Preconditions.checkNotNull(cmsManager);
            mInitializationLatch.countDown();
        }
    }
    private void register(@Nonnull final Context context) {
        Preconditions.checkNotNull(context);
        final CMSApi cmsApi = CMSApi.instance(context);
        // registering up the multiple URIs allows for distinct URIs when
        // registering from the VOD and store processes.
        cmsApi.registerCallback(CMSConstants.CMS_SOURCE_URI, this);
        // The same instance is registered under both URIs, so verbs from either source reach it.
        cmsApi.registerCallback(CMSConstants.CMS_STORE_SOURCE_URI, this);
    }

    @Override
    public Callback.Result execute(final CMSServer server, final Uri appId, final Uri libraryUri, final String asin, final String verb) {
        Profiler.trigger(CMSMarker.VERB_RECEIVED);
        DLog.logf("CMS verb received: verb=%s, libraryUri=%s", verb, libraryUri);
        final String logString = "CMSCallback:execute";
        // Opened before the lookup and closed in finally, so every return path ends the trace.
        Profiler.beginTrace(logString, 3);
        try {
            final CMSExecuteType action = CMSExecuteType.lookup(verb, libraryUri);

            if (action == CMSExecuteType.UNKNOWN) {
                DLog.warnf("CMS told us to execute something we don't recognize so we took no action; verb is [%s], libraryUri is [%s]", verb, libraryUri);
                Profiler.trigger(CMSMarker.VERB_HANDLED);
                // Unrecognised verbs are reported as NotImplemented rather than Success.
                return Callback.Result.NotImplemented;
            } else if (action == CMSExecuteType.DELETE_FROM_LAUNCHER || action == CMSExecuteType.DELETE_FROM_STORAGE_MANAGER) {
                // Blocks the CMS calling thread until initialize has run.
                awaitInitialization();
                mCMSManager.removeDownload(asin);
                return Callback.Result.Success;
            } else if (action.isHandledByDispatchActivity()) {
                final Bundle bundle = new Bundle();
                // The keys "action" and "itemId" are the ones CMSDispatcherActivity reads back
                // from the intent.
                bundle.putSerializable("action", action);
                bundle.putString("itemId", asin);
                mLaunchAction.perform(bundle);
                return Callback.Result.Success;
            } else {
                DLog.logf("CMS %s received (no handling needed)", action);
                Profiler.trigger(CMSMarker.VERB_HANDLED);
                return Callback.Result.Success;
            }
        } finally {
            Profiler.endTrace(logString, 3);
        }
    }

    @Override
    public void sync(final CMSServer server, final Uri appId) {
        // A sync can arrive before the app has finished starting, so it waits for initialize
        // first.
        awaitInitialization();
        mCMSManager.runSyncInternal();
    }

    /**
     * Waits if this callback has not yet completed
     * {@link #initialize(CMSManager, AccountManager)}; stops waiting
     * if the thread is interrupted.
     * This is needed since when the app process isn't currently alive,
     * it will be started upon receiving a callback from CMS, so we need
     * to ensure initialization is complete before performing any routines.
     */
    private void awaitInitialization() {
        try {
            mInitializationLatch.await();
        } catch (final InterruptedException e) {
            DLog.warn("initialization latch interrupted: no longer delaying CMS sync");
        }
    }
}
