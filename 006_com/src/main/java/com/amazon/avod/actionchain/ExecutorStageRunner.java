/*
 * Stage runner that moves the chain onto an ExecutorService. start hands the inherited start to
 * the executor. Every StageTransition it creates wraps the inherited one, so each next or cancel
 * call is also resubmitted to the executor. When a stage reports its outcome from the UI thread,
 * for example from a dialog click, the chain therefore continues on an executor thread rather than
 * the caller's.
 */
package com.amazon.avod.actionchain;

import com.amazon.avod.client.dialog.DialogContext;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * A StageRunner that executes off the UI/calling thread using an Executor instance.
 */
public class ExecutorStageRunner<T extends DialogContext> extends StageRunner<T> {
    private final ExecutorService mExecutor;

    public ExecutorStageRunner(@Nonnull final ExecutorService executor, @Nonnull final T stageContext) {
        super(stageContext);
        // A null executor fails here at construction, not later on the first start or transition.
        mExecutor = Preconditions.checkNotNull(executor);
    }

    @Override
    public void start(final StageRunner.OnProcessCompleteListener<T> onComplete, final StageRunner.OnProcessCancelListener<T> onCancel) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // ExecutorStageRunner.super makes the Runnable call the parent start rather than
                // this override, which would only resubmit itself again.
                ExecutorStageRunner.super.start(onComplete, onCancel);
            }
        });
    }

    @Override
    protected StageTransition createStageTransition() {
        final StageTransition parentStageTransition = super.createStageTransition();

        return new StageTransition() {
            @Override
            public void next(final String status) {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        parentStageTransition.next(status);
                    }
                });
            }

            @Override
            public void cancel(final String reason) {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        parentStageTransition.cancel(reason);
                    }
                });
            }
        };
    }
}
