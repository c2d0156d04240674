package com.amazon.avod.media.internal.playback.smoothstream.fsm;

import com.amazon.avod.fsm.SimpleTrigger;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This class contains a list of triggers that the {@link PlayerLifecycleStateMachine} will acknowledge.
 */
class Triggers {
    /**
     * Triggers without data share one instance each. PREPARE, ACTIVATE and RESTART need their own
     * classes to carry a payload.
     */
    static SimpleTrigger<Type> TEARDOWN_TRIGGER = new SimpleTrigger<>(Type.TEARDOWN);
    static SimpleTrigger<Type> TEARDOWN_COMPLETE_TRIGGER = new SimpleTrigger<>(Type.TEARDOWN_COMPLETE);

    /**
     * Enumerates the possible trigger types recognized by the player.
     */
    public enum Type {
        /**
         * Each trigger class below reports exactly one of these from getType().
         */
        PREPARE,
        ACTIVATE,
        RESTART,
        TEARDOWN,
        TEARDOWN_COMPLETE,
    }

    /**
     * A {@link Prepare} trigger carries the {@link VideoSpecification} that the
     * {@link PreparingState} prepares for playback.
     */
    final static class Prepare implements Trigger<Type> {
        @Nonnull
        private final VideoSpecification mSpec;

        Prepare(@Nonnull final VideoSpecification spec) {
            // A null spec fails at construction, so getSpec() never returns null.
            mSpec = Preconditions.checkNotNull(spec, "spec");
        }

        @Nonnull
        VideoSpecification getSpec() {
            return mSpec;
        }

        @Override
        public Type getType() {
            return Type.PREPARE;
        }
    }

    /**
     * An {@link Activate} trigger carries the {@link VideoRenderingSettings} used to activate playback.
     */
    final static class Activate implements Trigger<Type> {
        @Nonnull
        private final VideoRenderingSettings mSettings;

        Activate(@Nonnull final VideoRenderingSettings settings) {
            // Settings follow the same rule as Prepare: they are never null after construction.
            mSettings = Preconditions.checkNotNull(settings, "settings");
        }

        @Nonnull
        VideoRenderingSettings getSettings() {
            return mSettings;
        }

        @Override
        public Type getType() {
            return Type.ACTIVATE;
        }
    }

    /**
     * A {@link Restart} trigger tears down the current playback in the {@link TeardownState}
     * so that the player can be reloaded with the new spec.
     */
    final static class Restart implements Trigger<Type> {
        /**
         * TeardownState reads this directly when posting RestartBeginEvent. It is never null.
         */
        @Nonnull
        final VideoSpecification newSpec;

        Restart(@Nonnull final VideoSpecification inNewSpec) {
            this.newSpec = Preconditions.checkNotNull(inNewSpec, "inNewSpec");
        }

        @Override
        public Type getType() {
            return Type.RESTART;
        }
    }

}
