package com.amazon.avod.actionchain;

import com.amazon.avod.client.dialog.DialogContext;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Runs {@link Stage}s one after another with a shared context. Each stage gets its own
 * {@link StageTransition}; its first call decides: {@code next} enters the following stage (and
 * after the last one calls the complete listener), {@code cancel} stops the run and calls the
 * cancel listener. Later calls on a used transition are ignored.
 *
 * @param <T> the context the stages run with.
 */
public class StageRunner<T> {
    /**
     * Called when every stage has passed.
     */
    public interface OnProcessCompleteListener<T> {
        void onComplete();
    }

    /**
     * Called when a stage cancelled the run.
     */
    public interface OnProcessCancelListener<T> {
        /**
         * @param cancellingStage the stage that cancelled.
         * @param reason why it cancelled.
         */
        void onCancel(Stage<? super T> cancellingStage, @Nullable String reason);
    }

    /**
     * Creates runners; lets callers replace the runner in tests.
     */
    public static class Factory {
        /**
         * @return a runner of the chain whose stages run on the executor.
         */
        @Nonnull
        public <T extends DialogContext> StageRunner<T> createWithExecutor(@Nonnull final T context,
                @Nonnull final StageChain<T> chain, @Nonnull final ExecutorService executor) {
            return new ExecutorStageRunner<T>(executor, context).add(chain);
        }
    }

    private final T mStageContext;
    private final List<Stage<? super T>> mStages = new ArrayList<Stage<? super T>>();
    private OnProcessCompleteListener<T> mOnComplete;
    private OnProcessCancelListener<T> mOnCancel;
    private int mCurrentStageIndex = -1;

    /**
     * @param stageContext the context handed to every stage.
     */
    public StageRunner(@Nonnull final T stageContext) {
        mStageContext = Preconditions.checkNotNull(stageContext, "stageContext");
    }

    /**
     * Adds the stages of the chain after those already added.
     *
     * @return this runner.
     */
    @Nonnull
    public StageRunner<T> add(@Nonnull final StageChain<T> chain) {
        mStages.addAll(Preconditions.checkNotNull(chain, "chain").getStages());
        return this;
    }

    /**
     * Runs the stages from the first one.
     *
     * @param onComplete called when every stage has passed.
     * @param onCancel called when a stage cancels; may be null when the caller does not care.
     */
    public void start(@Nonnull final OnProcessCompleteListener<T> onComplete,
            @Nullable final OnProcessCancelListener<T> onCancel) {
        mOnComplete = Preconditions.checkNotNull(onComplete, "onComplete");
        mOnCancel = onCancel != null ? onCancel : StageRunner.<T>getDummyCancelListener();
        enterStage(0);
    }

    private void enterStage(final int stageIndex) {
        mCurrentStageIndex = stageIndex;
        if (stageIndex >= mStages.size()) {
            DLog.devf("Stage chain %s completed", mStages);
            mOnComplete.onComplete();
            return;
        }
        final Stage<? super T> stage = mStages.get(stageIndex);
        DLog.devf("Entering stage %s", stage);
        stage.enterStage(mStageContext, createStageTransition());
    }

    /**
     * @return the transition for the stage being entered.
     */
    protected StageTransition createStageTransition() {
        final int stageIndex = mCurrentStageIndex;
        final Stage<? super T> stage = mStages.get(stageIndex);
        final AtomicBoolean used = new AtomicBoolean(false);
        return new StageTransition() {
            @Override
            public void next(final String status) {
                if (!used.compareAndSet(false, true)) {
                    DLog.warnf("Stage %s already finished; ignoring next(%s)", stage, status);
                    return;
                }
                DLog.devf("Stage %s passed: %s", stage, status);
                enterStage(stageIndex + 1);
            }

            @Override
            public void cancel(final String reason) {
                if (!used.compareAndSet(false, true)) {
                    DLog.warnf("Stage %s already finished; ignoring cancel(%s)", stage, reason);
                    return;
                }
                DLog.devf("Stage %s cancelled the chain: %s", stage, reason);
                mOnCancel.onCancel(stage, reason);
            }
        };
    }

    /**
     * @return a cancel listener that only logs the cancellation.
     */
    @Nonnull
    public static <T> OnProcessCancelListener<T> getDummyCancelListener() {
        return new OnProcessCancelListener<T>() {
            @Override
            public void onCancel(final Stage<? super T> cancellingStage, final String reason) {
                DLog.devf("Stage chain cancelled by %s: %s", cancellingStage, reason);
            }
        };
    }
}
