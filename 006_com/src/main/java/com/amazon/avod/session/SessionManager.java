package com.amazon.avod.session;

import android.content.Context;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.session.perf.SessionTags;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Provider;

/**
 * Sole point of contact to access central "session" state. You're expected to call
 * {@link #retrieveSessionId()} periodically and {@link #getSessionId()} in order to access the last
 * retrieved sessionId.
 *<p>
 * {@link #retrieveSessionId()} updates the state and {@link #getSessionId()} accesses that
 * current state.<p>
 *
 */
@ThreadSafe
public class SessionManager {
    public static SessionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @VisibleForTesting
    SessionManager(@Nonnull final SessionConfigSupplier configSupplier,
                   @Nonnull final TypedSessionRetrieverProvider retrieverFactory) {
        mConfigSupplier = Preconditions.checkNotNull(configSupplier);
        mRetrieverProvider = Preconditions.checkNotNull(retrieverFactory);
    }

    /** Default constructor with real dependencies. */
    private SessionManager() {
        this(SessionConfigSupplier.getInstance(), new TypedSessionRetrieverProvider());
    }

    /**
     * Configures the provider for a session retriever type.
     * Must be called before {@link #initialize}.
     *
     * @param type the retriever type
     * @param provider the factory provider for this retrieverType
     * @throws IllegalStateException if called after initialization has started
     */
    public void overrideRetrieverProvider(@Nonnull final SessionRetrieverType type,
                                          @Nonnull final Provider<SessionRetriever> provider) {
        // The provider is looked up only once, during initialize, so later overrides would have no
        // effect and are rejected.
        checkNotInitialized();
        mRetrieverProvider.overrideRetrieverProvider(type, provider);
    }

    /**
     * Overrides the default retriever type, used only if remote configuration does not configure
     * one.
     * Must be called before {@link #initialize}.
     *
     * @param retrieverType the new default, or {@code null} to revert to global default
     * @throws IllegalStateException if called after initialization has started
     */
    public void overrideDefaultRetrieverType(@Nullable final SessionRetrieverType retrieverType) {
        checkNotInitialized();
        mConfigSupplier.overrideDefaultRetrieverType(retrieverType);
    }

    /**
     * Creates and initializes the {@link SessionRetriever} of the configured type.
     *
     * This method may be called only once.
     *
     * @param context app context used for retriever initialization;
     */
    public void initialize(@Nonnull final Context context) {
        // Only the first call proceeds. If retriever creation or initialization throws, the state
        // stays INITIALIZING and the manager cannot be used.
        Preconditions.checkState(mIsInitialized.compareAndSet(IsInitialized.NOT_INITIALIZED, IsInitialized.INITIALIZING),
                                 "Initialization may only be called once.");
        // Profile initialization in case retriever initialization may block.
        final TraceKey initializationTrace = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, SessionTags.TRACE_INITIALIZATION);

        // Read the configured type once so the retriever is chosen only once.
        final SessionRetrieverType type = mConfigSupplier.getServerConfig().getRetrieverType();
        DLog.logf("Using retriever type %s.", type);
        // Throws IllegalStateException if no provider is registered for the type or if the
        // provider returns null.
        mRetriever = mRetrieverProvider.forType(type);
        mRetriever.initialize(context);

        // The trace is not ended if retriever initialization throws.
        Profiler.endTrace(initializationTrace);

        // Published after mRetriever is assigned, so any thread that passes checkInitialized sees
        // the retriever.
        mIsInitialized.set(IsInitialized.INITIALIZED);
    }

    private void checkNotInitialized() {
        Preconditions.checkState(mIsInitialized.get() == IsInitialized.NOT_INITIALIZED,
                "Cannot be called once initialization has started.");
    }

    private void checkInitialized() {
        Preconditions.checkState(mIsInitialized.get() == IsInitialized.INITIALIZED, "Not initialized.");
    }

    /**
     * A synchronous method intended to retrieve a session identifier from a backing store.
     * Scheduling this call on the appropriate thread (if needed) is responsibility of the caller.
     * <p>
     * WARNING: This method blocks; as it may involve multiple synchronous I/O calls.
     * <p>
     * On failure the current sessionId is kept.
     *
     */
    public synchronized void retrieveSessionId() {
        // The method is synchronized, so retrievals run one at a time. getSessionId does not lock
        // and reads the volatile field.
        checkInitialized();
        Profiler.trigger(SessionTags.RETRIEVAL_START);

        final SessionRetriever retriever = mRetriever;

        try {
            final String sessionId = retriever.retrieveSessionId();

            DLog.devf("Successfully retrieved sessionId \"%s\" from %s.", sessionId, retriever);
            // A null result overwrites any earlier id. The NONE retriever always does this.
            mSessionId = sessionId;
            Profiler.trigger(SessionTags.RETRIEVAL_SUCCESS);
        } catch (InterruptedException ex) {
            DLog.exceptionf(ex, "Interrupted while retrieving from %s. Keeping current sessionId.", retriever);
            Profiler.trigger(SessionTags.RETRIEVAL_FAILURE);
            // The exception is swallowed here, so the interrupt flag is restored for code further
            // up the thread.
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            DLog.exceptionf(ex, "Failed to retrieve from %s. Keeping current sessionId.", retriever);
            Profiler.trigger(SessionTags.RETRIEVAL_FAILURE);
        }
    }

    /**
     * Returns null until the first successful retrieval, and also after any retrieval that
     * returned null.
     */
    public String getSessionId() {
        checkInitialized();
        return mSessionId;
    }

    /**
     * Initialize, the override methods and the accessors all check this state.
     */
    private final AtomicReference<IsInitialized> mIsInitialized = new AtomicReference<IsInitialized>(IsInitialized.NOT_INITIALIZED);

    private volatile SessionRetriever mRetriever = null;
    private volatile String mSessionId = null;

    private final SessionConfigSupplier mConfigSupplier;
    private final TypedSessionRetrieverProvider mRetrieverProvider;

    private static class SingletonHolder {
        public static final SessionManager INSTANCE = new SessionManager();
    }
}
