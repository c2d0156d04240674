package com.amazon.avod.identity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Class to handle "killing the app" functionality when user profile changes.
 *
 * Kills the app when the user is sent to the background.
 */
public class ProfileChangeApplicationKiller {

    // Holder inner class used to implement lazy-loaded Initialization-on-demand
    // of the singleton instance
    private static class Holder {
        private static final ProfileChangeApplicationKiller INSTANCE = new ProfileChangeApplicationKiller();
    }

    private Runnable mShutdownRunnable;
    final private AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    private ProfileChangeApplicationKiller() {
    }

    public static ProfileChangeApplicationKiller getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Initialize this class.
     * @param context
     *            Application context
     * @param shutdownRunnable
     *            Runnable that will kill the application/UI.
     */
    public void initialize(@Nonnull final Context context, @Nonnull final Runnable shutdownRunnable) {
        // getAndSet makes a second call throw even when two calls race.
        if (mIsInitialized.getAndSet(true)) {
            throw new IllegalStateException("ProfileChangeApplicationKiller may only be initialized once.");
        }
        Preconditions.checkNotNull(context, "Context cannot be null");
        mShutdownRunnable = Preconditions.checkNotNull(shutdownRunnable, "Shutdown runnable cannot be null");
        setupReceiver(context);
    }

    private void setupReceiver(final Context context) {
        // Register for profile changes
        final IntentFilter filter = new IntentFilter("android.intent.action.USER_BACKGROUND");
        // ACTION_USER_BACKGROUND reaches only receivers registered at runtime, hence no manifest
        // entry. No reference is kept, so the receiver stays registered for the context's
        // lifetime.
        context.registerReceiver(new UserBackgroundReceiver(mShutdownRunnable), filter);
    }

    /**
     * Static, so it holds only the runnable and not the singleton.
     */
    static private class UserBackgroundReceiver extends BroadcastReceiver {

        private final Runnable mShutdownRunnable;

        UserBackgroundReceiver(final Runnable shutdownRunnable) {
            mShutdownRunnable = shutdownRunnable;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            DLog.log("ACTION_USER_BACKGROUND received. Terminating the application instance for background user.");
            // Runs on the main thread, where registerReceiver without a handler delivers
            // broadcasts; the runnable fires on every such broadcast.
            mShutdownRunnable.run();
        }
    }
}
