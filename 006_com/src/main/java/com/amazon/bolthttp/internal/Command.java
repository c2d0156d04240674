/*
 * Base for one-shot work units tied to an affinity class: a commander calls execute with the
 * shared state, which binds the dispatcher and logger from that state and then runs the subclass
 * body, which may dispatch further commands.
 */
package com.amazon.bolthttp.internal;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Base class for all messages handled by {@link Commander commanders}.
 */
public abstract class Command<T extends Affinity, S extends Commander.SharedState<T>> {

  private final Class<T> mAffinityClass;

  private S mSharedState;

  private Logger mLogger;

  private Dispatcher mDispatcher;

  private final AtomicBoolean mIsExecuted;

  protected Command(@Nonnull Class<T> affinityClass) {
    if (affinityClass == null) {
      throw new NullPointerException("sharedStateClass == null");
    }
    this.mAffinityClass = affinityClass;
    this.mIsExecuted = new AtomicBoolean(false);
  }

  @Nonnull
  Class<T> getAffinityClass() {
    return mAffinityClass;
  }

  final void execute(@Nonnull S sharedState) {
    if (sharedState == null) { throw new NullPointerException("sharedState == null"); }
    // compareAndSet lets exactly one caller flip the flag, so a second execute, even from another
    // thread, throws IllegalStateException before any field is touched.
    boolean wasExecuted = !mIsExecuted.compareAndSet(false, true);
    if (wasExecuted) { throw new IllegalStateException("command already executed: " + getClass().getName()); }
    // These fields are null until this point, so getSharedState, getLogger and dispatch work only
    // from inside the subclass body.
    mSharedState = sharedState;
    mDispatcher = sharedState.getDispatcher();
    mLogger = sharedState.getLogger();
    execute();
  }

  @Nonnull
  protected S getSharedState() {
    return mSharedState;
  }

  @Nonnull
  protected Logger getLogger() {
    return mLogger;
  }

  protected void dispatch(@Nonnull Command<?, ?> command) {
    mDispatcher.dispatch(command);
  }

  protected abstract void execute();
}
