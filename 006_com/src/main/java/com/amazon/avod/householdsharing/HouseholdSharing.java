package com.amazon.avod.householdsharing;

import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Singleton for initializing and access the sharing framework.
 */
public class HouseholdSharing {

    /**
     * Private constructor; use getInstance().
     */
    private HouseholdSharing() { }

    /**
     * lazy singleton instantiation.
     */
    public static @Nonnull HouseholdSharing getInstance() {
        // The holder class is loaded on the first call, so the instance is built lazily, and the
        // JVM's class initialization makes that thread-safe.
        return SingletonHolder.INSTANCE;
    }

    /** Used to hold singleton for lazy instantiation. */
    @VisibleForTesting
    static class SingletonHolder {
        /** Singleton instance for class. */
        // CHECKSTYLE:OFF MemberName
        static final @Nonnull HouseholdSharing INSTANCE = new HouseholdSharing();
        // CHECKSTYLE:ON
    }

    /** Tracks initialization status to support single time initialization of the instance. */
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    /** Accesses standard household information. */
    private Household mHousehold;

    /** Accesses user account information. */
    private AccountManager mAccountManager;

    /** Evaluates content sharing restrictions. */
    private SharingRules mSharingRules;

    /**
     * Initializes the household sharing framework.
     *
     * @param householdAccessor The accessor providing household information. Cannot be null.
     * @param accountManager The accountManager providing the type of the user.
     */
    public void initialize(@Nonnull final Household householdAccessor, final AccountManager accountManager) {
        // Fails fast on a repeat call before any field is overwritten.
        Preconditions.checkState(!mIsInitialized.get(),
                "Trying to reinitialize the sharing framework.");
        Preconditions.checkNotNull(householdAccessor, "Household accessor can not be null.");

        final TraceKey initializationSharing = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "HouseholdSharing:initialize");
        mHousehold = householdAccessor;
        mAccountManager = accountManager;
        // The rules query the same accessor, so household answers stay consistent between this
        // class and its rules.
        mSharingRules = new SharingRules(mHousehold);
        Profiler.endTrace(initializationSharing);

