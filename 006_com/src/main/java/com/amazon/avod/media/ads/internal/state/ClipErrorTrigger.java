/*
 * Carries a failed ad clip, the kind of error and a readable message into the playback state
 * machine as an AD_CLIP_ERROR trigger. The state machine's onError builds one with
 * AdError.PLAYBACK_ERROR when the failing presentation's player matches a scheduled clip, and the
 * registered AD_CLIP_ERROR transitions route it onward.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Something bad happened during clip playback.
 */
@Immutable
class ClipErrorTrigger implements Trigger<PlayerTriggerType> {

    private final AdManagerBasedAdClip mClip;
    private final AdError mError;
    private final String mMessage;

    public ClipErrorTrigger(
            @Nonnull final AdManagerBasedAdClip adClip,
            @Nonnull final AdError error,
            @Nonnull final String message){

        // Each argument is null-checked here, so a bad call fails at construction and the getters
        // and toString never see null.
        mClip = Preconditions.checkNotNull(adClip);
        mError = Preconditions.checkNotNull(error);
        mMessage = Preconditions.checkNotNull(message);
    }

    /**
     * Clip that had a playback error.
     */
    @Nonnull
    public AdManagerBasedAdClip getClip(){
        return mClip;
    }

    /**
     * Error class/type for tracking.
     */
    @Nonnull
    public AdError getError(){
        return mError;
    }

    /**
     * Java String describing the error.
     */
    @Nonnull
    public String getMessage(){
        return mMessage;
    }

    @Override
    public PlayerTriggerType getType() {
        // The type is fixed, so every instance follows the AD_CLIP_ERROR transitions, for example
        // from preparing a clip to the clip error state.
        return AdEnabledPlayerTriggerType.AD_CLIP_ERROR;
    }

    @Override
    public String toString() {
        // Prints error, clip and message; this text appears in doTrigger's transition log lines.
        return MoreObjects.toStringHelper(getClass())
                .add("error", getError())
                .add("clip", getClip())
                .add("message", getMessage())
                .toString();
    }
}
