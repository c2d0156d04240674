package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.StandardPlayerTriggerType;
import com.google.common.base.Preconditions;

/**
 * A fade between the primary content and an ad clip. Entering it starts the fade; when the fade is
 * done, the trigger that started it is fired again to move on. Without rendering settings (no view
 * to fade) or with a zero duration, it moves on at once.
 * <ul>
 * <li>{@link TransitionType#TRANSITION_OUT_FROM_PRIMARY}: fades the primary content to black and
 * hides it.</li>
 * <li>{@link TransitionType#TRANSITION_OUT_FROM_CLIP}: fades the ended clip to black.</li>
 * <li>{@link TransitionType#TRANSITION_IN}: fades in from black: into the prepared clip
 * (PREPARED), or, after the ad break, into the primary content, which is shown again.</li>
 * </ul>
 */
class TransitionState extends AdEnabledPlaybackState {
    /**
     * The kinds of fade.
     */
    enum TransitionType {
        TRANSITION_IN,
        TRANSITION_OUT_FROM_CLIP,
        TRANSITION_OUT_FROM_PRIMARY
    }

    private final TransitionType mTransitionType;
    private final TimeSpan mDuration;

    public TransitionState(final AdEnabledPlaybackSharedContext context, final TransitionType transitionType,
                           final TimeSpan duration) {
        super(AdEnabledPlayerStateType.TRANSITIONING, context);
        mTransitionType = Preconditions.checkNotNull(transitionType, "transitionType");
        mDuration = Preconditions.checkNotNull(duration, "duration");
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        Preconditions.checkNotNull(trigger, "trigger");
        final boolean canAnimate = getContext().getRenderingSettings() != null && !mDuration.isZero();

        switch (mTransitionType) {
            case TRANSITION_OUT_FROM_PRIMARY:
                if (canAnimate) {
                    getContext().getAdTransitioner().transitionOut(mDuration, new Runnable() {
                        @Override
                        public void run() {
                            if (isCurrentState()) {
                                getContext().hidePrimaryContent();
                                doTrigger(trigger);
                            }
                        }
                    });
                } else {
                    getContext().hidePrimaryContent();
                    doTrigger(trigger);
                }
                break;

            case TRANSITION_OUT_FROM_CLIP:
                if (canAnimate) {
                    getContext().getAdTransitioner().transitionOut(mDuration, new Runnable() {
                        @Override
                        public void run() {
                            moveOnIfCurrent(trigger);
                        }
                    });
                } else {
                    doTrigger(trigger);
                }
                break;

            case TRANSITION_IN:
            default:
                if (trigger.getType() != StandardPlayerTriggerType.PREPARED) {
                    // Back to the primary content after the ad break.
                    getContext().showPrimaryContent();
                }
                if (canAnimate) {
                    getContext().getAdTransitioner().transitionIn(mDuration, new Runnable() {
                        @Override
                        public void run() {
                            moveOnIfCurrent(trigger);
                        }
                    });
                } else {
                    doTrigger(trigger);
                }
                break;
        }
    }

    /**
     * A fade that ends after the machine has moved on (such as a skip during the fade) must not
     * fire its trigger into another state.
     */
    private void moveOnIfCurrent(final Trigger<PlayerTriggerType> trigger) {
        if (isCurrentState()) {
            doTrigger(trigger);
        }
    }

    private boolean isCurrentState() {
        return getContext().getStateMachine().getCurrentState() == this;
    }
}
