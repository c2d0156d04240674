/*
 * Holds the original key and creation time stored beside each disk cache value, and writes or
 * reads them as a long timestamp followed by the key in modified UTF-8, so both methods must keep
 * that order.
 */
package com.amazon.bolthttp.caching;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Simple metadata object used in a DiskCache entry.
 */
class DiskEntryMetadata {

  private final String mKey;

  private final long mCreationTimestamp;

  public DiskEntryMetadata(String key, long creationTimestamp) {
    this.mKey = key;
    this.mCreationTimestamp = creationTimestamp;
  }

  public void serializeIntoOutputStream(OutputStream outputStream)
      throws IOException {
    DataOutputStream dos = null;
    try {
      dos = new DataOutputStream(outputStream);
      dos.writeLong(mCreationTimestamp);
      // writeUTF throws UTFDataFormatException when the encoded key exceeds 65535 bytes.
      dos.writeUTF(mKey);
    } finally {
      if (dos != null) {
        // Closing the data stream also closes the stream passed in, so nothing more can be written
        // to it afterwards.
        dos.close();
      }
    }

  }

  public static DiskEntryMetadata deserializeFromInputStream(InputStream inputStream)  throws IOException {
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(inputStream);
      long lastModifiedTimestamp = dis.readLong();
      String key = dis.readUTF();
      return new DiskEntryMetadata(key, lastModifiedTimestamp);
    } finally {
      if (dis != null) {
        dis.close();
      }
    }
  }

  long getCreationTimestamp() {
    return mCreationTimestamp;
  }

  String getKey() {
    return mKey;
  }
}
