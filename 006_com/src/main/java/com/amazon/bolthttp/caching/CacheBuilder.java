package com.amazon.bolthttp.caching;

import java.io.IOException;

public class CacheBuilder {

  /**
   * @param valueClass
   *          the type of the value that should be stored
   * @return returns an instance of MemoryCacheBuilder
   *
   * @see #newMemoryCacheBuilder(TypeLiteral)
   */
  public static <T> MemoryCacheBuilder<T> newMemoryCacheBuilder(Class<T> valueClass) {
    // The class argument only fixes T at the call site. It is neither stored nor checked.
    return new MemoryCacheBuilder<T>();
  }
  
  /**
   * Creates a {@link MemoryCacheBuilder} instance with T being the type of the object to be stored in cache.
   * @param typeLiteral
   *          - A {@link TypeLiteral} instance to be used to infer the {@code <T>} generic parameter for the
   *          {@link MemoryCacheBuilder} class instance
   * @return an instance of a {@link MemoryCacheBuilder}.
   * 
   * @see MemoryCacheBuilder
   */
  public static <T> MemoryCacheBuilder<T> newMemoryCacheBuilder(TypeLiteral<T> typeLiteral) {
    // The type literal only fixes T. It is not kept.
    return new MemoryCacheBuilder<T>();
  }

  /**
   * Creates an instance of {@link DiskCacheBuilder}.
   * 
   * @return a new instance of {@link DiskCacheBuilder}.
   */
  public static DiskCacheBuilder newDiskCacheBuilder() {
    return new DiskCacheBuilder();
  }

  public static final class MemoryCacheBuilder<V> extends BaseCacheBuilder<MemoryCacheBuilder<V>> {
    /**
     * Stays 0 if never set. With the bounded map that means every put is evicted at once and
     * nothing is kept.
     */
    private int mMaxElementCount;

    public MemoryCacheBuilder<V> withMaxElementCount(int maxSize) {
      this.mMaxElementCount = maxSize;
      return this;
    }

    public MemoryCache<V> build() {
      return new SimpleMemoryCache<V>(mMaxElementCount, mTimestampProvider);
    }
  }

  public static final class DiskCacheBuilder extends BaseCacheBuilder<DiskCacheBuilder> {

    private long mMaxSizeInBytes;
    private String mDirectory;

    public DiskCacheBuilder withMaxSizeInBytes(long maxSizeInBytes) {
      this.mMaxSizeInBytes = maxSizeInBytes;
      return this;
    }

    public DiskCacheBuilder withDirectory(String directory) {
      this.mDirectory = directory;
      return this;
    }

    /**
     * If opening fails with IOException, a NoOpCache is returned instead of throwing and the error
     * is only printed. A blank directory still throws IllegalArgumentException.
     */
    public Cache<String> build() {
      try {
        return new DiskCache(mMaxSizeInBytes, mDirectory, mTimestampProvider);
      } catch (IOException e) {
        e.printStackTrace();
        return new NoOpCache<String>();
      }

    }

  }

  /**
   * Holds settings common to all builders. B is the concrete builder type, so
   * withTimestampProvider returns it for chaining.
   */
  public static abstract class BaseCacheBuilder<B extends BaseCacheBuilder> {

    /**
     * Wall-clock milliseconds unless another provider is set.
     */
    protected TimestampProvider mTimestampProvider = new StandardTimestampProvider();

    public B withTimestampProvider(TimestampProvider timestampProvider) {
      this.mTimestampProvider = timestampProvider;
      return (B) this;
    }

    private static class StandardTimestampProvider implements TimestampProvider {
      @Override
      public long getCurrentTimestamp() {
        return System.currentTimeMillis();
      }
    }
  }

}
