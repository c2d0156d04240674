/*
 * Keeps values in memory in an insertion-ordered map capped at a fixed count, stamping each entry
 * with the provider's time on put; reads look up by key, and the staleness variant compares the
 * current time against that stamp.
 */
package com.amazon.bolthttp.caching;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class SimpleMemoryCache<V> extends AbstractCache<V> implements MemoryCache<V> {

  private final LinkedHashMap<String, Entry<V>> mCache;

  SimpleMemoryCache(int maxElementCount, TimestampProvider timestampProvider) {
    super(timestampProvider);
    // With maxElementCount 0, every put evicts the entry it just added, since that entry is then
    // the eldest and size 1 exceeds 0.
    this.mCache = new BoundedSizeLinkedHashMap<V>(maxElementCount);

  }

  @Override
  public void put(String key, V value) {
    // Removing first moves an existing key to the newest position; a plain put would keep its old
    // slot in insertion order and leave it first in line for eviction.
    mCache.remove(key);
    mCache.put(key, new Entry<V>(value, getTimestampProvider().getCurrentTimestamp()));
  }

  @Override
  public V get(String key) {
    Entry<V> v = mCache.get(key);
    return v != null ? v.mValue : null;
  }

  public LinkedHashMap<String, Entry<V>> getCache() {
    return mCache;
  }

  @Override
  public V get(String key, long maxStalenessMillis) {
    if (maxStalenessMillis <= 0) {
      throw new IllegalArgumentException("maxStalenessMillis should be > 0");
    }
    Entry<V> v = mCache.get(key);
    V valueToBeReturned = null;
    if (v != null) {
      // The check is inclusive, so an entry stored at 1000 read with maxStalenessMillis 500 is
      // returned up to time 1500 and gives null at 1501.
      boolean valueWasntStale = getTimestampProvider().getCurrentTimestamp() <=
              v.mTimestamp + maxStalenessMillis;
      valueToBeReturned = valueWasntStale ? v.mValue : null;
    }
    return valueToBeReturned;
  }

  private static class Entry<T> {
    final T mValue;
    final long mTimestamp;

    private Entry(T value, long currentTimestamp) {
      this.mValue = value;
      this.mTimestamp = currentTimestamp;
    }
  }

  private static class BoundedSizeLinkedHashMap<V>
      extends LinkedHashMap<String, Entry<V>> {

    private final int mMaxElementCount;

    public BoundedSizeLinkedHashMap(int maxElementCount) {
      super();
      this.mMaxElementCount = maxElementCount;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Entry<V>> eldest) {
      // Runs after each insert; because get does not reorder entries, the one removed is always
      // the earliest put still present.
      return size() > mMaxElementCount;
    }

  }

}
