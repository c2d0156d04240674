package com.amazon.avod.identity.internal;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.identity.AVODMAPBroadcastProcessingService;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * An internal helper that decides which MAP broadcasts need to be resolved by the Identity stack
 * and hands them off to the {@link AVODMAPBroadcastProcessingService}.
 */
public class AVODMAPBroadcastLogic {

    /**
     * Read back by shouldForceAppCleanUpForIntent. This class only ever writes it as true, so an
     * absent extra means false.
     */
    @VisibleForTesting
    static final String EXTRA_INTENT_FORCE_APP_CLEAN_UP = "forceAppCleanUp";

    @VisibleForTesting
    static final String EXTRA_INTENT_ACCOUNT_NAME = "changeEventAccountName";

    // Set of all DCP actions / broadcasts from MAP that the Identity stack listens to
    @VisibleForTesting
    static final ImmutableSet<String> BROADCASTS_TO_PROCESS = ImmutableSet.of(
            "com.amazon.dcp.sso.broadcast.CORPFMHasChanged",
            "com.amazon.dcp.sso.action.account.added",
            "com.amazon.dcp.sso.action.account.removed",
            "com.amazon.dcp.sso.action.secondary.account.added",
            "com.amazon.dcp.sso.action.secondary.account.removed",
            "com.amazon.identity.action.ACCOUNT_FOR_PACKAGE_CHANGED"
    );

    /**
     *  Set of all broadcasts that we should process and also forces clean up on the currently
     *  targeted PFM ID
     */
    static final ImmutableSet<String> BROADCASTS_REQUIRING_CLEAN_UP = ImmutableSet.of(
            "com.amazon.dcp.sso.broadcast.CORPFMHasChanged",
            "com.amazon.dcp.sso.action.account.removed",
            "com.amazon.identity.action.ACCOUNT_FOR_PACKAGE_CHANGED"
    );

    /**
     * If the {@param intent} is for a DCP action / broadcast supported by the Identity stack, a
     * {@link AVODMAPBroadcastProcessingService} will be started and informed as to whether a
     * full clean up of the current PFM ID should be performed after resolution.
     */
    public void startServiceFromReceiverIfNeeded(@Nonnull final Context context, @Nonnull final Intent intent) {
        // A null context or intent throws NullPointerException here, before storage is read or a
        // service is started.
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(intent);

        // Get and validate the intent action
        final String intentAction = intent.getAction();
        // An intent with a null or empty action throws IllegalArgumentException rather than being
        // ignored.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(intentAction), "intent action cannot be null/empty");

        // If we don't care about handling the action, don't get involved and get out now
        if (!BROADCASTS_TO_PROCESS.contains(intentAction)) {
            // Actions outside BROADCASTS_TO_PROCESS return here without reading storage or
            // starting the service.
            DLog.logf("Ignoring broadcast for unneccessary action: %s", intentAction);
            return;
        }

        // The service intent carries neither the broadcast's action nor its extras. The only data
        // passed on is the optional clean-up flag.
        Intent serviceIntent = new Intent(context, AVODMAPBroadcastProcessingService.class);

        // Get the currently stored directed customer ID and PFM ID
        PersistenceStore persistenceStore = new PersistenceStore();
        // Must run before the getters, which otherwise throw IllegalStateException. It may also
        // copy a legacy PFM ID into storage, so currentPfmId can be non-null even on a first run.
        persistenceStore.initialize(context);
        final String currentPfmId = persistenceStore.getCurrentPfmId();
        final String currentDirectedId = persistenceStore.getCurrentDirectedId();

        // If we don't yet have a directed ID and we do have a PFM ID, it means we've previously cached
        // the PFM ID, and it would now be incorrect after the broadcast if we don't perform a full
        // clean up.  Thus, we will set the flag to force it to be deleted.
        final boolean shouldForceCleanUp = currentPfmId != null && currentDirectedId == null;
        // A directed ID written as null is stored as "", so null here means no directed ID was
        // ever stored. The flag needs that, a cached PFM ID and a clean-up action. For example, a
        // secondary account being added starts the service without the flag.
        if (shouldForceCleanUp && BROADCASTS_REQUIRING_CLEAN_UP.contains(intentAction)) {
            serviceIntent.putExtra(EXTRA_INTENT_FORCE_APP_CLEAN_UP, true);
        }

        // Simply start a service and resolve any potential changes with the last known and the new
        // directed Id and PFM ID.
        DLog.logf("Starting service to process intent action: %s", intentAction);
        // Started for every processed action, whether or not the flag was set.
        context.startService(serviceIntent);
    }

    /**
     * @param intent The intent that is to be checked if it should trigger an identity clean up.
     * @return true if the appropriate {@link AVODMAPBroadcastLogic#EXTRA_INTENT_FORCE_APP_CLEAN_UP}
     *      flag was found with an affirmative value.
     */
    public static boolean shouldForceAppCleanUpForIntent(@Nonnull final Intent intent) {
        Preconditions.checkNotNull(intent);
        // Defaults to false when the extra is absent.
        return intent.getBooleanExtra(EXTRA_INTENT_FORCE_APP_CLEAN_UP, false);
    }
}
