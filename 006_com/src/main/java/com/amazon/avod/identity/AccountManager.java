package com.amazon.avod.identity;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.Profiler.TraceLevel;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.identity.auth.device.api.MultipleAccountManager.AccountMappingType;
import com.amazon.identity.auth.device.api.MultipleAccountManager.PackageMappingType;
import com.amazon.identity.auth.device.api.MultipleAccountManager.PrimaryUserMappingType;
import com.amazon.identity.auth.device.api.RegistrationType;
import com.amazon.identity.auth.device.api.SigninOption;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * AccountManager wraps MAPAccountManager and MultipleAccountManager and caches the account information they provide.
 */
public class AccountManager {

    // Default Android id for device owner
    private static final int DEVICE_OWNER_ANDROID_ID = 0;

    /**
     * Set once by initialize. Every public accessor checks it and throws IllegalStateException
     * while it is false.
     */
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    private final DeviceProperties mDeviceProperties;
    private MAPAccountManager mAccountManager;
    private MultipleAccountManager mMultipleAccountManager;

    private Context mAppContext;

    private MultipleAccountManager.PackageMappingType mPackageMappingType;

    /**
     * Volatile so a refresh on one thread is seen by readers on others. The whole snapshot is
     * swapped in one write, so a reader never sees fields from two different fetches.
     */
    private volatile AccountInfo mCachedAccountInfo;

    /**
     * Snapshot of one MAP query. Only the set of registered ids is non-null; every other field may
     * be null.
     */
    @Immutable
    private static class AccountInfo {
        public final String mLoggedInAccountId;
        public final String mDevicePrimaryAccountId;
        public final String mCustomerName;
        public final ImmutableSet<String> mAllRegisteredAccountIds;
        public final String mPackagePrimaryAccountId;

        public AccountInfo(@Nullable final String loggedInAccountId, @Nullable final String devicePrimaryAccountId,
                           @Nullable final String customerName, @Nonnull final ImmutableSet<String> allRegisteredAccountIds,
                           @Nullable final String packagePrimaryAccountId) {
            mLoggedInAccountId = loggedInAccountId;
            mDevicePrimaryAccountId = devicePrimaryAccountId;
            mCustomerName = customerName;
            mAllRegisteredAccountIds = checkNotNull(allRegisteredAccountIds, "accountIds");
            mPackagePrimaryAccountId = packagePrimaryAccountId;
        }
    }

    /**
     * Does no MAP work. initialize must run before any other method.
     */
    @VisibleForTesting
    AccountManager(@Nonnull final DeviceProperties deviceProperties) {
        mDeviceProperties = deviceProperties;
    }

    /**
     * Creates the MAP managers and caches the current account information. May only be called once.
     */
    void initialize(@Nonnull final Context context) {
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "AccountManager:initialize");

        mAppContext = context;
        mAccountManager = new MAPAccountManager(context);
        mMultipleAccountManager = new MultipleAccountManager(context);
        mPackageMappingType = PackageMappingType.createCurrentPackageMapping(context);

        // The cache is filled before the flag is set. A thread that sees the flag as true
        // therefore also sees a non-null cache.
        mCachedAccountInfo = fetchAccountInfoFromMAP();

        checkState(!mIsInitialized.getAndSet(true), "Each account manager can only be initialized once");

