/*
 * Holds the dispatcher and config every shared state needs, rejects null for either, and builds
 * one Logger from the config for all commands using this state.
 */
package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;

import javax.annotation.Nonnull;

/**
 * Base shared state with helper common objects.
 */
abstract class BaseSharedState<T extends Affinity> implements Commander.SharedState<T> {

  private final Dispatcher mDispatcher;
  private final BoltConfig mConfig;
  private final Logger mLogger;

  BaseSharedState(@Nonnull Dispatcher dispatcher, @Nonnull BoltConfig config) {
    if (dispatcher == null) { throw new NullPointerException("dispatcher == null"); }
    if (config == null) { throw new NullPointerException("config == null"); }
    mDispatcher = dispatcher;
    mConfig = config;
    // The logger exists once this constructor returns, so subclass constructors may call getLogger
    // right after super.
    mLogger = new Logger(config);
  }

  @Nonnull
  public Dispatcher getDispatcher() {
    return mDispatcher;
  }

  @Nonnull
  public BoltConfig getConfig() {
    return mConfig;
  }

  @Nonnull
  public Logger getLogger() {
    return mLogger;
  }
}
