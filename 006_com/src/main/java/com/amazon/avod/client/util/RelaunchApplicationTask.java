package com.amazon.avod.client.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

/**
 * AsyncTask to clean up specified preferences and relaunch the application.
 */
public class RelaunchApplicationTask extends AsyncTask<Void, Void, Void> {
    /**
     * Preferences are reset in doInBackground, off the UI thread. The relaunch happens in
     * onPostExecute, only after the reset completes, so the restarted home screen sees the reset
     * values.
     */
    private final UserConfig mUserConfig;
    private final ApplicationRelauncher mAppRelauncher;

    /**
     * Constructs a new RelaunchApplicationTask from the specified application context and user config.
     *
     * @param appContext The application {@code Context} to use to relaunch the application.
     * @param userConfig The {@link UserConfig} to modify.
     */
    public RelaunchApplicationTask(final Context appContext, final UserConfig userConfig) {
        mUserConfig = userConfig;
        mAppRelauncher = new ApplicationRelauncher(appContext);
    }

    @Override
    protected Void doInBackground(final Void... ignored) {
        DLog.log("Resetting the welcome screen 'shown' status for the homescreen.");
        mUserConfig.setWelcomeScreenDisplayedUrl(null);
        mUserConfig.setPersonalVideosLocationToastShown(false);

        return null;
    }

    @Override
    protected void onPostExecute(final Void unused) {
        DLog.log("Relaunching the application.");
        mAppRelauncher.relaunchApplication();
    }

    /**
     * A relauncher of the application.
     */
    @VisibleForTesting
    static class ApplicationRelauncher {
        private final Context mAppContext;

        /**
         * Constructs a new {@link ApplicationRelauncher} object.
         *
         * @param appContext The {@link Context} of this application.
         */
        public ApplicationRelauncher(final Context appContext) {
            // Fails at construction with a NullPointerException rather than later when
            // relaunching.
            Preconditions.checkNotNull(appContext, "Application Context can't be null.");
            mAppContext = appContext;
        }

        /**
         * Relaunches the application by restarting the home screen.
         */
        public void relaunchApplication() {
            DLog.log("Restarting the homescreen.");
            final Bundle flags = new Bundle();
            flags.putBoolean("extras_restart", true);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context
            // such as the application context. CLEAR_TOP asks Android to finish activities above
            // an existing home screen instance.
            ActivityUtils.startHomeScreenActivity(mAppContext, Intent.ACTION_MAIN, flags,
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }
}