        // The flag is set only after all fields are assigned. A second caller that slipped past
        // the first check still fails here.
        Preconditions.checkState(!mIsInitialized.getAndSet(true),
                "Trying to reinitialize the sharing framework.");
    }

    /**
     * Determines if specified owner id can share the title with the requesting customerId.
     *
     * @param asin The title under consideration. Cannot be null.
     * @param ownerId The owner of the title under consideration. Cannot be null.
     * @param customerId The customerId to validate sharing with the ownerId. Cannot be null.
     *
     * @return True if sharing is allowed in the current household and false otherwise.
     */
    public boolean isSharingAllowed(@Nonnull final String asin, @Nonnull final String ownerId,
            @Nonnull final String customerId) {
        Preconditions.checkState(mIsInitialized.get(),
                "HouseholdSharing must be initialized prior to use");
        return mSharingRules.isSharingAllowed(asin, ownerId, customerId);
    }

    /**
     * Determines if any of the specified owner ids can share the title with the requesting
     * customerId.
     *
     * @param asin The title under consideration. Cannot be null.
     * @param ownerIdSet The owners of the title under consideration. Cannot be null.
     * @param customerId The customerId to validate sharing with the ownerId. Cannot be null.
     *
     * @return True if sharing is allowed in the current household for any of the owneIdSet and
     *      false otherwise.
     */
    public boolean isSharingAllowed(@Nonnull final String asin, @Nonnull final Set<String> ownerIdSet,
            @Nonnull final String customerId) {
        Preconditions.checkState(mIsInitialized.get(),
                "HouseholdSharing must be initialized prior to use");
        Preconditions.checkNotNull(ownerIdSet, "ownerIdSet");
        // An empty set returns false. The loop stops at the first owner that allows sharing.
        for (final String ownerId : ownerIdSet) {
            if (isSharingAllowed(asin, ownerId, customerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the downloads of a particular asin by the members, identified by their ids, of
     * Amazon Household can be shared with each other.
     *
     * @param asin The asin of the downloaded asset.
     * @param ownerIdSet All the owners of the title under consideration.
     *
     *  @return If downloads can be shared with each other.
     */
    public boolean canGroupShareContent(@Nonnull final String asin, @Nonnull final Set<String> ownerIdSet) {
        Preconditions.checkState(mIsInitialized.get(),
                "HouseholdSharing must be initialized prior to use");
        Preconditions.checkNotNull(asin, "asin");
        Preconditions.checkNotNull(ownerIdSet, "ownerIdSet");

        // Every ordered pair is checked, because the rule is not symmetric. For primary P and
        // child C, (P, C) passes but (C, P) fails, so the group fails. A set with zero or one id
        // always returns true, since an id may always share with itself.
        for (final String customer1 : ownerIdSet) {
            for (final String customer2 : ownerIdSet) {
                if (!isSharingAllowed(asin, customer1, customer2)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Fetches the instance of the Household being utilized by the framework.
     *
     * Note: This is usually not needed.
     *
     * @return The instance of the Household.
     */
    @Deprecated
    public Household getHouseholdAccessor() {
        Preconditions.checkState(mIsInitialized.get(),
                "HouseholdSharing must be initialized prior to use");
        return mHousehold;
    }

    /**
     * Method to get the download queue owner id (primary account) associated with a household.
     *
     * @param currentCustomerId The id to find if it is owner Id.
     * @return The owner id (primary account) associated with a household. If there is no such
     *      account, the return the same id back as no mapping is required.
     */
    @Nonnull @Deprecated
    public String getDownloadQueueOwnerDirectedId(@Nonnull final String currentCustomerId) {
        Preconditions.checkState(mIsInitialized.get(),
                "HouseholdSharing must be initialized prior to use");
        Preconditions.checkNotNull(currentCustomerId, "customerId");
        return mSharingRules.getDownloadQueueOwnerId(currentCustomerId);
    }

    /**
     * Fetches the Android user id associated with a particular directed id.
     *
     * Note: This is usually not needed.
     *
     * @param directedId Supplies the directed id of the user.
     *
     * @return The Android user id. Will return 0 for platforms that do not support user ids.
     */
    @Deprecated
    public int getAndroidIdForDirectedId(@Nonnull final String directedId) {
        Preconditions.checkState(mIsInitialized.get(),
                "HouseholdSharing must be initialized prior to use");
        Preconditions.checkNotNull(directedId, "customerId");
        return mHousehold.getAndroidId(directedId);
    }

    /**
     * Fetches information about the Amazon logged in user.
     *
     * @return information about the current Amazon user
     */
    public UserInformation getCurrentUserInformation() {
        final UserInformation userInformation;
        if (mAccountManager.isRegistered()) {
            final String activeDirectedId = mAccountManager.getLoggedInAccountIDFromCache();
            // Depends on the account manager's cached login and on the household role lookup. This
            // method does not check initialization itself.
            final boolean isChild = mHousehold.getHouseholdRole(activeDirectedId).isChild();
            // A child uses the device owner's download queue, so the Android id is resolved from
            // the owner. An adult or UNKNOWN role uses its own id.
            final String downloadQueueDirectedId = isChild ? getDownloadQueueOwnerDirectedId(activeDirectedId) : activeDirectedId;
            final int idToUse = mHousehold.getAndroidId(downloadQueueDirectedId);
            userInformation = new UserInformation(idToUse, isChild);
        } else {
            // Without a registered account, the platform's current user id is used and the user is
            // never treated as a child.
            userInformation = new UserInformation(getCurrentAndroidUserId(), false);
        }
        return  userInformation;
    }

    /**
     * Generic class for holding information about user. Class used as the user can change over
     * application life decoupling this information from the dynamic Android user.
     */
    @Immutable
    public static class UserInformation {

        /** Android id. Can be Android user id in case of legacy Android devices. */
        private final int mId;

        /** Defines the user type of the current user. */
        private final boolean mIsChild;

        /**
         * Constructor for userInformation.
         *
         * @param id The user id either Android userId or some generated id.
         * @param isChild Defines user intent behind the user type.
         */
        public UserInformation(final int id, final boolean isChild) {
            mId = id;
            mIsChild = isChild;
        }

        /**
         * Returns the user id.
         *
         * @return The  id of the user.
         */
        public int getAndroidUserId() {
            // This value is captured when the object is built and does not follow later Android
            // user switches.
            return mId;
        }

        /**
         * Provides the user type of the user.
         *
         * @return The user type.
         */
        public boolean isChild() {
            return mIsChild;
        }
    }

    /**
     * Uses reflection to find the android user id of the current device.
     *
     * @return currently active android user id
     */
    private int getCurrentAndroidUserId() {
        // Need reflection as the UserHandle class is hidden.
        try {
            // UserHandle is hidden from the public SDK, so its static myUserId() is reached by
            // name. Any failure is logged and rethrown unchecked.
            final Class c = Class.forName("android.os.UserHandle");
            final Method methodMyUserId = c.getDeclaredMethod("myUserId");
            return (Integer)methodMyUserId.invoke(null);
        } catch (final Exception e) {
            DLog.error("Could not retrieve user ID");
            throw new RuntimeException(e.getCause());
        }
    }
}
