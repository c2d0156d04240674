/*
 * Base for caches that keeps the TimestampProvider subclasses use to stamp entries and to judge
 * staleness.
 */
package com.amazon.bolthttp.caching;

public abstract class AbstractCache<V> implements Cache<V> {

  private final TimestampProvider mTimestampProvider;

  public AbstractCache(TimestampProvider timestampProvider) {
    this.mTimestampProvider = timestampProvider;
  }

  protected TimestampProvider getTimestampProvider() {
    return mTimestampProvider;
  }

}
