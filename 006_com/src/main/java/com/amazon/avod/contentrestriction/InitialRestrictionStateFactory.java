package com.amazon.avod.contentrestriction;

import com.amazon.avod.playback.contentrestriction.impl.ContentGuardCoordinator;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchState;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchStateFactory;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Creates the initial VideoDispatchState for playback.
 * This depends on the ContentGuardCoordinator to specify whether an FSK 18 PIN check is required or not.
 */
public class InitialRestrictionStateFactory {
    private final ContentRestrictionConfig mConfig;
    private final ContentGuardCoordinator mContentGuardCoordinator;
    private final VideoDispatchStateFactory mDispatchStateFactory;

    public InitialRestrictionStateFactory(@Nonnull final ContentGuardCoordinator contentGuardCoordinator,
            @Nonnull final VideoDispatchStateFactory dispatchStateFactory) {
        this(contentGuardCoordinator, dispatchStateFactory, ContentRestrictionConfig.getInstance());
    }

    /**
     * Only accessible from within package, for unit testing only.
     */
    @VisibleForTesting
    InitialRestrictionStateFactory(@Nonnull final ContentGuardCoordinator contentGuardCoordinator,
            @Nonnull final VideoDispatchStateFactory dispatchStateFactory, @Nonnull final ContentRestrictionConfig config) {
        // All three dependencies are required; a null fails immediately at construction.
        mConfig = Preconditions.checkNotNull(config, "ContentRestrictionConfig");
        mContentGuardCoordinator = Preconditions.checkNotNull(contentGuardCoordinator, "ContentGuardCoordinator");
        mDispatchStateFactory = Preconditions.checkNotNull(dispatchStateFactory, "VideoDispatchStateFactory");
    }

    /**
     * If the configuration does not allow skipping the PIN challenge and the ContentGuardCoordinator
     * requires an FSK 18 PIN check, FSKPinEntry state is returned.
     * Otherwise TryPlay state is directly returned.
     */
    public VideoDispatchState getSingularInitialState() {
        VideoDispatchState state;
        // The skip flag is checked first. When it is set (true by default), the coordinator is
        // never consulted.
        if (mConfig.canSkipPinChallenge()) {
            state = mDispatchStateFactory.newTryPlayState();
        } else {
            // Only the PLAYBACK action decides whether PIN entry is needed here.
            final boolean isPinEntryNeeded = mContentGuardCoordinator.requiresFSK18PinCheck(RestrictedActionType.PLAYBACK);
            // The PIN length comes from the coordinator and is carried into the FSK PIN entry
            // state.
            state = isPinEntryNeeded
                    ? mDispatchStateFactory.newFSKPinEntryState(mContentGuardCoordinator.getPinLength(RestrictedActionType.PLAYBACK))
                    : mDispatchStateFactory.newTryPlayState();
        }
        return state;
    }
}
