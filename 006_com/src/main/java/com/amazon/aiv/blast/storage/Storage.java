/*
 * Gives the app a string key-value store backed by SQLite. Every instance uses the same fixed
 * table, so a value written through one Storage can be read through another.
 */
package com.amazon.aiv.blast.storage;

import android.content.Context;

/**
 * Storage interface class with default implementation of Android Persistent storage
 */
public class Storage {
    private static final String TABLE_BLAST_STORAGE = "BlastKVStorageTable";
    private AndroidSQLiteImpl paramStorage = null;

    public Storage(Context context) {
        paramStorage = new AndroidSQLiteImpl(context, TABLE_BLAST_STORAGE);
    }

    public void write(String key, String value) {
        paramStorage.write(key, value);
    }

    public String read(String key) {
        return paramStorage.read(key);
    }

    public void remove(String key) {
        paramStorage.remove(key);
    }
}
