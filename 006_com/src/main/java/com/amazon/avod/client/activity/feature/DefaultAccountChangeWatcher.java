/*
 * Detects sign-out, account switches and marketplace switches across an activity's lifecycle and
 * hands each change to an AuthenticationChangeProcessor. OnCreate snapshots the cached account ID
 * and marketplace. OnStart initializes the processor, subscribes to identity broadcasts and runs a
 * check at once. OnStop unsubscribes. Each check first sends an unregistered user to the
 * registration prompt and finishes the activity; otherwise it compares the cache with the
 * snapshot, reports any difference, stores the new values and starts a local identity refresh.
 */
package com.amazon.avod.client.activity.feature;

import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnStart;
import amazon.android.di.events.OnStop;

import android.app.Activity;
import android.content.Context;

import com.amazon.avod.authenticator.AuthenticationChangeProcessor;
import com.amazon.avod.authenticator.DefaultAuthenticationChangeProcessor;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.IdentityChangeBroadcaster;
import com.amazon.avod.identity.IdentityChangeListener;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;

import javax.inject.Inject;

/**
 * Watches for account or marketplace changes when the activity starts so that account update or removal can be handled.
 *
 * {@link #registerListenerAndCheckForIdentityChange} listens to OnStart and registers for the identity change notification.
 */
public class DefaultAccountChangeWatcher {
    private final Identity mIdentity;
    private final IdentityChangeBroadcaster mIdentityChangeBroadcaster;
    private final AuthenticationChangeProcessor mAuthenticationChangeProcessor;
    private final MarketplaceManager mMarketplaceManager;
    private final AccountManager mAccountManager;
    /**
     * Broadcast callbacks are reposted to the UI thread, so checks they trigger run on the same
     * thread as the lifecycle-driven checks. They use the activity saved at OnCreate.
     */
    private final IdentityChangeListener mIdentityChangeListener = new IdentityChangeListener() {
        @Override
        public void onNewUserAcquired() {
            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    checkForIdentityChanges(mActivity);
                }
            });
        }
    };

    /**
     * Last account ID seen; null means no account was signed in. Each comparison overwrites it,
     * together with mCurrentMarketplace.
     */
    private String mCurrentAccountId;
    private Marketplace mCurrentMarketplace;
    private Activity mActivity;

    // Allow other classes to get an instance of this.
    @Inject
    public DefaultAccountChangeWatcher(Context appContext) {
        // The injected path builds the default processor from the UserConfig singleton, a fresh
        // AsyncTaskExecutor and the application context, and uses the Identity singleton.
        this(new DefaultAuthenticationChangeProcessor(UserConfig.getInstance(),
                new AsyncTaskExecutor(), appContext), Identity.getInstance());
    }

    /*
     * We also provide a visible-for-test constructor to inject mock services for easier testing.
     */
    @VisibleForTesting
    DefaultAccountChangeWatcher(final AuthenticationChangeProcessor authenticationChangeProcessor, final Identity identity) {
        // Pulls the broadcaster and the account and marketplace managers from the one Identity, so
        // all three reflect the same identity state.
        this(authenticationChangeProcessor, identity, identity.getIdentityChangeBroadcaster(), identity.getAccountManager(), identity.getMarketplaceManager());
    }

    @VisibleForTesting
    DefaultAccountChangeWatcher(final AuthenticationChangeProcessor authenticationChangeProcessor, final Identity identity,
                                       final IdentityChangeBroadcaster identityChangeBroadcaster, final AccountManager accountManager,
                                       final MarketplaceManager marketplaceManager) {
        mMarketplaceManager = marketplaceManager;
        mAccountManager = accountManager;
        mAuthenticationChangeProcessor = authenticationChangeProcessor;
        mIdentity = identity;
        mIdentityChangeBroadcaster = identityChangeBroadcaster;
    }

    @ListensTo(OnCreate.class)
    public void initializeWatcher(OnCreate onCreate) {
        // Must run before OnStart: the start handler and every check use mActivity and compare
        // against these two snapshot values.
        mActivity = onCreate.getTargetActivity();
        mCurrentMarketplace = mMarketplaceManager.getMarketplaceFromCache();
        mCurrentAccountId = mAccountManager.getLoggedInAccountIDFromCache();
    }

    @ListensTo(OnStart.class)
    public void registerListenerAndCheckForIdentityChange(OnStart onStart) {
        // The processor is initialized with the activity before the listener is added, so it is
        // ready before any broadcast can reach it.
        mAuthenticationChangeProcessor.initialize(mActivity);
        mIdentityChangeBroadcaster.addListener(mIdentityChangeListener);
        // Changes made while stopped produced no callback, so an immediate check catches them on
        // every start.
        checkForIdentityChanges(mActivity);
    }

    @ListensTo(OnStop.class)
    public void unregisterListener(OnStop onStop) {
        // The snapshot is kept, so the next OnStart check compares against the values seen before
        // the stop.
        mIdentityChangeBroadcaster.removeListener(mIdentityChangeListener);
    }

    private void checkForIdentityChanges(final Activity activity) {
        // Registration takes precedence: when the prompt is started, no comparison or refresh
        // happens and the snapshot stays as it was.
        if (!startRegistrationIfNeeded(activity)) {
            checkForIdentityChange();

            DLog.devf("Refresh the user identity for activity: %s", mActivity.getClass().getSimpleName());
            // Refresh the cached identity now.
            mIdentity.refreshIdentityAsync(Identity.RefreshSource.LOCAL);
        }
    }

    private void checkForIdentityChange() {
        final String newAccountID = mAccountManager.getLoggedInAccountIDFromCache();
        final Marketplace newMarketplace = mMarketplaceManager.getMarketplaceFromCache();

        // Objects.equal treats two nulls as equal. Example: snapshot "A" and cache null leads to
        // onPrimaryAccountRemoved; null to "B", or "A" to "B", leads to
        // onNewPrimaryAccountDetected.
        if (!Objects.equal(mCurrentAccountId, newAccountID)) {
            DLog.logf("Detected change in account from: %s, to: %s.",
                    mCurrentAccountId, newAccountID);

            if (newAccountID == null) {
                mAuthenticationChangeProcessor.onPrimaryAccountRemoved();
            } else {
                mAuthenticationChangeProcessor.onNewPrimaryAccountDetected();
            }
        } else if (!Objects.equal(mCurrentMarketplace, newMarketplace)) {
            DLog.logf("Detected change in marketplace from: %s, to: %s.",
                    mCurrentMarketplace, newMarketplace);

            mAuthenticationChangeProcessor.onNewPrimaryAccountDetected();
        }

        // The snapshot is updated whether or not a change was found, so the same change is never
        // reported twice.
        mCurrentAccountId = newAccountID;
        mCurrentMarketplace = newMarketplace;
    }

    /**
     * If not registered then we start the registration prompt activity and then {@link Activity#finish()}
     *
     * @return true if we found that the user was not registered, false otherwise
     */
    protected boolean startRegistrationIfNeeded(final Activity currentActivity) {
        // Returns true only when the account manager reports no registration; the caller then
        // skips the identity comparison.
        boolean registrationStarted = false;
        if (!mAccountManager.isRegistered()) {
            DLog.log("Signin and finish the activity");
            ActivityUtils.startRegistrationPromptActivity(currentActivity);
            currentActivity.finish();
            registrationStarted = true;
        }
        return registrationStarted;
    }
}
