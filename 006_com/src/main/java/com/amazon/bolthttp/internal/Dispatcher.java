package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;
import com.amazon.bolthttp.ExecutorType;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.internal.command.CheckDuplicateRequests;
import com.amazon.bolthttp.internal.command.ExecuteAsyncRequestBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Routes each {@link Command} to the {@link Commander} of its affinity, which runs it on the
 * matching executor of the configured threading model. A request starts with a de-duplication
 * command and moves on through the commands each step dispatches.
 */
@ThreadSafe
public final class Dispatcher {

    private final Logger mLogger;
    private final Map<Class<? extends Affinity>, Commander<?, ?>> mCommanders =
            new HashMap<Class<? extends Affinity>, Commander<?, ?>>();

    public Dispatcher(@Nonnull final BoltConfig config) {
        if (config == null) {
            throw new NullPointerException("config == null");
        }
        mLogger = new Logger(config);
        register(Affinity.OverlordAffinity.class, new OverlordSharedState(this, config), config);
        register(Affinity.NetworkAffinity.class, new NetworkSharedState(this, config), config);
        register(Affinity.CPUAffinity.class, new CPUSharedState(this, config), config);
        register(Affinity.DiskAffinity.class, new DiskSharedState(this, config), config);
    }

    private <T extends Affinity, S extends Commander.SharedState<T>> void register(
            @Nonnull final Class<T> affinityClass, @Nonnull final S sharedState, @Nonnull final BoltConfig config) {
        final ExecutorType executorType = Affinity.getExecutorType(affinityClass);
        final Executor executor = config.getThreadingModel().getExecutor(executorType);
        if (executor == null) {
            throw new IllegalStateException("threading model has no executor for " + executorType);
        }
        mCommanders.put(affinityClass, new ExecutorCommander<T, S>(sharedState, executor, mLogger));
    }

    /**
     * Starts a request: its handler is registered and the request goes through de-duplication,
     * the memory cache if any, the network and response processing.
     */
    public <T> void initiateRequest(@Nonnull final Request<T> request, @Nonnull final ResponseHandler<T> responseHandler) {
        dispatch(new CheckDuplicateRequests<T>(request, responseHandler));
    }

    /**
     * Starts a request that is first built on the builder's own executor.
     */
    public <T> void initiateRequest(@Nonnull final Request.AsyncBuilder<T> requestBuilder,
            @Nonnull final ResponseHandler<T> responseHandler) {
        dispatch(new ExecuteAsyncRequestBuilder<T>(requestBuilder, responseHandler));
    }

    /**
     * Hands the command to the commander of its affinity.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void dispatch(@Nonnull final Command<?, ?> command) {
        if (command == null) {
            throw new NullPointerException("command == null");
        }
        final Commander commander = mCommanders.get(command.getAffinityClass());
        if (commander == null) {
            throw new IllegalStateException("no commander for " + command.getAffinityClass());
        }
        mLogger.log(Logger.Type.VERBOSE, "Dispatcher: dispatching %s", command);
        commander.handleCommand(command);
    }

    /**
     * Runs each command on the given executor, with the commander's shared state.
     */
    private static final class ExecutorCommander<T extends Affinity, S extends Commander.SharedState<T>>
            extends Commander<T, S> {

        private final Executor mExecutor;
        private final Logger mLogger;

        ExecutorCommander(@Nonnull final S sharedState, @Nonnull final Executor executor, @Nonnull final Logger logger) {
            super(sharedState);
            mExecutor = executor;
            mLogger = logger;
        }

        @Override
        void handleCommand(@Nonnull final Command<T, S> cmd) {
            mExecutor.execute(new CommandRunnable<T, S>(cmd, getSharedState(), mLogger));
        }
    }

    /**
     * A queued command. Runnables are ordered by the sequence in which they were dispatched, so a
     * priority queue in the threading model runs them first in, first out.
     */
    private static final class CommandRunnable<T extends Affinity, S extends Commander.SharedState<T>>
            implements Runnable, Comparable<CommandRunnable<?, ?>> {

        private static final AtomicLong SEQUENCE = new AtomicLong();

        private final long mSequence = SEQUENCE.getAndIncrement();
        private final Command<T, S> mCommand;
        private final S mSharedState;
        private final Logger mLogger;

        CommandRunnable(@Nonnull final Command<T, S> command, @Nonnull final S sharedState, @Nonnull final Logger logger) {
            mCommand = command;
            mSharedState = sharedState;
            mLogger = logger;
        }

        @Override
        public void run() {
            try {
                mCommand.execute(mSharedState);
            } catch (final RuntimeException e) {
                mLogger.log(Logger.Type.ERROR, "Dispatcher: %s failed: %s", mCommand, mLogger.getStackTraceString(e));
                throw e;
            }
        }

        @Override
        public int compareTo(@Nonnull final CommandRunnable<?, ?> other) {
            return mSequence < other.mSequence ? -1 : (mSequence == other.mSequence ? 0 : 1);
        }
    }
}
