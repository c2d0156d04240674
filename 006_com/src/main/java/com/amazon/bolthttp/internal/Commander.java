package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A commander handles {@link Command commands} that depend on shared state. All {@link Command commands} processed by a
 * given commander must have the same affinity.
 */
@ThreadSafe
public abstract class Commander<T extends Affinity, S extends Commander.SharedState<T>> {

  private final S mSharedState;

  /**
   * Holds the shared state given to every command this commander handles.
   */
  Commander(@Nonnull S sharedState) {
    if (sharedState == null) {
      throw new NullPointerException("sharedState == null");
    }
    mSharedState = sharedState;
  }

  @Nonnull
  S getSharedState() {
    return mSharedState;
  }

  /**
   * Every command handed here has this commander's affinity T. The class is marked thread-safe, so
   * this may be called concurrently.
   */
  abstract void handleCommand(@Nonnull Command<T, S> cmd);

  /**
   * A shared state object provides any shared resources between {@link Command commands}.
   */
  public static interface SharedState<T extends Affinity> {

    /**
     * Commands use this to send follow-up commands.
     */
    @Nonnull
    Dispatcher getDispatcher();

    @Nonnull
    BoltConfig getConfig();

    @Nonnull
    Logger getLogger();

  }
}
