package com.amazon.avod.authenticator;

import android.app.Activity;
import android.content.Context;

import com.amazon.avod.client.util.RelaunchApplicationTask;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.amazon.avod.threading.UIThreadUtils;
import com.google.common.base.Preconditions;

/**
 * Default implementation of the {@link AuthenticationChangeProcessor}. When a new primary account
 * is detected, the application is relaunched. Removal of the primary account needs no action here.
 */
public class DefaultAuthenticationChangeProcessor implements AuthenticationChangeProcessor {
    /**
     * Set only by initialize(); relaunchApplication() dereferences it, so initialize() must run
     * before onNewPrimaryAccountDetected().
     */
    private Activity mActivity;
    private final UserConfig mUserConfig;
    private final AsyncTaskExecutor mAsyncTaskExecutor;
    // Application context used to relaunch the app after mActivity is finished.
    private final Context mAppContext;

    public DefaultAuthenticationChangeProcessor(final UserConfig userConfig,
            final AsyncTaskExecutor asyncTaskExecutor,
                final Context applicationContext) {
        this.mUserConfig = Preconditions.checkNotNull(userConfig);
        this.mAsyncTaskExecutor = Preconditions.checkNotNull(asyncTaskExecutor);
        this.mAppContext = Preconditions.checkNotNull(applicationContext);
    }

    @Override
    public void initialize(final Activity activity) {
        this.mActivity = activity;
    }

    /**
     * No action is taken when the primary account is removed; only a new primary account triggers
     * a relaunch.
     */
    @Override
    public void onPrimaryAccountRemoved() { }

    @Override
    public void onNewPrimaryAccountDetected() {
        relaunchApplication();
    }

    /**
     * Finishes {@link #mActivity} and then, from a task posted to the UI thread, relaunches the
     * application so it is initialized again for the new primary account.
     */
    private void relaunchApplication() {
        // The activity is finished first. The relaunch is then handed to the UI thread and built
        // from mAppContext, not from the finishing mActivity.
        mActivity.finish();

        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                mAsyncTaskExecutor.execute(
                        new RelaunchApplicationTask(mAppContext, mUserConfig),
                        new Void[]{});
            }
        });
    }
}
