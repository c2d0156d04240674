package com.amazon.bolthttp.caching;

import com.squareup.okhttp.internal.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stores strings in a DiskLruCache. Each entry has the value at ACTUAL_VALUE_IDX and metadata (the
 * original key and its creation time) at METADATA_IDX.
 */
public class DiskCache extends AbstractCache<String> implements Cache<String> {

  public static final int APP_VERSION = 1;
  /**
   * Must equal the number of per-entry indices used, here value and metadata.
   */
  public static final int VALUE_COUNT = 2;
  public static final int ACTUAL_VALUE_IDX = 0;
  public static final int METADATA_IDX = 1;
  private final DiskLruCache mDiskLruCache;
  private final MessageDigest messageDigest;
  private static final char[] DIGITS =
      { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
          'e', 'f' };

  /**
   * Builds an instance of a {@link DiskCache}.
   *
   * @param maxSize
   *          the maximum size, in bytes, that the cache can take up
   * @param directory
   *          the directory used to persist cache entries
   * @param timestampProvider
   *          the timestamp provider to be used
   * @throws IOException
   *           thrown if an I/O error occurs when opening the cache
   */
  public DiskCache(long maxSize, String directory, TimestampProvider timestampProvider)
      throws IOException {
    super(timestampProvider);
    // A null or whitespace-only directory is rejected before anything is opened.
    if (directory == null || directory.trim().length() == 0) {
      throw new IllegalArgumentException(
          "parameter 'directory' must not be empty");
    }
    mDiskLruCache = DiskLruCache.open(new File(directory), APP_VERSION,
        VALUE_COUNT, maxSize);
    try {
      messageDigest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException("could not locate message digest algorithm 'SHA-256', "
          + "this should come standard in normal JVM");
    }
  }

  /**
   * Store a String value under an associated key.
   * 
   * @param key
   *          - a Non-null key used as part of the cache entry..
   * @param value
   *          - a Non-null value used as part of the cache entry.
   */
  @Override
  public void put(String key, String value) {
    DiskLruCache.Editor editor = null;
    try {

      // Entries are named by the SHA-256 hex of the key, giving a 64-character lowercase name for
      // any key.
      editor = mDiskLruCache.edit(
          hash(key));
      if (editor == null) {
        return;
      }
      editor.set(ACTUAL_VALUE_IDX, value);
      DiskEntryMetadata metadata = new DiskEntryMetadata(key,
          getTimestampProvider().getCurrentTimestamp());
      // The original key is kept so get can reject a different key whose hash matches.
      metadata.serializeIntoOutputStream(editor.newOutputStream(METADATA_IDX));

      // Nothing is visible to readers until commit. On IOException the edit is aborted and the put
      // is dropped.
      editor.commit();
    } catch (IOException e) {
      e.printStackTrace();
      if (editor != null) {
        try {
          editor.abort();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns the cached String to which the specified key is mapped, or null if this cache contains no mapping for the key.
   *
   * @param key
   *          - a Non-null key.
   * @return the value to which the specified key is mapped, or null if no mapping exists.
   */
  @Override
  public String get(String key) {
    DiskLruCache.Snapshot snapshot = null;
    String valueToBeReturned = null;
    try {
      snapshot = mDiskLruCache.get(hash(key));
      if (snapshot != null) {
        DiskEntryMetadata metadata = DiskEntryMetadata
            .deserializeFromInputStream(snapshot.getInputStream(METADATA_IDX));
        // The value is returned only when the stored key equals the requested one. Otherwise the
        // result is null.
        if (metadata.getKey().equals(key)) {
          valueToBeReturned = snapshot.getString(ACTUAL_VALUE_IDX);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // The snapshot is always closed, also after a read error, which leaves the result null.
      if (snapshot != null) {
        snapshot.close();
      }
    }
    return valueToBeReturned;
  }

  /**
   * Returns the cached String to which the specified key is mapped if it's not stale, or null if this
   * cache contains no mapping for the key or if the cache entry is stale.
   * 
   * @param key
   *          - a Non-null key.
   * @param maxStalenessMillis
   *          - max time for the String to be considered fresh.
   * 
   * @return the value to which the specified key is mapped, if not stale or null if no mapping exists or if the mapping is
   *         stale.
   */
  @Override
  public String get(String key, long maxStalenessMillis) {
    DiskLruCache.Snapshot snapshot = null;
    String valueToBeReturned = null;
    try {
      snapshot = mDiskLruCache.get(hash(key));
      if (snapshot != null) {
        DiskEntryMetadata metadata = DiskEntryMetadata
            .deserializeFromInputStream(snapshot.getInputStream(METADATA_IDX));
        if (metadata.getKey().equals(key)) {
          // Fresh while now <= created + maxStalenessMillis. For example, created at 1000 with 500
          // allowed, it stays fresh through 1500. Zero or negative values are not rejected here,
          // unlike the memory cache.
          boolean valueWasntStale = getTimestampProvider()
              .getCurrentTimestamp() <= metadata
              .getCreationTimestamp() + maxStalenessMillis;
          if (valueWasntStale) {
            valueToBeReturned = snapshot.getString(ACTUAL_VALUE_IDX);
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (snapshot != null) {
        snapshot.close();
      }
    }
    return valueToBeReturned;
  }

  /**
   * Calculates a SHA-256 hash of the provided key, as a lowercase hex string.
   */
  private String hash(String key) {
    try {
      // digest() finishes and resets the shared instance, so it is ready for the next key.
      final byte[] sha256bytes;
      synchronized (messageDigest) {
        sha256bytes = messageDigest.digest(key.getBytes("UTF-8"));
      }
      return bytesToHexString(sha256bytes);
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a charset every JVM must support, so this is not expected.
      throw new AssertionError(e);
    }
  }

  /**
   * Encodes the given bytes as a lowercase hex string, two characters per byte.
   */
  private static String bytesToHexString(byte[] bytes) {
    char[] digits = DIGITS;
    char[] buf = new char[bytes.length * 2];
    int c = 0;
    for (byte b : bytes) {
      // High nibble first. Masking with 0xf drops sign extension, so (byte) 0xa5 gives 'a' then
      // '5'.
      buf[c++] = digits[(b >> 4) & 0xf];
      buf[c++] = digits[b & 0xf];
    }
    return new String(buf);
  }

  /**
   * Flush the cache to ensure data stored persistently (in the file-system).
   */
  public void trimToSize() {
    try {
      mDiskLruCache.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

}