        Profiler.endTrace(traceKey);
    }

    /**
     * Construct from MAP and return the customer name for the given account.
     *
     * @param customerId account id to lookup.
     * @return CustomerName of account, or null if no account or name could be found.
     */
    @Nullable
    private String getCustomerName(@Nullable final String customerId) {
        // Stays null when the id is null or any lookup error is caught, so callers must handle
        // null.
        String customerName = null;

        if (customerId == null) {
            DLog.log("Cached account id is null");
        } else {
            final CustomerAttributeStore customerAttributeStore = CustomerAttributeStore.getInstance(mAppContext);
            final MAPFuture<Bundle> future = customerAttributeStore.getAttribute(customerId,
                    "com.amazon.dcp.sso.property.username", null);
            try {
                // customerNameBundle will have a default value inside if the customer name is unknown
                final Bundle customerNameBundle = future.get();
                customerName = CustomerAttributeStore.getValueOrAttributeDefault(customerNameBundle);
            } catch (final MAPCallbackErrorException e) {
                DLog.exceptionf(e, "Failed to get customer name.");
            } catch (final InterruptedException e) {
                DLog.exceptionf(e, "Failed to get customer name.");
            } catch (final ExecutionException e) {
                DLog.exceptionf(e, "Failed to get customer name.");
            }
        }
        return customerName;
    }

    /**
     * The CustomerName may change as the CustomerId changes.
     *
     * @return The customer name for the cached account.
     */
    @Nullable
    public String getLoggedInCustomerName() {
        checkState(mIsInitialized.get(), "AccountManager must be initialized prior to calling getLoggedInCustomerName()");

        return mCachedAccountInfo.mCustomerName;
    }

    /**
     * Indicates whether or not the device is currently registered with a Amazon account.
     *
     * @return true if device is registered and false otherwise.
     */
    public boolean isRegistered() {
        checkState(mIsInitialized.get(), "AccountManager must be initialized prior to calling isRegistered()");

        // Reflects the cache as of the last initialize or refresh, not the live MAP state.
        return getLoggedInAccountIDFromCache() != null;
    }

    /**
     * Gets the account ID of the current account logged into MAP
     *
     * @return account ID if logged in or null if not logged in
     */
    @Nullable
    public String getLoggedInAccountIDFromCache() {
        checkState(mIsInitialized.get(), "AccountManager must be initialized prior to calling getLoggedInAccountIDFromCache()");

        return mCachedAccountInfo.mLoggedInAccountId;
    }

    /**
     * Get the device primary account id
     *
     * @return device primary account id if present, null otherwise
     */
    @Nullable
    public String getPrimaryAccountIDFromCache() {
        checkState(mIsInitialized.get(), "AccountManager must be initialized prior to calling getPrimaryAccountIDFromCache()");
        return mCachedAccountInfo.mDevicePrimaryAccountId;
    }

    /**
     * The account id for this app.
     *
     * @return The account id for this app.
     */
    @Nullable
    String getPackagePrimaryAccountIDFromCache() {
        checkState(mIsInitialized.get(), "AccountManager must be initialized prior to use");
        return mCachedAccountInfo.mPackagePrimaryAccountId;
    }


    /**
     * @return the account IDs of all accounts that are currently logged into MAP.  The set of accounts will be empty if no accounts are present.
     */
    @Nonnull
    public ImmutableSet<String> getAllRegisteredAccountsFromCache() {
        checkState(mIsInitialized.get(), "AccountManager must be initialized prior to calling getAllRegisteredAccounts()");

        return mCachedAccountInfo.mAllRegisteredAccountIds;
    }

    /**
     * Register the device to the account by calling MAP to launch the sign in UI.
     */
    public void registerAccountWithUI(@Nonnull final Activity postRegistrationActivity) {
        checkState(mIsInitialized.get(), "AccountManager must be initialized prior to calling registerAccountWithUI");

        final Bundle options = new Bundle();
        // The same AddAsSecondary flag is set here and in both bundles built by
        // switchAccountForPackage.
        options.putBoolean("com.amazon.dcp.sso.AddAccount.options.AddAsSecondary", true);
        mAccountManager.registerAccountWithUI(postRegistrationActivity, SigninOption.WebviewSignin, options, null);
    }

    /**
     * @return true if the device is a Grover or 3P central device
     */
    private boolean isGroverOr3P() {
        return mDeviceProperties.isGroverOr3PCentralDevice();
    }

    /**
     * Refresh the data synchronously
     */
    void refreshAccountInfo() {
        checkState(mIsInitialized.get(), "AccountManager must be initialized prior to calling refreshAccountInfo()");
        // Synchronous and may block on MAP for an unbounded time.
        mCachedAccountInfo = fetchAccountInfoFromMAP();
    }

    /**
     * This queries MAP and as such it might block for undefined amounts of time.
     */
    @Nonnull
    private AccountInfo fetchAccountInfoFromMAP() {
        final TraceKey accessAttributeTrace = Profiler.beginTrace(TraceLevel.INFO, "AccountManager:fetchAccountInfoFromMAP");
        // The logged-in id has to be fetched first because the customer-name lookup takes it as
        // input.
        final String loggedInAccountId = getAccountID();
        final String devicePrimaryAccountId = getDevicePrimaryAccountId();
        final String customerName = getCustomerName(loggedInAccountId);
        final ImmutableSet<String> allRegisteredAccounts = getAllRegisteredAccountIds();
        final String packagePrimaryAccountId = getPackagePrimaryAccountId();
        final AccountInfo accountInfo = new AccountInfo(loggedInAccountId, devicePrimaryAccountId, customerName, allRegisteredAccounts,
                packagePrimaryAccountId);
        Profiler.endTrace(accessAttributeTrace);
        return accountInfo;
    }

    /**
     * @return get the account id of the user that owns the current application, may be null
     */
    @Nullable
    private String getPackagePrimaryAccountId() {
        return mMultipleAccountManager.getAccountForMapping(mPackageMappingType, new PrimaryUserMappingType());
    }

    /**
     * Switches the account associated with this application.
     *
     * @param activity Activity from which the request was made, the activity will be used to present the UI for 2-step verification if required
     * @param loginName Name of account login, must be not null
     * @param password Password of account, must be not null
     * @return A status reflecting the result of the operation
     */
    public AccountSwitchStatus switchAccountForPackage(@Nonnull final Activity activity, @Nonnull final String loginName, @Nonnull final String password) {
        checkNotNull(loginName, "loginName cannot be null");
        checkNotNull(password, "password cannot be null");

        final Bundle authOptionsBundle = createAuthenticationBundle(loginName, password);

        final AuthenticationCallback authenticationCallback = new AuthenticationCallback();
        mAccountManager.authenticateAccount(authOptionsBundle, authenticationCallback);

        // A failed password login only moves on to the UI flow when MAP reports an authentication
        // challenge. Any other failure returns AUTHENTICATION_FAILED.
        if (!authenticationCallback.wasAuthenticationSuccessful()) {
            final Bundle result = authenticationCallback.getResult();
            if (!multiFactorAuthenticationIsEnabled(result)) {
                return AccountSwitchStatus.AUTHENTICATION_FAILED;
            }
            final boolean wasMultiFactorAuthenticationSuccessful = authenticateUsingMFA(activity, result, authenticationCallback);
            if (!wasMultiFactorAuthenticationSuccessful) {
                DLog.log("Multi-factor authentication failed");
                return AccountSwitchStatus.AUTHENTICATION_FAILED;
            }
        }

        // Holds the id from whichever attempt succeeded, the password login or the challenge UI.
        final String newAccountId = authenticationCallback.getAccountId();

        final AccountSwitchStatus status;
        // Compared against the cached mapping. A mapping change made since the last refresh is not
        // seen here.
        final String packagePrimaryAccountId = mCachedAccountInfo.mPackagePrimaryAccountId;
        if (packagePrimaryAccountId != null && packagePrimaryAccountId.equals(newAccountId)) {
            status = AccountSwitchStatus.FAILED_SAME_ACCOUNT;
        } else if (mAccountManager.getAccounts().contains(newAccountId)) {
            mMultipleAccountManager.setAccountMappings(newAccountId, mPackageMappingType);
            status = AccountSwitchStatus.SUCCESS;
        } else {
            // Otherwise the account is registered from the access token returned by
            // authentication.
            final RegistrationCallback registrationCallback = new RegistrationCallback();
            final Bundle registrationOptionsBundle = createRegistrationBundle(authenticationCallback.getAccessToken());
            mAccountManager.registerAccount(RegistrationType.FROM_ACCESS_TOKEN, registrationOptionsBundle, registrationCallback);

            if (!registrationCallback.wasRegistrationSuccessful()) {
                status = AccountSwitchStatus.REGISTRATION_FAILED;
            } else {
                final MarketplaceManager marketplaceManager = Identity.getInstance().getMarketplaceManager();
                final Marketplace marketplaceOfPrimaryAccount = marketplaceManager.getMarketplaceFromCache();
                // A network fetch for the new account. It may block like the other MAP calls.
                final Marketplace marketplaceOfNewAccount = marketplaceManager.fetchMarketplaceFromMAPUsingNetwork(newAccountId).mMarketplace;

                // A new account whose marketplace differs from the cached one is left registered
                // but is not mapped to this package.
                if (marketplaceOfPrimaryAccount != marketplaceOfNewAccount) {
                    status = AccountSwitchStatus.FAILED_DIFFERENT_MARKETPLACE;
                } else {
                    mMultipleAccountManager.setAccountMappings(newAccountId, mPackageMappingType);
                    status = AccountSwitchStatus.SUCCESS;
                }
            }
        }

        return status;
    }

    /**
     * Shows the MAP sign-in UI to answer the challenge and reports whether that second attempt
     * succeeded.
     */
    private boolean authenticateUsingMFA(@Nonnull final Activity activity, @Nonnull final Bundle result,
                                         @Nonnull final AuthenticationCallback authenticationCallback) {
        final Bundle options = new Bundle();
        // The challenge from the failed login is passed on so the UI answers that same challenge.
        final Bundle challengeBundle = result.getBundle("com.amazon.identity.auth.ChallengeException");
        options.putBundle("com.amazon.identity.auth.ChallengeException", challengeBundle);
        // A fresh latch makes the next wait block until the UI attempt completes. Fields from the
        // first attempt stay until a callback overwrites them.
        authenticationCallback.reset();
        mAccountManager.authenticateAccountWithUI(activity, SigninOption.WebviewSignin, options, authenticationCallback);
        return authenticationCallback.wasAuthenticationSuccessful();
    }

    private boolean multiFactorAuthenticationIsEnabled(@Nonnull final Bundle result) {
        // A result with no error code reads as -1.
        final int errorCode = result.getInt("com.amazon.dcp.sso.ErrorCode", -1);
        return (errorCode == MAPAccountManager.RegistrationError.AUTHENTICATION_CHALLENGED.value());
    }

    private Bundle createAuthenticationBundle(@Nonnull final String loginName, @Nonnull final String password) {
        final Bundle registrationOptionsBundle = new Bundle();
        registrationOptionsBundle.putString("authAccount", loginName);
        registrationOptionsBundle.putString("password", password);
        registrationOptionsBundle.putBoolean("com.amazon.dcp.sso.AddAccount.options.AddAsSecondary", true);
        return registrationOptionsBundle;
    }

    private Bundle createRegistrationBundle(@Nonnull final String accessToken) {
        final Bundle registrationOptionsBundle = new Bundle();
        registrationOptionsBundle.putString("com.amazon.dcp.sso.AddAccount.options.AccessToken", accessToken);
        registrationOptionsBundle.putBoolean("com.amazon.dcp.sso.AddAccount.options.AddAsSecondary", true);
        return registrationOptionsBundle;
    }

    /**
     * Gets the account ID of the current account logged into MAP
     *
     * @return account ID if logged in or null if not logged in
     */
    @VisibleForTesting
    @Nullable
    String getAccountID() {
        final TraceKey accountIdRequestTrace = Profiler.beginTrace(TraceLevel.DEBUG, "AccountManager:getAccountID");
        final String loggedInAccountID = mAccountManager.getAccount();
        Profiler.endTrace(accountIdRequestTrace);
        return loggedInAccountID;
    }

    /**
     * Get the account id for the device's primary account
     *
     * @return device primary account id if present, null otherwise
     */
    @VisibleForTesting
    @Nullable
    String getDevicePrimaryAccountId() {
        final TraceKey primaryAccountRequestTrace = Profiler.beginTrace(TraceLevel.DEBUG, "AccountManager:getPrimaryAccountID");

        // Profile 0 is the device owner. The result is the device-wide primary account, not this
        // package's account.
        final AccountMappingType primaryAccountMapping = PrimaryUserMappingType.createPrimaryMappingForProfile(DEVICE_OWNER_ANDROID_ID);
        final String devicePrimaryAccountId = mMultipleAccountManager.getAccountForMapping(primaryAccountMapping);
        Profiler.endTrace(primaryAccountRequestTrace);
        return devicePrimaryAccountId;
    }

    /**
     * @return the account IDs of all accounts that are currently logged into MAP, the empty set if no accounts are present.
     */
    ImmutableSet<String> getAllRegisteredAccountIds() {
        final Set<String> accountIds = mAccountManager.getAccounts();
        // A null set from MAP becomes the empty set. The copy is immutable, so the cached snapshot
        // cannot change afterwards.
        return accountIds == null ? ImmutableSet.<String>of() : ImmutableSet.copyOf(accountIds);
    }

    /**
     * One-shot callback. The latch counts down once, so later waits return at once with the stored
     * result.
     */
    private static class RegistrationCallback implements Callback {
        private boolean mWasRegistrationSuccessful;
        private final CountDownLatch mLatch = new CountDownLatch(1);

        /**
         * Blocks until MAP calls back. The latch also makes the flag written by the callback
         * thread visible here.
         */
        public boolean wasRegistrationSuccessful() {
            waitForCompletion();
            return mWasRegistrationSuccessful;
        }

        @Override
        public void onError(@Nonnull final Bundle data) {
            final String errorMsg = data.getString("com.amazon.dcp.sso.ErrorMessage");
            DLog.errorf("Registration failed: %1s", errorMsg);
            onComplete(false);
        }

        @Override
        public void onSuccess(@Nonnull final Bundle data) {
            // A success bundle that carries an error code is treated as a failed registration.
            if (data.containsKey("com.amazon.dcp.sso.ErrorCode")) {
                onError(data);
            } else {
                DLog.log("Registration was successful");
                onComplete(true);
            }
        }

        private void onComplete(final boolean successful) {
            mWasRegistrationSuccessful = successful;
            mLatch.countDown();
        }

        private void waitForCompletion() {
            try {
                // If interrupted, the wait ends early and the result is whatever has been stored
                // so far: false unless the callback already ran.
                mLatch.await();
            } catch (final InterruptedException e) {
                DLog.exceptionf(e, "Failed to register.");
            }
        }
    }

    /**
     * Can be reused for a second attempt through reset, which replaces only the latch.
     */
    private static class AuthenticationCallback implements Callback {
        private String mAccountId;
        private String mAccessToken;
        private boolean mWasAuthenticationSuccessful;
        private Bundle mResult;
        private CountDownLatch mLatch = new CountDownLatch(1);

        public void reset() {
            mLatch = new CountDownLatch(1);
        }

        @Nullable
        public String getAccountId() {
            waitForCompletion();
            return mAccountId;
        }

        @Nullable
        public String getAccessToken() {
            waitForCompletion();
            return mAccessToken;
        }

        public Bundle getResult() {
            waitForCompletion();
            return mResult;
        }

        public boolean wasAuthenticationSuccessful() {
            waitForCompletion();
            return mWasAuthenticationSuccessful;
        }

        /**
         * Keeps the error bundle so the caller can look for a challenge. The account id and token
         * are left unchanged.
         */
        @Override
        public void onError(@Nonnull final Bundle data) {
            mResult = data;
            final String errorMessage = data.getString("com.amazon.dcp.sso.ErrorMessage");
            DLog.warnf("Authentication failed: %s", errorMessage);
            onComplete(false);
        }

        @Override
        public void onSuccess(@Nonnull final Bundle data) {
            DLog.log("Authentication succeeded");
            // Either value is null when the bundle lacks its key. The account switch then
            // continues with a null id or token.
            mAccountId = data.getString("com.amazon.dcp.sso.property.account.acctId");
            mAccessToken = data.getString("com.amazon.dcp.sso.AddAccount.options.AccessToken");
            onComplete(true);
        }

        private void onComplete(final boolean successful) {
            mWasAuthenticationSuccessful = successful;
            mLatch.countDown();
        }

        private void waitForCompletion() {
            try {
                // An interrupt ends the wait early, leaving the fields as they are at that moment.
                mLatch.await();
            } catch (final InterruptedException e) {
                DLog.exceptionf(e, "Failed to authenticate.");
            }
        }
    }

    public enum AccountSwitchStatus {
        /**
         * The operation was successful.
         */
        SUCCESS,
        /**
         * The operation failed because the given credentials were not valid.
         */
        AUTHENTICATION_FAILED,
        /**
         * The operation failed while registering the second account.
         */
        REGISTRATION_FAILED,
        /**
         * The user tried to switch to the same account that was already logged in.
         */
        FAILED_SAME_ACCOUNT,
        /**
         * The user tried to associate two accounts with different marketplaces.
         */
        FAILED_DIFFERENT_MARKETPLACE
    }
}
