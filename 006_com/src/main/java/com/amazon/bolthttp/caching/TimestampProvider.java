package com.amazon.bolthttp.caching;

/**
 * Supplies the current timestamp used to stamp cache entries and judge their staleness.
 */
public interface TimestampProvider {

  /**
   * @return {@code long} - the current timestamp.
   */
  long getCurrentTimestamp();

}
