package com.amazon.avod.householdsharing;

import android.content.Context;

import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * A no-op implementation of the Household interface for systems without multiple users.
 */
public class OneAdultHousehold implements Household {
    private final AtomicBoolean mIsInitialized;

    /**
     * The AccountManager instance to be used.
     */
    private final AccountManager mAccountManager;

    /**
     * Constructor used for clients.
     */
    public OneAdultHousehold() {
        // Uses the account manager held by the Identity singleton, so that singleton must be ready
        // before construction.
        this(Identity.getInstance().getAccountManager());
    }

    /**
     * Constructor taking an explicit AccountManager.
     */
    OneAdultHousehold(@Nonnull final AccountManager accountManager) {
        mIsInitialized = new AtomicBoolean(false);
        mAccountManager = Preconditions.checkNotNull(accountManager, "accountManager");
    }

    @Override
    public void initialize(@Nonnull final Context context) {
        // The flag is set before the context is checked, so a call with a null context still
        // leaves the accessor initialized.
        Preconditions.checkState(!mIsInitialized.getAndSet(true), "Cannot re-initialize accessor");
        Preconditions.checkNotNull(context, "context");
    }

    @Nonnull
    @Override
    public Role getHouseholdRole(@Nonnull final String directedId) {
        Preconditions.checkState(mIsInitialized.get(), "Accessor must be initialized prior to use");
        Preconditions.checkNotNull(directedId, "customerId");
        // Every id other than the cached primary becomes CHILD. While no primary is cached there
        // is no owner queue to map to, so every id is ADULT. UNKNOWN is never returned.
        return isDeviceOwner(directedId) || getDeviceOwner() == null ? Role.ADULT : Role.CHILD;
    }

    @Override
    public boolean isDeviceOwner(@Nonnull final String directedId) {
        Preconditions.checkState(mIsInitialized.get(), "Accessor must be initialized prior to use");
        Preconditions.checkNotNull(directedId, "customerId");
        final String primaryAccountDirectedId = getDeviceOwner();

        // The comparison is null-safe, so a missing primary matches no id.
        return Objects.equal(directedId, primaryAccountDirectedId);
    }

    @Override
    public String getDeviceOwner() {
        // This does not require initialize(); it reads the account manager's cache directly.
        return mAccountManager.getPrimaryAccountIDFromCache();
    }

    @Override
    public int getAndroidId(@Nonnull final String directedId) {
        // Null is rejected even though the id is otherwise unused.
        Preconditions.checkNotNull(directedId, "customerId");

        // No multiple users here, so always return 0.
        return 0;
    }
}
