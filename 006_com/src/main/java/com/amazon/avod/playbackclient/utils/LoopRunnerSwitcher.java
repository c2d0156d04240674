package com.amazon.avod.playbackclient.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Holds one {@link LoopRunner} per key (and a default one) and runs the one of the selected key,
 * so a loop can change its rate with the state it follows.
 *
 * @param <K> The key type.
 */
@NotThreadSafe
public class LoopRunnerSwitcher<K> {
    private final ImmutableMap<K, LoopRunner> mLoopRunners;
    private final LoopRunner mDefaultLoopRunner;
    private LoopRunner mSelectedLoopRunner;
    private boolean mIsStarted = false;

    private LoopRunnerSwitcher(@Nonnull final ImmutableMap<K, LoopRunner> loopRunners,
            @Nonnull final LoopRunner defaultLoopRunner) {
        mLoopRunners = loopRunners;
        mDefaultLoopRunner = defaultLoopRunner;
        mSelectedLoopRunner = defaultLoopRunner;
    }

    /**
     * Selects the loop of {@code key}, or the default loop if the key has none. If started, the
     * previous loop is stopped and the new one started.
     */
    public void selectLoopRunner(@Nullable final K key) {
        final LoopRunner mapped = key == null ? null : mLoopRunners.get(key);
        final LoopRunner newLoopRunner = mapped == null ? mDefaultLoopRunner : mapped;
        if (newLoopRunner == mSelectedLoopRunner) {
            return;
        }
        if (mIsStarted) {
            mSelectedLoopRunner.stop();
            newLoopRunner.start();
        }
        mSelectedLoopRunner = newLoopRunner;
    }

    /**
     * Starts the selected loop.
     */
    public void start() {
        mIsStarted = true;
        mSelectedLoopRunner.start();
    }

    /**
     * Stops the selected loop.
     */
    public void stop() {
        mIsStarted = false;
        mSelectedLoopRunner.stop();
    }

    /**
     * Builder of {@link LoopRunnerSwitcher}.
     *
     * @param <K> The key type.
     */
    public static class Builder<K> {
        private final Map<K, LoopRunner> mLoopRunners = Maps.newHashMap();
        private LoopRunner mDefaultLoopRunner;

        public Builder<K> withLoopRunnerMapping(@Nonnull final K key, @Nonnull final LoopRunner loopRunner) {
            mLoopRunners.put(Preconditions.checkNotNull(key, "key"), Preconditions.checkNotNull(loopRunner, "loopRunner"));
            return this;
        }

        public Builder<K> withDefaultLoopRunner(@Nonnull final LoopRunner loopRunner) {
            mDefaultLoopRunner = Preconditions.checkNotNull(loopRunner, "loopRunner");
            return this;
        }

        /**
         * A default loop is required; it is selected first.
         */
        public LoopRunnerSwitcher<K> build() {
            Preconditions.checkState(mDefaultLoopRunner != null, "a default loop runner is required");
            return new LoopRunnerSwitcher<>(ImmutableMap.copyOf(mLoopRunners), mDefaultLoopRunner);
        }
    }
}
